/*
 * Shows one topic. It reads the topic id and title from the Intent and requests the topic detail
 * through the shared TopicHttpManage. On a successful reply it replaces the title and the movie
 * list that GifSpAdapter displays. initialize creates the list, the adapter and the HTTP manager
 * that initView then uses, so it must run first. Tapping a row opens that movie, and the share
 * icon builds a share menu from the last successful detail.
 */
package com.lorvinex.ttkvod.subject;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.tools.ShareMenu;
import com.lorvinex.tools.TtkShare;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 专题详情页面
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnHttpResponseListener {

    ListView listView;

    public static final String EXTRA_TOPIC_ID = "topic_id";

    public static final String EXTRA_TOPIC_TITLE = "topic_title";

    private TopicHttpManage cHttp;

    private ImageView cActionShare;

    private TextView cActionTitle;

    /**
     * Set only by a reply with status 1; the share menu does nothing while this is null.
     */
    private HttpDetailData.DetailData cDetailData;

    private ShareMenu cShareMenu;

    @Override
    protected int getLayoutId() {
        return com.qpstv.app.R.layout.activity_topic_detail;
    }

    @Override
    protected void initView() {

        cActionTitle = (TextView) findViewById(R.id.label_action_title);
        cActionShare = (ImageView) findViewById(R.id.img_action_share);
        cActionShare.setOnClickListener(this);
        cActionShare.setVisibility(View.INVISIBLE);

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(1);

        Intent preArg = getIntent();
        // The literal key matches EXTRA_TOPIC_TITLE; a missing topic id defaults to 0.
        String title = preArg.getStringExtra("topic_title");
        int topicId = preArg.getIntExtra(EXTRA_TOPIC_ID, 0);

        cActionTitle.setText(title);
        // Replies come back through onSucces on this activity, whether they came from cache or
        // from the network.
        cHttp.requestSpDetail(topicId, this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes cVideoList directly because it is the same list the adapter
                // displays.
                goMovieInfo(cVideoList.get(position).getMovie_id());

            }
        });

    }

    private List<MovieInfo> cVideoList;

    GifSpAdapter adapter;

    @Override
    protected void initialize() {
        // The adapter keeps this list instance, so later updates must change it in place rather
        // than replace it.
        cVideoList = new ArrayList<MovieInfo>();
        adapter = new GifSpAdapter(this, cVideoList);
        cHttp = TopicHttpManage.getInstance();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_action_share:
                showShareMenu();
                break;

            default:
                break;
        }
    }

    private void showTopicInfo(HttpDetailData httpData) {
        HttpDetailData.DetailData detailData = httpData.getD();

        cActionTitle.setText(detailData.getName());

        // Clearing and refilling keeps the adapter's list reference valid; notifyDataSetChanged
        // then redraws the rows.
        cVideoList.clear();
        cVideoList.addAll(detailData.getData());
        adapter.notifyDataSetChanged();
    }

    /**
     * 创建分享菜单
     */
    private void showShareMenu() {
        if (cDetailData != null) {

            // The menu is built once and reused, so it keeps the share text of the first detail it
            // was built from.
            if (cShareMenu == null) {
                TtkShare ttkShare = new TtkShare();
                ttkShare.setTitle("来自《全视频TV》的专题推荐：" + cDetailData.getName());
                ttkShare.setImageUrl(cDetailData.getPic());
                ttkShare.setContent(cDetailData.getContent());
                ttkShare.setUrl(TTKVodConfig.getDynamicConfig().getSp_share() + cDetailData.getId());
                ttkShare.setTarget_type(2);
                ttkShare.setType(4);
                ttkShare.setTargetId(cDetailData.getId());
                ttkShare.setTargetName(cDetailData.getName());
                cShareMenu = new ShareMenu(this);
                cShareMenu.setTtkShare(ttkShare);
                cShareMenu.create();
            }
            cShareMenu.show();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        goMovieInfoCanPlay((int) id);

    }

    @Override
    public void onSucces(Object data, boolean isCache) {
        HttpDetailData mD = (HttpDetailData) data;
        // Status 1 marks success. A failed reply shows its error text only when it did not come
        // from cache, so a cached failure stays silent.
        if (mD.getS() == 1) {
            cDetailData = mD.getD();

            showTopicInfo(mD);
        } else if (!isCache) {

            showMsg(mD.getErr_str());
        }
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onNetDisconnect() {

    }

}

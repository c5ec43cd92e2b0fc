/*
 * Category tab of the main screen. It shows the configured channel categories in a grid, adds a
 * HomeActionBar, wires the topic and badge entries, and requests hot topics to fill spLayout with
 * one topic card. Everything in initView depends on lists, which initialize reads from the dynamic
 * config; when that read fails, no views are wired and no request is sent.
 */
package com.lorvinex.ttkvod.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.HomeCate;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.ttkvod.subject.HttpListData;
import com.lorvinex.ttkvod.subject.TopicDetailActivity;
import com.lorvinex.ttkvod.subject.TopicHttpManage;
import com.lorvinex.ttkvod.subject.TopicItem;
import com.lorvinex.ttkvod.subject.TopicListActivity;

import java.util.List;

public class CateFragment extends BaseMainFragment {
    List<HomeCate> lists;
    GridView gridView;
    CateAdapter cateAdapter;
    HomeActionBar homeActionBar;
    ViewGroup actionBarLayout;
    LinearLayout adLayout,spLayout;
    View cateGame,cateApp,topPicLayout;
    View dpLayout;
    TextView dpCount;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cate;
    }

    @Override
    protected void initialize() {
    try{
        // Any exception leaves lists null, and initView then skips all of its setup.
        lists=TTKVodConfig.getDynamicConfig().getChannel_cate();
    }catch (Exception e)
    {}
    }

    @Override
    protected void initView() {

        if (lists!=null) {

            cateGame = findViewById(R.id.cateGame);
            cateApp = findViewById(R.id.cateApp);
            topPicLayout=findViewById(R.id.topPicLayout);
            dpLayout=findViewById(R.id.dpLayout);
            dpCount=(TextView) findViewById(R.id.dpCount);

            adLayout = (LinearLayout) findViewById(R.id.adLayout);
            spLayout = (LinearLayout) findViewById(R.id.spLayout);

            gridView = (GridView) findViewById(R.id.gridView);
            cateAdapter = new CateAdapter(baseActivity, lists);
            gridView.setAdapter(cateAdapter);

            actionBarLayout=(ViewGroup) findViewById(R.id.actionBarLayout);
            homeActionBar=new HomeActionBar(baseActivity);
            actionBarLayout.addView(homeActionBar.createView());

            topPicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseActivity.goTargetActivity(TopicListActivity.class);
                }
            });

            // This listener is empty, so tapping this entry has no effect.
            cateApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The dpCount badge shows until dpLayout is tapped once. That tap hides the badge and
            // saves isClickDp as true, so later builds of this fragment read true and keep the
            // badge hidden.
            if(TTKVodConfig.getBooleanByKey("isClickDp",false))
            {
                dpCount.setVisibility(View.GONE);
            }else {
                dpCount.setVisibility(View.VISIBLE);
            }

            dpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dpCount.setVisibility(View.GONE);
                    TTKVodConfig.setBooleanByKey("isClickDp",true);
                }
            });

            // Requests hot topics. Only a response with s equal to 1 and a non-empty data list
            // changes spLayout. Any other s value shows err_str, and errors or a lost network are
            // ignored.
            TopicHttpManage.getInstance().requestSpHot(new OnHttpResponseListener() {
                @Override
                public void onSucces(Object response, boolean fromCache) {
                    HttpListData result = (HttpListData) response;
                    if(result.getS()!=1)
                    {
                        baseActivity.showMsg(result.getErr_str());
                    }else
                    {
                        if(result.getD()!=null && result.getD().getData()!=null
                                &&result.getD().getData().size()!=0)
                        {
                            // spLayout is cleared first, so each successful response replaces the
                            // topic card instead of adding another.
                            spLayout.removeAllViews();
                            for (int i = 0; i <result.getD().getData().size() ; i++) {
                                // Only index 0 is used, so at most one topic card is shown even
                                // when more topics come back.
                                if (i>0) continue;
                                final TopicItem item=(TopicItem) result.getD().getData().get(i);
                                View spView=baseActivity.getLayoutView(R.layout.list_item_sp_layout);

                                ImageView spImage=(ImageView) spView.findViewById(R.id.img_topic);
                                TextView spText=(TextView) spView.findViewById(R.id.label_topic_desc);
                                spText.setText(item.getName());
                                ImageLoader.getInstance().displayImage(item.getPic(),spImage,application.imageOption());

                                // Tapping the image opens TopicDetailActivity with the item's id
                                // and name; item is final so that the listener can capture it.
                                spImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(baseActivity, TopicDetailActivity.class);
                                        intent.putExtra("topic_id", item.getId());
                                        intent.putExtra("topic_title", item.getName());
                                        baseActivity.startActivity(intent);
                                    }
                                });
                                spLayout.addView(spView);
                            }

                        }
                    }
                }

                @Override
                public void onError(String error) {
                }

                @Override
                public void onNetDisconnect() {
                }
            });
        }

    }

    @Override
    public void setMenuVisibility(boolean menuVisible)
    {
        // Runs when the fragment's menu visibility changes. homeActionBar is null until initView
        // builds it, and it stays null when lists was null, hence the check before onCheck.
        super.setMenuVisibility(menuVisible);

         if(homeActionBar!=null)
             homeActionBar.onCheck();
    }
}

/*
 * Lists a movie's hot comments and keeps them in step with changes made on the detail screen.
 * initView builds the adapter over the lists field and requests the comments once, and the
 * response appends the hot comments. Tapping a row opens CommentDetailActivity for a result and
 * passes it the whole comment. A RESULT_OK reply puts the returned comment in place of each entry
 * that has the same id.
 */
package com.lorvinex.ttkvod.usercomment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qpstv.app.R;
import com.lorvinex.http.CommentManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门评论列表
 */
public class HotCommListActivity extends BaseActivity {
    public static final String EXTRA_DATA_LIST="extraDataList";
    /**
     * Request code that onActivityResult checks to recognise the detail screen's reply.
     */
    private static final int REQUEST_COMMENT_DETAIL=1924;

    int movieId;
    List<MovieCommentInfo>lists;
    ListView listView;
    MovieCommentAdapter adapter;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_hot_comm_list;
    }

    @Override
    protected void initialize() {
        // The movie id is read under the EXTRA_DATA_LIST key and defaults to 0.
        movieId=getIntent().getIntExtra(EXTRA_DATA_LIST,0);
        lists=new ArrayList<>();
    }

    @Override
    protected void initView() {
        if(lists==null){
            showMsg("数据错误");
            finish();
            return;
        }
        adapter=new MovieCommentAdapter(that,lists,0);
        listView=(ListView)findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        requestMovieComm();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception while starting the detail screen is swallowed, so a failed tap
                // does nothing.
                try {
                    Intent intent=new Intent(that,CommentDetailActivity.class);
                    intent.putExtra("extraCommId",lists.get(position));
                    startActivityForResult(intent,REQUEST_COMMENT_DETAIL);
                }catch (Exception e){

                }

            }
        });
    }

    public void requestMovieComm(){
        CommentManage.getInstance().getMovieComment(movieId, 1, 1, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                // Cached replies are ignored; only a network response fills the list.
                if(!isCache){
                    MovieCommentListData movieCommentListData=(MovieCommentListData)response;
                    if(movieCommentListData.getS()==1){
                        if(movieCommentListData.getD()!=null){
                            if(movieCommentListData.getD().getHot()!=null&&movieCommentListData.getD().getHot().size()>0){
                                // Items are appended and the list is never cleared, so each call
                                // adds to what is already shown.
                                lists.addAll(movieCommentListData.getD().getHot());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        showMsg(movieCommentListData.getErr_str());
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_COMMENT_DETAIL){
            if(resultCode==RESULT_OK){
                MovieCommentInfo movieCommentInfo=(MovieCommentInfo)data.getSerializableExtra("extraCommId");
                // Each entry with a matching id is replaced by removing it and adding the new
                // object at the same index, which keeps the order; the redraw is requested once
                // for each match.
                for(int i = 0; i < lists.size(); i++){
                    if(movieCommentInfo.getId()==lists.get(i).getId()){
                        lists.remove(i);
                        lists.add(i,movieCommentInfo);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}

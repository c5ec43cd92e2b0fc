/*
 * Full-screen player for a trailer or news item passed in the launching intent, with a list of
 * recommended items alongside. The recommendation reply fills lists, which PlayMvListFragment
 * displays. A picked item, a completed video or the Next control moves playIndex forward and plays
 * that item. Each play goes through requestPlay, which resolves source URLs with NewsPlayUtil and
 * restarts DiuVideoView2. playIndex -1 means the launching item is playing, and finish() hands
 * playIndex back with result code 322. cNeedPause is set on each resume and cleared on every exit
 * path, and onPause passes it to the video view.
 */
package com.lorvinex.ttkvod.play.full;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.entity.NewsData;
import com.lorvinex.entity.TrailerInfo;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.MovieManage;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.info.NewsPlayUtil;

import java.util.ArrayList;
import java.util.List;

public class FullVideoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        // The fullscreen window flag is set as a side effect of supplying the layout id.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_full_video;
    }
    private DiuVideoView2 cDiuVideoView;
    private View cBackBtn;
    private View cTopBar;
    private TextView cLabTitle;
    private boolean cNeedPause;
    public static final String EXTRA_TYPE="extraType";
    public static final String EXTRA_INFO="extraInfo";
    public static final String EXTRA_DATA="extraData";

    public List<TrailerInfo> lists;
    public static final int TYPE_PH=1;
    public static final int TYPE_NEWS=2;
    int type;
    PlayMvListFragment playMvListFragment;
    @Override
    protected void initView() {
        // Defaults to TYPE_PH when the extra is absent. EXTRA_INFO must hold a TrailerInfo,
        // because trailerInfo.getId() is called below without a null check.
        type=getIntent().getIntExtra(EXTRA_TYPE,TYPE_PH);
        trailerInfo= (TrailerInfo) getIntent().getSerializableExtra(EXTRA_INFO);
        lists=new ArrayList<>();
        // a cached reply arrives at once, inside this call: the list fragment and the video view must exist
        playMvListFragment = new PlayMvListFragment();
        cDiuVideoView = (DiuVideoView2) findViewById(R.id.diuVideoView);
        MovieManage.getInstance().TrailerRecommendList(type,trailerInfo.getId(),new AbstractHttpRepsonse(){
            @Override
            public void onSucces(Object response,boolean cache) {
                NewsData newsData= (NewsData) response;
                // An empty reply disables Next and selection only while no list has been loaded. A
                // later empty reply therefore leaves an existing list in place, and a non-empty
                // one replaces its contents.
                if(newsData.getS()==1){
                    if(newsData.getD()==null||newsData.getD().getData()==null||newsData.getD().getData().size()==0){
                        if(lists.size()==0){
                            setNextEmpty(false);
                            cDiuVideoView.setSelectEnable(false);
                        }
                    }else{
                        lists.clear();
                        lists.addAll(newsData.getD().getData());
                        playMvListFragment.setLists(lists);
                    }
                }
            }
        });
        playMvListFragment.setOnItemPlayListener(new OnItemPlayListener() {
            @Override
            public void onItemPlay(int index) {
                // When offline, only a message is shown and playIndex is left unchanged.
                if (!checkNetState()){
                    showMsg("当前网络未连接");

                }else {
                    try {
                        // playIndex is set before changePlay, which reads it to decide whether
                        // Next stays enabled.
                        playIndex=index;
                        changePlay(lists.get(index));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        addFragment(playMvListFragment);

        hideBtn = findViewById(R.id.hideBtn);
        fragmentParent = findViewById(R.id.fragmentParent);
        hideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentParent.setVisibility(View.GONE);
            }
        });

        cBackBtn = findViewById(R.id.video_full_back);
        cBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before finishing so that onPause passes false to recoverPrevVideoView.
                cNeedPause = false;
                FullVideoActivity.this.finish();
            }
        });

        cTopBar = findViewById(R.id.video_full_top_bar);
        cTopBar.setVisibility(View.GONE);

        cDiuVideoView.setFull(true);
        cDiuVideoView.setOnControlVisibilityChange(new OnControlVisibilityChange() {
            @Override
            public void onControlShowed() {
                cTopBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onControlHided() {
                cTopBar.setVisibility(View.GONE);
            }
        });
        cDiuVideoView.setOnPlayStart(new OnPlayStart() {
            @Override
            public void onStart(long duration, VideoInfo videoInfo) {
                try {
                    // Counts a view for the item now playing: the launching trailer while
                    // playIndex is -1, otherwise the list entry. Failures are only logged.
                    MovieManage.getInstance().trailerInfoAddView(type,playIndex==-1?trailerInfo.getId():lists.get(playIndex).getId());
                }catch (Exception e){
                e.printStackTrace();
            }
            }
        });
        cDiuVideoView.setOnChangeToSmall(new OnChangeToSmall() {
            @Override
            public void changeToSmall() {
                cNeedPause = false;
                FullVideoActivity.this.finish();
            }
        });
        cDiuVideoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Auto-advance. After the last item this finishes the activity.
                goNext();
            }
        });
        cDiuVideoView.setOnSelectListener(new DiuVideoView2.OnSelectListener() {
            @Override
            public void onSelectShow() {
                fragmentParent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSelectHide() {
                fragmentParent.setVisibility(View.GONE);

            }

            @Override
            public void onNext() {
                if (!checkNetState()){
                    showMsg("当前网络未连接");

                }else {
                    goNext();
                }
            }
        });

        cLabTitle = (TextView) findViewById(R.id.video_full_title);
        cLabTitle.setText(trailerInfo == null ? "" : trailerInfo.getTitle());

        // Plays the launching item. playIndex stays -1 until a list item is chosen.
        requestPlay(trailerInfo);
    }
    private int playIndex=-1;
    private View hideBtn,fragmentParent;

    private void setNextEmpty(boolean b) {
        cDiuVideoView.setNextEnable(b);
    }


    private void requestPlay(final TrailerInfo trailerInfo) {
        // NewsPlayUtil resolves sources and calls onSend with an intent holding
        // "extra_video_paths". If there are no paths, nothing is played.
        NewsPlayUtil newsUtil = new NewsPlayUtil(that, new NewsPlayUtil.OnSendSource() {
            @Override
            public void onSend(Intent playIntent) {
                String[] urls = playIntent.getStringArrayExtra("extra_video_paths");
                if (urls == null || urls.length == 0) {
                    return;
                }
                VideoInfo otherVideoInfo = new VideoInfo();
                otherVideoInfo.setPoster(trailerInfo.getPic());
                otherVideoInfo.setSource_url(urls[0]);
                otherVideoInfo.setTitle(trailerInfo.getTitle());

                // Order matters: the view is restored first, then paths and info are set, and only
                // then is playStart called.
                cDiuVideoView.restore();
                cDiuVideoView.setVideoPathNoPrepare(urls);
                cDiuVideoView.setVideoInfo(otherVideoInfo);
                cDiuVideoView.playStart();
            }

            @Override
            public void onCache(boolean hasCache) {

            }

            @Override
            public void onError() {

            }
        });

        newsUtil.requestPlaySource(trailerInfo, new NewsPlayUtil.OnChangeSource() {
            @Override
            public void onChange() {

            }
        });
    }


    @Override
    protected void initialize() {

    }

    @Override
    protected void onDestroy() {
        cDiuVideoView.onDestory();

        super.onDestroy();
    }
    TrailerInfo trailerInfo;
    private void goNext() {
        // For example, with 3 items, playIndex -1 becomes 0 and plays lists[0], while 2 becomes 3
        // and finishes. An empty list finishes on the first call.
        if (lists != null ) {
            playIndex++;
            if (playIndex>=lists.size()){
                finish();
            }else {
                changePlay( lists.get(playIndex));
            }
        }
    }

    private void changePlay(Object object) {
        // Next is disabled on the last entry. For example, with 3 items and playIndex 2 it is
        // turned off.
        if (playIndex==lists.size()-1){
            setNextEmpty(false);
        }else {
            setNextEmpty(true);
        }
        // Hides the list panel so the new item plays unobstructed.
        fragmentParent.setVisibility(View.GONE);

        TrailerInfo trailerInfo= (TrailerInfo) object;
        cLabTitle.setText(trailerInfo == null ? "" : trailerInfo.getTitle());

        requestPlay(trailerInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume. The back key, the back button, the exit button and the switch to
        // small mode clear it before leaving.
        cNeedPause = true;
    }
    @Override
    public void finish() {
        Intent intent=new Intent();
        // Reports which list item was last played, or -1 if none was. Every exit path passes
        // through here.
        intent.putExtra("playIndex",playIndex);
        setResult(322,intent);

        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cDiuVideoView.recoverPrevVideoView(cNeedPause);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cleared before default handling, which may end in onBackPressed and finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cNeedPause = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        cNeedPause = false;
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    public void addFragment(Fragment f){
        FragmentManager mFgManager = getSupportFragmentManager();
        Fragment f1 = mFgManager.findFragmentById(R.id.fragmentContent);
        FragmentTransaction ft = mFgManager.beginTransaction();

        // Adds the fragment into an empty container, otherwise replaces the current one. commit()
        // runs the change asynchronously.
        if (f1 == null){
            ft.add(R.id.fragmentContent,f);
        }else{
            ft.replace(R.id.fragmentContent,f);
        }
        ft.commit();
    }
}

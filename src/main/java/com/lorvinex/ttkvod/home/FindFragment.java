/*
 * Builds the discovery screen: a fixed grid of six category cells, plus buttons for cache, search
 * and two "more" lists. initialize must run before initView, since it creates the adapters and the
 * MovieInfo entries whose type values the grid's click handler dispatches on. The category grid is
 * wired to cateLists, which initialize leaves empty, and initView hides it, so movieGridView is
 * the grid that appears on screen. Every button either calls goTargetActivity or starts
 * CateListNewActivity with a type extra.
 */
package com.lorvinex.ttkvod.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qpstv.app.R;
import com.lorvinex.entity.HomeCate;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.ttkvod.Cate.CateListNewActivity;
import com.lorvinex.ttkvod.download.MyCacheActivity2;
import com.lorvinex.ttkvod.hot.HotActivity;
import com.lorvinex.ttkvod.search.SearchActivity;
import com.lorvinex.ttkvod.subject.TopicListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现界面
 */
public class FindFragment extends BaseMainFragment {

    LinearLayout rootLayout;
    GridView gridView;
    CateAdapter adapter;
    List<HomeCate> cateLists;

    LinearLayout phLayout;
    LinearLayout newsLayout;
    LinearLayout ticketLayout;

    DisplayImageOptions options;

    GridView movieGridView;
    List<MovieInfo> movieInfos;
    FindMovieAdapter findMovieAdapter;

    /**
     * Only the length of this array is read here: it sets how many MovieInfo entries, and so
     * cells, are created. The shown titles come from MovieInfo.getTypeText.
     */
    String[] names = {"电影","电视剧","动漫","综艺","专题","排行榜"};

    @Override
    public int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void initialize() {
        options = baseActivity.application.imageOption();
        cateLists = new ArrayList<>();
        adapter = new CateAdapter(baseActivity,cateLists);
        movieInfos = new ArrayList<>();
        // Each type is index plus one, so the six entries get types 1 through 6; position 4 holds
        // type 5 and position 5 holds type 6.
        for(int i=0;i<names.length;i++){
            MovieInfo movieInfo = new MovieInfo();
            movieInfo.setType(i+1);
            movieInfos.add(movieInfo);
        }
        findMovieAdapter = new FindMovieAdapter(baseActivity,movieInfos);
    }

    @Override
    protected void initView() {
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdClickListener adClickListener = new AdClickListener(baseActivity,cateLists.get(position));
                adClickListener.onClick(view);
            }
        });
        // Hidden as soon as it is set up; its adapter holds cateLists, which starts empty in
        // initialize.
        gridView.setVisibility(View.GONE);

        movieGridView = (GridView) findViewById(R.id.movieGridView);
        movieGridView.setAdapter(findMovieAdapter);
        movieGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // Types 5 and 6 open their own screens; any other type opens CateListNewActivity
              // with the raw type under the key "type". For example, tapping position 2 sends type
              // 3.
              if(movieInfos.get(position).getType() == 5){
                  baseActivity.goTargetActivity(TopicListActivity.class);
              }else if(movieInfos.get(position).getType() == 6){
                  baseActivity.goTargetActivity(HotActivity.class);
              }else{
                  Intent intent = new Intent(baseActivity, CateListNewActivity.class);
                  intent.putExtra("type",movieInfos.get(position).getType());
                  startActivity(intent);
              }
            }
        });


        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        findViewById(R.id.cacheBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.goTargetActivity(MyCacheActivity2.class);
            }
        });
        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.goTargetActivity(SearchActivity.class);
            }
        });

        findViewById(R.id.phMoreBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, CateListNewActivity.class);
                // This button and newsMoreBtn use CateListNewActivity's own extra key and type
                // constants instead of a MovieInfo type.
                intent.putExtra(CateListNewActivity.EXTRA_TYPE, CateListNewActivity.TYPE_PH);
                baseActivity.startActivity(intent);
            }
        });

        findViewById(R.id.newsMoreBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, CateListNewActivity.class);
                intent.putExtra(CateListNewActivity.EXTRA_TYPE, CateListNewActivity.TYPE_NEW);
                baseActivity.startActivity(intent);
            }
        });
        phLayout = (LinearLayout) findViewById(R.id.phLayout);
        newsLayout = (LinearLayout) findViewById(R.id.newsLayout);
        ticketLayout = (LinearLayout) findViewById(R.id.ticketLayout);

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }
}

/*
 * Shows a movie's cast, its gif strip and its trailers in three sections, each hidden when its
 * list is null or empty. setMovieInfo stores the movie and, once initView has looked up the views,
 * fills all three sections. initView calls setMovieInfo itself if a movie arrived earlier.
 * Clicking an actor, a gif or a trailer opens another screen using data from the tapped item.
 */
package com.lorvinex.ttkvod.info;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.entity.ActorInfo;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.TrailerInfo;
import com.lorvinex.ttkvod.home.NewListFragment;
import com.lorvinex.ttkvod.play.full.FullVideoActivity;

import java.util.List;

public class TribeMovieInfoFragment extends BaseFragment {
    /**
     * Read by every section builder, so it must be non-null before any of them run.
     */
    MovieInfo movieInfo;
    ViewGroup actorListLayout;
    ViewGroup phLayout;
    View gifListLayout;
    RecyclerView gifListView;
    View phParentLayout;
    View actorParentLayout;

    /**
     * Before initView has found the views it only keeps the movie, and initView shows it. Calling
     * it again rebuilds actors and trailers, since both clear their containers, and replaces the
     * gif adapter.
     */
    public void setMovieInfo(MovieInfo movieInfo) {
        this.movieInfo = movieInfo;
        // actorParentLayout is the last view looked up in initView, so a non-null value means all
        // the containers are ready.
        if (actorParentLayout == null) return;
        createActorsView(actorListLayout, movieInfo.getActorInfos());
        initGitList();
        initPh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tribe_movieinfo;
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void initView() {
        actorListLayout = (ViewGroup) findViewById(R.id.actorListLayout);
        phLayout = (ViewGroup) findViewById(R.id.phLayout);
        gifListLayout = findViewById(R.id.gifListLayout);
        phParentLayout = findViewById(R.id.phParentLayout);
        gifListView = (RecyclerView) findViewById(R.id.gifListView);
        actorParentLayout = findViewById(R.id.actorParentLayout);
        if (movieInfo != null) setMovieInfo(movieInfo);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {

    }

    /**
     * 设置花絮
     */
    private void initPh() {
        // A null or empty trailer list hides the whole section.
        if (movieInfo.getTrailer() == null || movieInfo.getTrailer().size() == 0) {
            phParentLayout.setVisibility(View.GONE);
        } else {
            phParentLayout.setVisibility(View.VISIBLE);
            createNewsItem(phLayout, movieInfo.getTrailer());
        }
    }

    private void createNewsItem(ViewGroup viewGroup, List<TrailerInfo> lists) {
        // Returns before clearing, so a null list leaves the earlier items in place.
        if (lists == null) {
            return;
        }
        viewGroup.removeAllViews();
        int i;
        for (i = 0; i < lists.size(); i++) {
            View view = baseActivity.getLayoutView(R.layout.item_recomm_news);
            ImageView mvImage = (ImageView) view.findViewById(R.id.mvImage);
            TextView newsTitle = (TextView) view.findViewById(R.id.newsTitle);
            TextView playNumText = (TextView) view.findViewById(R.id.playNumText);
            ImageLoader.getInstance().displayImage(lists.get(i).getPic(), mvImage, baseActivity.application.imageOption());
            newsTitle.setText(lists.get(i).getTitle());
            playNumText.setText(lists.get(i).getDuration());
            // The trailer is stored as the view's tag, so the click handler reads the tapped item
            // from the view instead of the loop index.
            view.setTag(lists.get(i));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Plays the trailer with FullVideoActivity.TYPE_PH as its type.
                    NewListFragment.goPlayNews(baseActivity, (TrailerInfo) view.getTag(), FullVideoActivity.TYPE_PH);
                }
            });
            viewGroup.addView(view);

        }
    }

    private void initGitList() {
        if (movieInfo.getGifList() == null || movieInfo.getGifList().size() == 0) {
            gifListLayout.setVisibility(View.GONE);
        } else {
            gifListLayout.setVisibility(View.VISIBLE);
            // Each call sets a new horizontal layout manager and adapter, replacing any from an
            // earlier movie.
            gifListView.setLayoutManager(new LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false));
            GifListAdapter gifListAdapter = new GifListAdapter(baseActivity, movieInfo.getGifList());
            gifListView.setAdapter(gifListAdapter);
            gifListAdapter.setOnItemClickListner(new GifListAdapter.OnItemClickListner() {
                @Override
                public void onItemClick(View view, int postion) {
                    Intent intent = new Intent(baseActivity, MovieGifListActivity.class);
                    // The gif screen receives the movie id and the tapped index, not the gif
                    // itself.
                    intent.putExtra("extra_movie_id", movieInfo.getId());
                    intent.putExtra("extraPosition", postion);
                    baseActivity.startActivity(intent);
                }
            });
        }
    }

    private void createActorsView(ViewGroup viewGroup, List<ActorInfo> actorInfos) {
        // With no actors, the section is hidden but its old child views are not removed.
        if (actorInfos == null || actorInfos.size() == 0) {
            actorParentLayout.setVisibility(View.GONE);
        } else {
            actorParentLayout.setVisibility(View.VISIBLE);
            viewGroup.removeAllViews();

            for (final ActorInfo actorInfo : actorInfos) {
                // Null entries are skipped, so the row can hold fewer views than the list has
                // entries.
                if (actorInfo == null) continue;
                View view = baseActivity.getLayoutView(R.layout.item_movieinfo_actor_layout);
                TextView nameText = (TextView) view.findViewById(R.id.actorName);
                ImageView actorImage = (ImageView) view.findViewById(R.id.actorImage);
                ImageLoader.getInstance().displayImage(actorInfo.getAvatar(), actorImage, baseActivity.application.imageOption());
                View directorTip = view.findViewById(R.id.directorTip);
                nameText.setText(actorInfo.getName());

                // The director marker shows only when isDirector is 1. Any other value counts as
                // an actor, which also sets the isActor extra below to true.
                if (actorInfo.getIsDirector() == 1) {
                    directorTip.setVisibility(View.VISIBLE);
                } else {
                    directorTip.setVisibility(View.GONE);
                }


                // Names containing any of the three listed markers get no click listener, so those
                // entries do not open the actor screen.
                if (actorInfo.getName().lastIndexOf("不详") != -1 || actorInfo.getName().lastIndexOf("未知") != -1 || actorInfo.getName().lastIndexOf("内详") != -1) {

                } else {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(baseActivity, ActorInfoActivity.class);
                            intent.putExtra("isActor", actorInfo.getIsDirector() != 1); //判断是否是演员
                            intent.putExtra("extraName", actorInfo.getName());
                            baseActivity.startActivity(intent);
                        }
                    });
                }

                viewGroup.addView(view);
            }
        }
    }
}

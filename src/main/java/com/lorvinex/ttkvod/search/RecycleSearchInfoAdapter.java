/*
 * RecyclerView adapter for detailed search results. Each row loads the poster through Universal
 * Image Loader with the application's display options, fills name, directors, actors and tags
 * behind Chinese labels, sets the mark through MovieConfig and opens the movie page on tap. The
 * list comes from the constructor or from setList.
 */
package com.lorvinex.ttkvod.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.comfig.MovieConfig;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class RecycleSearchInfoAdapter extends RecyclerView.Adapter<RecycleSearchInfoAdapter.SearchInfoHolder>{
    /**
     * Starts empty so getItemCount works before any list is given; a null list passed in later
     * makes getItemCount throw.
     */
    List<MovieInfo> list = new ArrayList<>();
    BaseActivity activity;
    ImageLoader loader;
    DisplayImageOptions options;

    public RecycleSearchInfoAdapter(BaseActivity activity){
        this.activity = activity;
        loader = ImageLoader.getInstance();
        options = activity.application.imageOption();
    }

    public RecycleSearchInfoAdapter(BaseActivity activity,List<MovieInfo> list){
        this.activity = activity;
        this.list = list;
        loader = ImageLoader.getInstance();
        options = activity.application.imageOption();
    }

    /**
     * Swaps the reference without notifying; the caller must call notifyDataSetChanged or a
     * similar method to refresh the rows.
     */
    public void setList(List<MovieInfo> list) {
        this.list = list;
    }

    @Override
    public SearchInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutView(R.layout.item_search_info);
        SearchInfoHolder searchInfoHolder = new SearchInfoHolder(view);
        return searchInfoHolder;
    }

    @Override
    public void onBindViewHolder(SearchInfoHolder holder, int position) {
        // The holder keeps its looked-up views, so binding does no findViewById.
        holder.initData(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * An inner class, so it reaches the adapter's loader, options and activity.
     */
    class SearchInfoHolder extends RecyclerView.ViewHolder{
        View convertView;

        ImageView movieImage;
        TextView movieDetailName;
        TextView movieDirectors;
        TextView movieActors;
        TextView movieTags;
        TextView moviePoint;
        TextView movieMark;
        LinearLayout movieInfoLayout;

        public SearchInfoHolder(View itemView) {
            super(itemView);
            convertView = itemView;

            movieImage = (ImageView) convertView.findViewById(R.id.movieImage);
            movieDetailName = (TextView) convertView.findViewById(R.id.movieDetailName);
            movieDirectors = (TextView) convertView.findViewById(R.id.movieDirectors);
            movieActors = (TextView) convertView.findViewById(R.id.movieActors);
            movieTags = (TextView) convertView.findViewById(R.id.movieTags);
            moviePoint = (TextView) convertView.findViewById(R.id.moviePoint);
            movieMark = (TextView) convertView.findViewById(R.id.movieMark);
            movieInfoLayout = (LinearLayout) convertView.findViewById(R.id.movieInfoLayout);

        }

        public void initData(final MovieInfo movieInfo){
            // A null entry leaves the row as it was, including a click listener from an earlier
            // bind.
            if(movieInfo!=null){

                movieInfoLayout.setVisibility(View.VISIBLE);
                loader.displayImage(movieInfo.getPic(), movieImage, options);
                movieDetailName.setText(movieInfo.getName());
                // The labels read director, actor and type in Chinese, followed by the values as
                // returned.
                movieDirectors.setText("导演：" + movieInfo.getDirectors());
                movieActors.setText("演员：" + movieInfo.getActors());
                movieTags.setText("类型：" + movieInfo.getTag());
                MovieConfig.initMark(movieMark, movieInfo);
                moviePoint.setText(movieInfo.getPoint()+"");
                // The score text is filled but kept hidden in this list.
                moviePoint.setVisibility(View.GONE);

                // A new listener is attached on each bind so it captures the current movie and
                // opens its detail page by id.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.goMovieInfo(movieInfo.getId());
                    }
                });
            }
        }
    }
}

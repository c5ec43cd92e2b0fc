/*
 * ListView adapter for detailed search results with an extra first row showing adView, so movie
 * rows are shifted down by one. Movie rows reuse a ViewHolder kept in the view tag and show the
 * poster through Universal Image Loader, labeled text, the mark through MovieConfig, and a hidden
 * score.
 */
package com.lorvinex.ttkvod.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class SearchInfoAdapter extends BaseAdapter {

    List<MovieInfo> list = new ArrayList<>();
    BaseActivity activity;
    ImageLoader loader;
    DisplayImageOptions options;

    public SearchInfoAdapter(BaseActivity activity){
        this.activity = activity;
        loader = ImageLoader.getInstance();
        options = activity.application.imageOption();
    }

    public SearchInfoAdapter(BaseActivity activity, List<MovieInfo> list){
        this.activity = activity;
        this.list = list;
        loader = ImageLoader.getInstance();
        options = activity.application.imageOption();
    }

    public void setList(List<MovieInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // The header row is counted only when there are results: 3 movies give 4, an empty list
        // gives 0.
        return list.size()>0?list.size()+1:list.size();
    }

    @Override
    public Object getItem(int position) {
        // Position 0 returns the header view; position 4 returns list index 3.
        return position==0?adView:list.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Package-private and not assigned in this class; it must be set before row 0 is shown.
     */
    LinearLayout adView;
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if(position==0){
            view = adView;
        }else{
            final MovieInfo movieInfo = list.get(position-1);
            ViewHolder vh;

            // The tag check skips recycled views that are not movie rows, such as the header, and
            // inflates a new row for them.
            if(view!=null&&view.getTag() instanceof ViewHolder){
                vh =(ViewHolder) view.getTag();
            }else {
                vh = new ViewHolder();
                view = activity.getLayoutView(R.layout.item_search_info);
                vh.movieImage = (ImageView) view.findViewById(R.id.movieImage);
                vh.movieDetailName = (TextView) view.findViewById(R.id.movieDetailName);
                vh.movieDirectors = (TextView) view.findViewById(R.id.movieDirectors);
                vh.movieActors = (TextView) view.findViewById(R.id.movieActors);
                vh.movieTags = (TextView) view.findViewById(R.id.movieTags);
                vh.moviePoint = (TextView) view.findViewById(R.id.moviePoint);
                vh.movieMark = (TextView) view.findViewById(R.id.movieMark);
                vh.movieInfoLayout = (LinearLayout) view.findViewById(R.id.movieInfoLayout);
                view.setTag(vh);
            }



            loader.displayImage(movieInfo.getPic(), vh.movieImage, options);
            vh.movieDetailName.setText(movieInfo.getName());
            vh.movieDirectors.setText("导演：" + movieInfo.getDirectors());
            vh.movieActors.setText("演员：" + movieInfo.getActors());
            vh.movieTags.setText("类型：" + movieInfo.getTag());
            MovieConfig.initMark(vh.movieMark, movieInfo);
            vh.moviePoint.setText(movieInfo.getPoint()+"");
            vh.moviePoint.setVisibility(View.GONE);
            // The bound movie stays on the holder, so code holding the row view can read it from
            // its tag.
            vh.movieInfo = movieInfo;
        }

        return view;
    }


    public static class ViewHolder{
        ImageView movieImage;
        TextView movieDetailName ;
        TextView movieDirectors;
        TextView movieActors;
        TextView movieTags ;
        TextView moviePoint;
        TextView movieMark;
        LinearLayout movieInfoLayout;

        MovieInfo movieInfo;
    }

}

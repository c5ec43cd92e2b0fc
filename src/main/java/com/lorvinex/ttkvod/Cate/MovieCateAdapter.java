/*
 * RecyclerView adapter that puts each MovieInfo into an item_movie_grid cell and lets
 * MovieViewHolder.setData fill it with the item and its position.
 */
package com.lorvinex.ttkvod.Cate;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.qpstv.app.R;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;

public class MovieCateAdapter extends RecyclerView.Adapter<MovieViewHolder> {

    /**
     * Held by reference, not copied: the owning activity changes this list and calls
     * notifyDataSetChanged, and getItemCount reads its current size.
     */
    List<MovieInfo> lists;
    BaseActivity baseActivity;
    public MovieCateAdapter(BaseActivity baseActivity,List<MovieInfo> lists) {
        this.baseActivity = baseActivity;
        this.lists = lists;
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = baseActivity.getLayoutView(R.layout.item_movie_grid);
        MovieViewHolder movieViewHolder = new MovieViewHolder(baseActivity,view);
        return movieViewHolder;
    }

    @Override
    public void onBindViewHolder(MovieViewHolder holder, int position) {
        holder.setData(lists.get(position),position);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }


}

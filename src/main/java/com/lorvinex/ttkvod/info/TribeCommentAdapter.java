/*
 * Shows a list of MovieCommentInfo items by reusing MovieCommentAdapter's ViewHolder and item
 * layout, filling each holder through its setData. A click on a row passes the row position to the
 * registered OnItemClickListener. The adapter reads the caller's list directly, so whoever changes
 * that list must call a notify method.
 */
package com.lorvinex.ttkvod.info;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.qpstv.app.R;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.usercomment.MovieCommentAdapter;
import com.lorvinex.ttkvod.usercomment.MovieCommentInfo;

import java.util.List;

public class TribeCommentAdapter extends RecyclerView.Adapter<MovieCommentAdapter.ViewHolder> {
    OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    BaseActivity baseActivity;
    List<MovieCommentInfo> lists;

    public TribeCommentAdapter(BaseActivity baseActivity, List<MovieCommentInfo> lists) {
        this.baseActivity = baseActivity;
        this.lists = lists;
    }

    @Override
    public MovieCommentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = baseActivity.getLayoutView(R.layout.item_movie_comment);
        // The holder is built from the inflated item_movie_comment view and the activity, with the
        // two zero arguments passed as shown.
        MovieCommentAdapter.ViewHolder viewHolder = new MovieCommentAdapter.ViewHolder(baseActivity ,convertView, 0,0);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MovieCommentAdapter.ViewHolder holder, final int position) {
        holder.setData(lists.get(position), false);
        // With no listener set, a click on a row does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public interface  OnItemClickListener{
        public void onItemClick(int position);
    }
}

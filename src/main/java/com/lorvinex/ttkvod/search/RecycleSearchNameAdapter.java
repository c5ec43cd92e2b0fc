/*
 * RecyclerView adapter for name suggestions: each row shows a movie name, stores the MovieInfo as
 * the row view's tag and passes taps to one listener set from outside.
 */
package com.lorvinex.ttkvod.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;

public class RecycleSearchNameAdapter extends RecyclerView.Adapter<RecycleSearchNameAdapter.SearchNameHolder>{
    View.OnClickListener onClickListener;
    BaseActivity activity;
    List<MovieInfo> lists;

    /**
     * Set this before rows are bound; rows bound earlier keep the listener that was current then.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public RecycleSearchNameAdapter(BaseActivity activity, List<MovieInfo> lists){
        this.activity = activity;
        this.lists = lists;
    }

    @Override
    public SearchNameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutView(R.layout.item_search_name);
        SearchNameHolder searchNameHolder = new SearchNameHolder(view);
        return searchNameHolder;
    }

    @Override
    public void onBindViewHolder(SearchNameHolder holder, int position) {
        holder.initData(lists.get(position));
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    class SearchNameHolder extends RecyclerView.ViewHolder{
        View convertView;
        TextView name;
        public SearchNameHolder(View itemView) {
            super(itemView);
            convertView = itemView;

            name = (TextView) convertView.findViewById(R.id.movieName);
        }

        public void initData(MovieInfo movieInfo){
            name.setText(movieInfo.getName());
            // The tag lets the shared listener find the tapped movie through view.getTag().
            convertView.setTag(movieInfo);
            // The same listener instance serves every row, so it must tell rows apart by the tag.
            convertView.setOnClickListener(onClickListener);
        }

    }

}

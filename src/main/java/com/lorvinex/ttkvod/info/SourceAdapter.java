/*
 * Lists a movie's play entries as selectable text cells in a RecyclerView. Each cell shows the
 * entry's extra value and is highlighted when its id equals MovieBaseActivity.srouceId. Its size
 * depends on the movie type, and it shows a download icon or a completion text when downMap holds
 * a value for the entry's num. A click marks that entry as playing through setIsPlaying, redraws
 * every cell and then passes the position to the OnSelectPlayListener. setLists and setDownMap
 * only swap references, so the caller must request a redraw afterwards.
 */
package com.lorvinex.ttkvod.info;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;
import java.util.Map;

public class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.SourceViewHolder>{
    BaseActivity activity;
    List<MoviePlayData.PlayData> lists;
    /**
     * Keyed by PlayData.getNum(). A value of 5 shows downComText, any other value shows downIcon,
     * and a missing key hides both.
     */
    Map<Integer, Integer> downMap;
    int playId;
    OnSelectPlayListener onSelectPlayListener;
    int movieType;

    public void setOnSelectPlayListener(OnSelectPlayListener onSelectPlayListener) {
        this.onSelectPlayListener = onSelectPlayListener;
    }

    public void setLists(List<MoviePlayData.PlayData> lists) {
        this.lists = lists;
    }

    public SourceAdapter(BaseActivity activity, List<MoviePlayData.PlayData> lists, int movieType) {
        this.activity = activity;
        this.lists = lists;
        this.movieType = movieType;
    }

    public void setDownMap(Map<Integer, Integer> downMap) {
        this.downMap = downMap;
    }

    /**
     * 设置选中 播放
     * @param position
     */
    public void setIsPlaying(int position){
        // Every flag is cleared before one is set, so at most one entry is flagged. A negative
        // position such as -1 leaves all entries cleared, and a position at or beyond lists.size()
        // throws from get.
        for (MoviePlayData.PlayData pd:lists){
            pd.setIsPlaying(0);
        }
        if(position >= 0){
            lists.get(position).setIsPlaying(1);
        }
        notifyDataSetChanged();
    }

    /**
     * Flags every entry whose id equals playId and clears the rest, so duplicate ids are all
     * flagged. For example, ids [3, 7] with playId 7 flag the second entry and return true, while
     * playId 9 clears both and returns false.
     */
    public boolean setPlayId(int playId) {
        this.playId = playId;
        boolean isHave = false;

        for (MoviePlayData.PlayData pd : lists){
            if(pd.getId() == playId){
                pd.setIsPlaying(1);
                isHave = true;
            }else{
                pd.setIsPlaying(0);
            }
        }

        notifyDataSetChanged();
        return isHave;
    }

    @Override
    public int getItemCount() {
        // lists must be non-null from the constructor or setLists, since a null list throws here.
        return lists.size();
    }

    @Override
    public void onBindViewHolder(SourceViewHolder holder, final int position) {
        holder.pageText.setText("" + lists.get(position).getExtra());

        // The highlight follows the static srouceId, not the isPlaying flag. The else branch
        // resets the background to transparent so a recycled cell does not keep an old highlight.
        if(lists.get(position).getId() == MovieBaseActivity.srouceId){
            holder.pageText.setBackgroundResource(R.drawable.play_bg);
            holder.pageText.setTextColor(activity.getResources().getColor(R.color.text_deep_content));
        }else{
            holder.pageText.setBackgroundColor(0);
            holder.pageText.setTextColor(activity.getResources().getColor(R.color.text_deep_content));
        }

        // Types 1 and 4 get 60dp tall, left-aligned cells with 10dp left padding; other types get
        // 40dp centered cells with no padding. Both branches set all three values because holders
        // are reused across positions.
        if(movieType == 1||movieType == 4){
            holder.pageText.getLayoutParams().height = BitmapCondense.DIPtoPX(activity,60);
            holder.pageText.setGravity(Gravity.CENTER|Gravity.LEFT);
            holder.pageText.setPadding(BitmapCondense.DIPtoPX(activity, 10), 0,0,0);
        }else{
            holder.pageText.getLayoutParams().height = BitmapCondense.DIPtoPX(activity,40);
            holder.pageText.setGravity(Gravity.CENTER);
            holder.pageText.setPadding(0, 0,0,0);
        }

        // Any exception while reading downMap falls back to hiding both download views.
        try {
            if(downMap!=null && downMap.get(lists.get(position).getNum())!= null){
                holder.downIcon.setVisibility(View.VISIBLE);
                if(downMap.get(lists.get(position).getNum()) == 5){
                    holder.downComText.setVisibility(View.VISIBLE);
                    holder.downIcon.setVisibility(View.GONE);
                }else{
                    holder.downIcon.setVisibility(View.VISIBLE);
                    holder.downComText.setVisibility(View.GONE);
                }
            }else{
                holder.downIcon.setVisibility(View.GONE);
                holder.downComText.setVisibility(View.GONE);
            }
        }catch (Exception e){
            holder.downIcon.setVisibility(View.GONE);
            holder.downComText.setVisibility(View.GONE);
            e.printStackTrace();
        }

        holder.pageTextParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this holder was bound.
                setIsPlaying(position);
                if(onSelectPlayListener != null){
                    onSelectPlayListener.onSelect(position);
                }
            }
        });
    }

    @Override
    public SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutView(R.layout.info_source_item);
        SourceViewHolder sourceViewHolder = new SourceViewHolder(view);
        return sourceViewHolder;
    }

    class SourceViewHolder extends RecyclerView.ViewHolder{
        TextView downComText;
        TextView pageText;
        ImageView downIcon;
        LinearLayout pageTextParent;

        public SourceViewHolder(View view) {
            super(view);
            downComText = (TextView) view.findViewById(R.id.downComText);
            pageText = (TextView) view.findViewById(R.id.pageText);
            downIcon = (ImageView) view.findViewById(R.id.downIcon);
            pageTextParent = (LinearLayout) view.findViewById(R.id.pageTextParent);

        }
    }

    public interface  OnSelectPlayListener{
        public void onSelect(int position);
    }
}

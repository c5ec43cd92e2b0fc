/*
 * Backs a list of play entries: each row shows the entry's extra text, highlights the entry marked
 * as playing, and shows a download marker from downMap. The playing state is stored on the
 * PlayData objects themselves, in the list the caller passed in, and setIsPlaying or setPlayId
 * rewrites that flag on every entry before refreshing. The type given to the constructor picks the
 * row layout and text color: 0 or 6 use item_page, any other value item_page_video.
 */
package com.lorvinex.ttkvod.info;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;
import java.util.Map;

public class PageItemAdapter extends BaseAdapter {

    BaseActivity activity;
    List<MoviePlayData.PlayData> lists;
    int playId;
    int type;
/**
 * Keys are entry nums. A value of 5 shows the text marker, any other value the icon, and a missing
 * key or null map hides both. Setting it does not refresh the list, so rows change on their next
 * redraw.
 */
Map<Integer,Integer> downMap;

    public void setDownMap(Map<Integer, Integer> downMap) {
        this.downMap = downMap;
    }

    /**
     * A negative position clears every flag; a position at or past the list size throws when
     * lists.get runs.
     */
    public void setIsPlaying(int position) {

        for (MoviePlayData.PlayData pd : lists) {
            pd.setIsPlaying(0);
        }
        if (position >= 0) {
            lists.get(position).setIsPlaying(1);
        }
        notifyDataSetChanged();
    }

    public PageItemAdapter(BaseActivity activity, List<MoviePlayData.PlayData> lists, int type) {
        this.activity = activity;
        this.lists = lists;
        this.type = type;
    }

    /**
     * Matches by id and marks every matching entry, so duplicate ids are all highlighted; with no
     * match all flags are cleared and false is returned.
     */
    public boolean setPlayId(int playId) {
        this.playId = playId;
        boolean isHave = false;

        for (MoviePlayData.PlayData pd : lists) {

            if (pd.getId() == playId) {
                pd.setIsPlaying(1);
                isHave = true;
            } else {
                pd.setIsPlaying(0);
            }

        }

        notifyDataSetChanged();
        return isHave;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public MoviePlayData.PlayData getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // type never changes after construction, so recycled views always have the layout this
            // row expects.
            convertView = activity.getLayoutView(type == 0 || type == 6 ? R.layout.item_page : R.layout.item_page_video);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.pageText);
            holder.downIcon = (ImageView) convertView.findViewById(R.id.downIcon);
            holder.downComText = (TextView) convertView.findViewById(R.id.downComText);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText("" + lists.get(position).getExtra());
        // Both branches set the same color; only the background differs, and it is reset
        // explicitly because a recycled view may still carry the highlight.
        if (lists.get(position).getIsPlaying() == 1) {
            holder.textView.setBackgroundResource(R.drawable.play_bg);
            holder.textView.setTextColor(activity.getResources().getColor(type == 0 || type == 6 ? R.color.text_deep_content : R.color.white));
        } else {
            holder.textView.setBackgroundColor(0);
            holder.textView.setTextColor(activity.getResources().getColor(type == 0 || type == 6 ? R.color.text_deep_content : R.color.white));
        }
        try {
            // The null check on get matters because the comparison with 5 unboxes the Integer; any
            // exception in this block hides both markers.
            if (null!=downMap&&downMap.get(lists.get(position).getNum())!=null){
                holder.downIcon.setVisibility(View.VISIBLE);
                if (downMap.get(lists.get(position).getNum())==5){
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
        return convertView;
    }

    class ViewHolder {
        TextView textView;
        ImageView downIcon;
        TextView downComText;
    }
}

/*
 * Feeds a swipeable history list built on SlideBaseAdapter, where each History entry is either a
 * date title row or a watch record row. Title rows get only a date label and no delete layout.
 * Record rows show the name plus source, a progress label for movie entries, and a right-side
 * delete layout whose button calls the registered OnDeleteClickListener. The adapter reads the
 * list it was given directly, so the caller's changes show on the next getView pass.
 */
package com.lorvinex.ttkvod.his;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.entity.History;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.tools.StringUtils;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.view.slidelist.SlideBaseAdapter;

import java.util.List;

public class HistoryAdapter extends SlideBaseAdapter {
    /**
     * Held by reference from the constructor, and getCount and getView read it directly, so edits
     * the caller makes to this list appear after a refresh.
     */
    List<History> lists;
    BaseActivity activity;
    /**
     * Stays null until setOnDeleteClickListener is called, and delete taps are dropped while it is
     * null.
     */
    OnDeleteClickListener mOnDeleteClickListener;

    public HistoryAdapter(BaseActivity activity, List<History> lists) {
        super(activity);
        this.activity = activity;
        this.lists = lists;
    }


    @Override
    public int getFrontViewId(int position) {
        if (lists.get(position).isTitle())
            return R.layout.item_his_title;
        return R.layout.item_history;
    }

    @Override
    public int getLeftBackViewId(int position) {
        // Every row gets 0 here, the same value that title rows get on the right side.
        return 0;
    }

    @Override
    public int getRightBackViewId(int position) {
        if (lists.get(position).isTitle())
            return 0;
        return R.layout.message_delete_layout;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public History getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        History history = lists.get(position);
        if (history.isTitle()) {
            // Title rows are always built fresh and are never recycled.
            convertView = createConvertView(position);
            TextView tagTimeText = (TextView) convertView.findViewById(com.qpstv.app.R.id.tagTimeText);
            String time=ComputingTime.calculateTime(history.getTag_time());
            // Every occurrence of ' 00:00' is removed from the formatted tag time before it is
            // shown.
            time=time.replace(" 00:00","");
            tagTimeText.setText(time);
        } else {
            ViewHolder holder;
            // A view is rebuilt when there is nothing to recycle or when the recycled view carries
            // some other tag; otherwise the cast on the else branch would throw
            // ClassCastException.
            if (convertView == null || (convertView != null && !(convertView.getTag() instanceof ViewHolder))) {
                convertView = createConvertView(position);
                holder = new ViewHolder();

                holder.movieName = (TextView) convertView.findViewById(R.id.movieName);
                holder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
                holder.finishText = (TextView) convertView.findViewById(R.id.finishText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }


            if(holder.movieName!=null)
            {
                holder.movieName.setText(history.getMovie_name() + " " + history.getSource_name());
            }else
            {
                activity.debugInfo("holder.movieName = null");
            }


            if (history.getHis_type() == HistoryModel.MOVIE_TYPE) {
                holder.finishText.setVisibility(View.VISIBLE);
                // A row counts as finished when the saved position equals the duration and is
                // above 0. For example, duration 5400000 with position 1800000 falls through to
                // the remaining label, passing 3600000 to generateTime, while a duration of 0
                // hides the label.
                if (history.getPosition() == history.getDuration() && history.getPosition() > 0)//播放完成
                {
                    holder.finishText.setText("已看完");
                } else if (history.getDuration() > 0) {
                    holder.finishText.setText("剩余 " + StringUtils.generateTime(history.getDuration() - history.getPosition()));
                } else {
                    holder.finishText.setVisibility(View.GONE);
                }

            } else {
                holder.finishText.setVisibility(View.GONE);
            }

            // A new listener is created on each bind and captures this row's position and entry,
            // so a recycled view reports the item it currently shows.
            holder.deleteText.setOnClickListener(new DeleteClick(position, history));
        }
        return convertView;
    }

    class ViewHolder {
        TextView movieName, deleteText, finishText;
    }

    class DeleteClick implements View.OnClickListener {
        History history;
        int position;

        public DeleteClick(int position, History history) {
            this.position = position;
            this.history = history;
        }

        @Override
        public void onClick(View v) {

              if (mOnDeleteClickListener != null)
              {
                  mOnDeleteClickListener.onDelete(position,history);
              }
        }
    }


    public void setOnDeleteClickListener(OnDeleteClickListener l) {
        mOnDeleteClickListener = l;
    }

    //自定义删除接口
    public interface OnDeleteClickListener {
        void onDelete(int position,History history);
    }


}

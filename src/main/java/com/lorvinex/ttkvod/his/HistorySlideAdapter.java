/*
 * Plain BaseAdapter version of the history list that wraps each record row's layout in a SlideView
 * itself. Title rows show the formatted entry time. Record rows show the name plus source and, for
 * movie entries, a label built from finishTypeText and the saved position. The delete view's click
 * passes the row's position, its History and its SlideView to OnDeleteClickListener, so the
 * listener can act on that slide view.
 */
package com.lorvinex.ttkvod.his;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.entity.History;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.tools.StringUtils;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.view.SlideView;

import java.util.List;

public class HistorySlideAdapter extends BaseAdapter {
    List<History> lists;
    BaseActivity activity;
    OnDeleteClickListener mOnDeleteClickListener;
    public HistorySlideAdapter(BaseActivity activity, List<History> lists) {
        this.activity = activity;
        this.lists = lists;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        History history=lists.get(position);
        if(history.isTitle())
        {
            // Title rows get a freshly inflated layout on every call and are never recycled.
            convertView=activity.getLayoutView(R.layout.item_his_title);
            TextView tagTimeText=(TextView) convertView.findViewById(R.id.tagTimeText);
          // Title rows use getTime, and every ' 00:00' is stripped from the formatted result.
          tagTimeText.setText(ComputingTime.calculateTime(history.getTime()).replace(" 00:00",""));
        }else {
            ViewHolder holder;
            SlideView slideView;
            // A missing view, or one without a ViewHolder tag, is rebuilt. A reused one is cast
            // back to SlideView, and its holder is read from the slide view's tag.
            if(convertView==null|| (convertView!=null && !(convertView.getTag() instanceof ViewHolder)))
            {
                holder = new ViewHolder();
                View layoutView=activity.getLayoutView(R.layout.item_history);
                // The item layout becomes the content of a new SlideView. The delete view is then
                // looked up on the SlideView by id rather than on the item layout.
                slideView=new SlideView(activity,layoutView);

                holder.movieName = (TextView) layoutView.findViewById(R.id.movieName);
                holder.deleteText = slideView.findViewById(R.id.holder);
                holder.finishText=(TextView) layoutView.findViewById(R.id.finishText);
                slideView.setTag(holder);
                convertView=slideView;
            }else {
                slideView= (SlideView) convertView;
                holder= (ViewHolder) slideView.getTag();
            }
            holder.movieName.setText(history.getMovie_name()+" "+history.getSource_name());

            if(history.getHis_type()==HistoryModel.MOVIE_TYPE)
            {
                holder.finishText.setVisibility(View.VISIBLE);
                // A row counts as finished once it is within 10000 of the duration with a position
                // above 0. For example, duration 100000 with position 95000 gives 5000, so the
                // finished label shows. A position of 0 falls to the 'at' label with
                // generateTime(0) when the duration is above 0, and the label is hidden otherwise.
                if (history.getDuration()-history.getPosition()<=10000 && history.getPosition()>0 )//播放完成
                {
                    holder.finishText.setText(finishTypeText(history.getDevice_type())+"完");
                }else if (history.getDuration()>0)
                {
                    holder.finishText.setText(finishTypeText(history.getDevice_type())+"至 "+ StringUtils.generateTime(history.getPosition()));
                }else{holder.finishText.setVisibility(View.GONE);}

            }else
            {
                holder.finishText.setVisibility(View.GONE);
            }
            // The slide view is passed along so that the delete handler receives the row container
            // that holds the tapped view.
            holder.deleteText.setOnClickListener(new DeleteClick(position,history,slideView));
        }
        return convertView;
    }

    /**
     * Builds the prefix for the progress label. When no user is logged in it returns a generic
     * watched text. Otherwise it chooses by the device type that recorded the entry: Android and
     * iOS share the phone text, TV has its own text, and every other value gets the tablet text.
     */
    public String finishTypeText(int device_type)
    {
        if (!UserHelper.isLogin(null,false))
            return "已观看";

        switch (device_type)
        {
            case HistoryModel.ANDROID_TYPE://手机
                return "已在手机观看";
            case HistoryModel.IOS_TYPE://手机
                return "已在手机观看";
            case HistoryModel.TV_TYPE://TV
                return "已在TV观看";
            default:
                return "已在平板观看";
        }
    }

    class ViewHolder {
        TextView movieName, finishText;
        View deleteText;
    }

    class DeleteClick implements View.OnClickListener {
        History history;
        SlideView slideView;
        int position;
        public DeleteClick(int position, History history, SlideView slideView) {
            this.position = position;
            this.history = history;
            this.slideView = slideView;
        }

        @Override
        public void onClick(View v) {
            if(mOnDeleteClickListener!=null)
            {
                mOnDeleteClickListener.onDelete(position,history,slideView);
            }
        }
    }

    public void setOnDeleteClickListener(OnDeleteClickListener l){
        mOnDeleteClickListener=l;
    }
    //自定义删除接口
    public interface OnDeleteClickListener {
        void onDelete(int position,History history,SlideView slideView);
    }

}

/*
 * Renders the list built by LvListActivity.initList, using the very list object that activity
 * updates. Title rows are inflated anew on each call and show a formatted time. Other rows reuse a
 * view holder and show the description, an optional duration and the score as "+N".
 */
package com.lorvinex.ttkvod.lv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.entity.LvListData;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.tools.StringUtils;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LvListAdapter extends BaseAdapter {

    public LvListAdapter(BaseActivity baseActivity, List<LvListData.LvInfo> lists) {
        this.baseActivity = baseActivity;
        this.lists = lists;
        titleMap = new HashMap<>();
    }

    BaseActivity baseActivity;
    List<LvListData.LvInfo> lists;
    Map<String, Boolean> titleMap;

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        titleMap.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LvListData.LvInfo lvInfo = lists.get(position);
        if (lvInfo.getIsTitle() == 1) {
            View layoutView = baseActivity.getLayoutView(R.layout.item_his_title);
            TextView tagTimeText = (TextView) layoutView.findViewById(R.id.tagTimeText);
            // The time key is formatted by ComputingTime, and any " 00:00" text is removed from
            // the result.
            tagTimeText.setText(ComputingTime.calculateTime(lvInfo.getTime()).replace(" 00:00", ""));
            return layoutView;
        } else {
            final ViewHolder holder;
            // A recycled view may be a title row, whose tag is not a ViewHolder. Only a view
            // tagged with one is reused; anything else gets a fresh item layout.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                holder = new ViewHolder();
                convertView = baseActivity.getLayoutView(R.layout.item_history);
                holder.movieName = (TextView) convertView.findViewById(R.id.movieName);
                holder.finishText = (TextView) convertView.findViewById(R.id.finishText);
                holder.lvValueText = (TextView) convertView.findViewById(R.id.lvValueText);
                holder.lvValueText.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.movieName.setText(lvInfo.getDesc());
            // Only type 1 rows show a duration. The value is multiplied by 1000L as a long before
            // formatting, so large values do not overflow int; for example, 90 becomes 90000.
            if (lvInfo.getType() == 1) {
                holder.finishText.setVisibility(View.VISIBLE);
                holder.finishText.setText("时长：" + StringUtils.generateTime(lvInfo.getDuration() * 1000L));
            } else {
                holder.finishText.setVisibility(View.GONE);
            }
            holder.lvValueText.setText("+" + lvInfo.getScore());
            return convertView;
        }
    }


    class ViewHolder {
        TextView movieName;
        TextView finishText;
        TextView lvValueText;
    }

}

/*
 * Feeds a grid of episode cells for picking videos to download: getView inflates or reuses a cell,
 * labels it with the item's play-data extra text, and setItemBackgroud styles it from the item's
 * download state, its isSelected flag and the current theme. The list passed to the constructor is
 * held by reference, not copied, so changes to it show once the adapter is refreshed. setTheme
 * only stores the value, and cells pick it up the next time getView runs for them.
 */
package com.lorvinex.ttkvod.download;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;

public class SelectDownGridAdapter extends BaseAdapter {
    private List<SelectDownFragment.SelectDownInfo> mSelectDownList;
    private LayoutInflater mInflate;
    /**
     * THEME_DARK and THEME_TRANSPARENT get the dark styling; THEME_LIGHT and any other value fall
     * to the light branches.
     */
    private int mTheme=SelectDownFragment.THEME_LIGHT;
    
    public SelectDownGridAdapter(BaseActivity activity, List<SelectDownFragment.SelectDownInfo> list) {
        mSelectDownList = list;
        mInflate = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Does not notify observers, so visible cells keep their old colors until the adapter is
     * redrawn, for example after notifyDataSetChanged.
     */
    public void setTheme(int theme){
    	this.mTheme=theme;
    }
    @Override
    public int getCount() {
        return mSelectDownList == null ? 0 : mSelectDownList.size();
    }

    @Override
    public SelectDownFragment.SelectDownInfo getItem(int position) {
        return mSelectDownList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Recycled cells keep the ViewHolder in their tag, so the two findViewById lookups run
        // only when a cell is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflate.inflate(R.layout.item_select_gird, parent, false);
            holder.mNum = (TextView) convertView.findViewById(R.id.tv_num);
            holder.mSelectIcon = (ImageView) convertView.findViewById(R.id.iv_down_icon);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        SelectDownFragment.SelectDownInfo data = getItem(position);
        holder.mNum.setText(data.mPlayData.getExtra());
        // Must run on every bind: a recycled cell still carries the colors, icon visibility and
        // enabled flag of the item it last showed, and each branch below resets all of them.
        setItemBackgroud(convertView, holder, data);
        return convertView;
    }
    /**
     * Three outcomes: a state that has a download record gives a greyed, disabled cell with no
     * icon; otherwise a selected item shows the check icon and an unselected one hides it. In the
     * light theme selected and unselected cells share background and text color, so only the icon
     * tells them apart.
     */
    private void setItemBackgroud(View itemView, ViewHolder holder, SelectDownFragment.SelectDownInfo data) {
        // items already in the download list cannot be selected
        if (data.mDownloadState == DownLoadModel.DOWNLOAD_STATE_DOWNLOADING
        		|| data.mDownloadState == DownLoadModel.DOWNLOAD_STATE_ERROR
                || data.mDownloadState == DownLoadModel.DOWNLOAD_STATE_PREPARE
                || data.mDownloadState == DownLoadModel.DOWNLOAD_STATE_STOP
                || data.mDownloadState == DownLoadModel.DOWNLOAD_STATE_WAITING
                || data.mDownloadState == DownLoadModel.DOWNLOAD_STATE_COMPLETE
                ) {
            holder.mSelectIcon.setVisibility(View.GONE);
            switch (mTheme) {
			case SelectDownFragment.THEME_DARK:
			case SelectDownFragment.THEME_TRANSPARENT:
				holder.mNum.setTextColor(itemView.getContext().getResources().getColor(R.color.white));
				itemView.setBackgroundColor(Color.parseColor("#111111"));
				break;

			default:
				itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.ttk_bg));
				holder.mNum.setTextColor(itemView.getContext().getResources().getColor(R.color.text_deep_content));
				break;
			}
            itemView.setEnabled(false);
        }
        else {
            itemView.setEnabled(true);
            if (data.isSelected) {
                holder.mSelectIcon.setVisibility(View.VISIBLE);
                holder.mSelectIcon.setImageResource(R.drawable.ic_select_selected);
                switch (mTheme) {
    			case SelectDownFragment.THEME_DARK:
    			case SelectDownFragment.THEME_TRANSPARENT:
    				itemView.setBackgroundResource(R.drawable.select_down_dark_bg);
    				holder.mNum.setTextColor(itemView.getContext().getResources().getColor(R.color.home_tab_selected));
    				break;

    			default:
    				itemView.setBackgroundResource(R.drawable.down_select_item_light_selector);
    				holder.mNum.setTextColor(itemView.getContext().getResources().getColor(R.color.text_deep_content));
    				break;
    			}
            }
            else {
                holder.mSelectIcon.setVisibility(View.GONE);
                switch (mTheme) {
    			case SelectDownFragment.THEME_DARK:
    			case SelectDownFragment.THEME_TRANSPARENT:
    				itemView.setBackgroundColor(Color.parseColor("#4c4c4c"));
    				holder.mNum.setTextColor(itemView.getContext().getResources().getColor(R.color.white));
    				break;

    			default:
    				itemView.setBackgroundResource(R.drawable.down_select_item_light_selector);
    				holder.mNum.setTextColor(itemView.getContext().getResources().getColor(R.color.text_deep_content));
    				break;
    			}
            }
        }
    }
    private class ViewHolder {
        ImageView mSelectIcon;
        TextView mNum;
    }
}

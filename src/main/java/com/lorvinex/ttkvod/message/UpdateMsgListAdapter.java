/*
 * Binds update messages to rows showing a picture, video name, description and time, reading from
 * a list the activity owns and fills. Rows reuse their views through a holder kept as the view's
 * tag. Each row's play button carries its item as a tag and reports clicks to this adapter's
 * onClick. That onClick does nothing here, so a subclass overrides it to act on the tapped item.
 */
package com.lorvinex.ttkvod.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;

public class UpdateMsgListAdapter extends BaseAdapter implements View.OnClickListener {

    private BaseActivity cBaseActivity;
    private List<UpdateMsgList.IItem> cListData;
    private DisplayImageOptions cOptions;
    private ImageLoader cLoader;

    public UpdateMsgListAdapter(BaseActivity baseActivity, List<UpdateMsgList.IItem> listData) {
        cBaseActivity = baseActivity;
        cListData = listData;
        cLoader = ImageLoader.getInstance();
        cOptions = baseActivity.application.imageOption();
    }

    @Override
    public int getCount() {
        return cListData.size();
    }

    @Override
    public Object getItem(int position) {
        return cListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered, and its views are
            // looked up once into the holder.
            convertView = cBaseActivity.getLayoutView(R.layout.item_msg_update);
            viewHolder = new ViewHolder();
            viewHolder.cImgBtnPlay = (ImageView) convertView.findViewById(R.id.img_btn_play);
            viewHolder.cImgVideo = (ImageView) convertView.findViewById(R.id.img_video);
            viewHolder.cLabUpdateTime = (TextView) convertView.findViewById(R.id.label_update_time);
            viewHolder.cLabVideoName = (TextView) convertView.findViewById(R.id.label_video_name);
            viewHolder.cLabUpdateDesc = (TextView) convertView.findViewById(R.id.label_update_desc);
            viewHolder.cViwLine = convertView.findViewById(R.id.view_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UpdateMsgList.IItem itemData = cListData.get(position);
        // The separator line is hidden above the first row only. Both cases are set because
        // recycled rows keep the previous visibility.
        if (position == 0) {
            viewHolder.cViwLine.setVisibility(View.GONE);
        } else {
            viewHolder.cViwLine.setVisibility(View.VISIBLE);
        }
        // The tag is reset on every bind, so a recycled button always refers to the item now
        // shown.
        viewHolder.cImgBtnPlay.setTag(itemData);
        viewHolder.cImgBtnPlay.setOnClickListener(this);
        cLoader.displayImage(itemData.getPic(), viewHolder.cImgVideo, cOptions);
        // Every " 00:00" is removed from the formatted time, so a value ending in " 00:00" shows
        // without it.
        viewHolder.cLabUpdateTime.setText(ComputingTime.calculateTime(itemData.getTime()).replace(" 00:00", ""));
        viewHolder.cLabVideoName.setText(itemData.getName());
        viewHolder.cLabUpdateDesc.setText(itemData.getMark());
        return convertView;
    }

    /**
     * Does nothing unless overridden, as the activity's anonymous subclass does to start playback.
     */
    @Override
    public void onClick(View v) {

    }

    private class ViewHolder {
        private ImageView cImgBtnPlay, cImgVideo;
        private TextView cLabUpdateDesc, cLabUpdateTime, cLabVideoName;
        private View cViwLine;
    }
}

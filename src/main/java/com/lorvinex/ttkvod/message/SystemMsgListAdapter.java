/*
 * Binds system announcements to list rows, one row per item in the list it is given. The activity
 * owns and fills that list; the adapter only reads it, so notifyDataSetChanged must follow each
 * change. Rows reuse their views through a holder stored as the view's tag, and what a row shows
 * depends on the announcement type.
 */
package com.lorvinex.ttkvod.message;

import android.text.Html;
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

public class SystemMsgListAdapter extends BaseAdapter {

    private BaseActivity cBaseActivity;
    private List<SystemMsgList.IItem> cListData;
    private DisplayImageOptions cOptions;
    private ImageLoader cLoader;

    public SystemMsgListAdapter(BaseActivity baseActivity, List<SystemMsgList.IItem> listData) {
        cBaseActivity = baseActivity;
        cListData = listData;
        cLoader = ImageLoader.getInstance();
        // Image display options are taken from the application object of the given activity.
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
            // A new row is inflated only when no recycled view is offered. The holder keeps the
            // view lookups so later binds skip findViewById.
            convertView = cBaseActivity.getLayoutView(R.layout.item_msg_system);
            viewHolder = new ViewHolder();
            viewHolder.cImgPicture = (ImageView) convertView.findViewById(R.id.img_picture);
            viewHolder.cLabContent = (TextView) convertView.findViewById(R.id.label_content);
            viewHolder.cLabTitle = (TextView) convertView.findViewById(R.id.label_title);
            viewHolder.cLabUpdateTime = (TextView) convertView.findViewById(R.id.label_update_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SystemMsgList.IItem itemData = cListData.get(position);

        // Every occurrence of " 00:00" is removed from the formatted time, so a value ending in "
        // 00:00" shows without that part.
        viewHolder.cLabUpdateTime.setText(ComputingTime.calculateTime(itemData.getTime()).replace(" 00:00", ""));
        // 1: text, 2: web link, 3: movie, 4: topic
        switch (itemData.getType()) {
            // Text announcements render their body as HTML and hide the image. Every branch sets
            // the image visibility because a recycled row keeps whatever state its last item left.
            case 1: {
                viewHolder.cLabTitle.setText(itemData.getContent().getTitle());
                viewHolder.cLabContent.setText(Html.fromHtml(itemData.getContent().getText()));
                viewHolder.cImgPicture.setVisibility(View.GONE);
            }
            break;
            case 2: {
                viewHolder.cLabTitle.setText(itemData.getContent().getTitle());
                viewHolder.cImgPicture.setVisibility(View.VISIBLE);
                cLoader.displayImage(itemData.getContent().getImg(), viewHolder.cImgPicture, cOptions);
                viewHolder.cLabContent.setText(itemData.getContent().getDescription());
            }
            break;
            // Movie and topic announcements display the same way as links; only the tap action in
            // the activity differs.
            case 3:
            case 4: {
                viewHolder.cLabTitle.setText(itemData.getContent().getTitle());
                viewHolder.cImgPicture.setVisibility(View.VISIBLE);
                cLoader.displayImage(itemData.getContent().getImg(), viewHolder.cImgPicture, cOptions);
                viewHolder.cLabContent.setText(itemData.getContent().getDescription());
            }
            break;
            default: {
                // Unknown types get a fixed title meaning unknown announcement, plus blank
                // content, so no text from a recycled row remains.
                viewHolder.cLabTitle.setText("未知的公告");
                viewHolder.cImgPicture.setVisibility(View.GONE);
                viewHolder.cLabContent.setText("");
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView cImgPicture;
        private TextView cLabContent, cLabTitle, cLabUpdateTime;
    }
}

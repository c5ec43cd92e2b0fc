/*
 * List adapter that shows trailers as rows with a poster image, a title and a duration text. Rows
 * are inflated from item_recomm_news through the activity, and the image options are fetched once
 * from the application in the constructor. The adapter keeps the list it was given, so its count
 * and rows follow that list.
 */
package com.lorvinex.ttkvod.info;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.entity.TrailerInfo;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
    List<TrailerInfo> lists;
    BaseActivity baseActivity;
    DisplayImageOptions options;

    public NewsListAdapter(BaseActivity baseActivity, List<TrailerInfo> lists) {
        this.baseActivity = baseActivity;
        this.lists = lists;
        options = baseActivity.application.imageOption();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public TrailerInfo getItem(int i) {
        return lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = baseActivity.getLayoutView(R.layout.item_recomm_news);
            viewHolder = new ViewHolder();
            viewHolder.mvImage = (ImageView) view.findViewById(R.id.mvImage);
            viewHolder.newsTitle = (TextView) view.findViewById(R.id.newsTitle);
            viewHolder.playNumText = (TextView) view.findViewById(R.id.playNumText);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ImageLoader.getInstance().displayImage(lists.get(i).getPic(), viewHolder.mvImage, options);
        viewHolder.newsTitle.setText(lists.get(i).getTitle());
        viewHolder.playNumText.setText(lists.get(i).getDuration());
        return view;
    }

    /**
     * Caches the three child views of one row.
     */
    class ViewHolder {
        ImageView mvImage;
        TextView newsTitle;
        TextView playNumText;
    }
}

/*
 * Binds TrailerInfo entries to rows built from item_play_mv_layout, showing each title and loading
 * each picture through Universal Image Loader with the application's display options. Recycled
 * rows keep their views in a ViewHolder tag, so each bind only looks up the entry and refreshes
 * both views.
 */
package com.lorvinex.ttkvod.play.full;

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

public class PlayMvAdapter extends BaseAdapter {

    BaseActivity baseActivity;
    List<TrailerInfo> lists;
    ImageLoader imageLoader;
    DisplayImageOptions options;

    public PlayMvAdapter(BaseActivity baseActivity, List<TrailerInfo> lists) {
        this.baseActivity = baseActivity;
        // The list is held by reference, so PlayMvListFragment's in-place clear and addAll
        // followed by notifyDataSetChanged changes what the rows show.
        this.lists = lists;
        this.imageLoader = ImageLoader.getInstance();
        this.options = baseActivity.application.imageOption();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are addressed only by position; item clicks use the position, not this value or the
        // id.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View itemview, ViewGroup viewGroup) {
        ViewHolder holder;
        if (itemview == null) {
            itemview = baseActivity.getLayoutView(R.layout.item_play_mv_layout);
            holder = new ViewHolder();
            holder.mvImage = (ImageView) itemview.findViewById(R.id.mvImage);
            holder.mvName = (TextView) itemview.findViewById(R.id.mvName);
            itemview.setTag(holder);
        } else {
            // A recycled row reuses its holder; the image and title below are set on every bind,
            // so no earlier entry's content remains.
            holder = (ViewHolder) itemview.getTag();
        }
        TrailerInfo info = lists.get(i);
        imageLoader.displayImage(info.getPic(), holder.mvImage, options);
        holder.mvName.setText(info.getTitle());


        return itemview;
    }

    class ViewHolder {
        ImageView mvImage;
        TextView mvName;
    }
}

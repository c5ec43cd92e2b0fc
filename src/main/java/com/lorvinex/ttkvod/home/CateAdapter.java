/*
 * Shows home categories in a grid, with each cell holding an icon loaded through Universal Image
 * Loader and a title.
 */
package com.lorvinex.ttkvod.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.entity.HomeCate;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;

public class CateAdapter extends BaseAdapter {
    List<HomeCate> lists;
    BaseActivity baseActivity;
    ImageLoader imageLoader;
    DisplayImageOptions options;

    public CateAdapter(BaseActivity baseActivity, List<HomeCate> lists)
    {
        this.baseActivity=baseActivity;
        this.lists=lists;
        imageLoader=ImageLoader.getInstance();
        // Display options are taken from the application once and reused for every cell.
        options= baseActivity.application.imageOption();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public HomeCate getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new cell on every call and ignores convertView, so no view is reused; the
        // loader then fetches the icon URL into the new ImageView.
        convertView=baseActivity.getLayoutView(R.layout.item_cate_grid);

        ImageView cateImage=(ImageView) convertView.findViewById(R.id.cateImage);
        TextView cateText=(TextView) convertView.findViewById(R.id.cateText);

        imageLoader.displayImage(lists.get(position).getIcon(),cateImage,options);
        cateText.setText(lists.get(position).getTitle());
        return convertView;
    }
}

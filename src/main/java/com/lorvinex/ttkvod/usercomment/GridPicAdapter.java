/*
 * Shows the images attached to a comment as a grid, one ImagePath per cell. Each URL is loaded by
 * the shared ImageLoader using display options from the application object.
 */
package com.lorvinex.ttkvod.usercomment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;

/**
 * 评论中图片的列表
 */
public class GridPicAdapter extends BaseAdapter{
    BaseActivity baseActivity;
    List<ImagePath>lists;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    public GridPicAdapter(BaseActivity baseActivity,List<ImagePath>lists){
        this.baseActivity=baseActivity;
        this.lists=lists;
        imageLoader=ImageLoader.getInstance();
        options=baseActivity.application.imageOption();
    }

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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is ignored, so no row or holder is
        // recycled.
        View view= baseActivity.getLayoutView(R.layout.item_gird_pic);
        ImageView imageView= (ImageView)view.findViewById(R.id.imageView);
        ImagePath imagePath=lists.get(position);
        // Appending an empty string turns a null url into the text "null" before it is loaded.
        imageLoader.displayImage(imagePath.getUrl()+"",imageView,options);
        return view;
    }
}

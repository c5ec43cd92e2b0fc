/*
 * Feeds TrailerInfo items to a grid, recycling item views through the NewViewHolder stored in each
 * view's tag. The type from setType, 0 until set, is forwarded to every bound holder and then to
 * the player.
 */
package com.lorvinex.ttkvod.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.entity.TrailerInfo;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

    BaseActivity activity;
    List<TrailerInfo> lists;
    int height;
    int type;

    public void setType(int type) {
        this.type = type;
    }

    ImageLoader loader;
    DisplayImageOptions options;

    public NewsAdapter(BaseActivity activity, List<TrailerInfo> lists) {
        this.activity = activity;
        // The list is kept by reference, so a caller that changes it must call
        // notifyDataSetChanged, as NewListFragment does when switching batches.
        this.lists = lists;
        loader = ImageLoader.getInstance();
        options = activity.application.imageOption();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public TrailerInfo getItem(int i) {
        return lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        NewViewHolder newViewHolder;
        // A new view gets its holder from the constructor, which tags the view; a recycled view
        // yields that holder from its tag, so only views made here may be passed back in.
        if(convertView==null){
            convertView = activity.getLayoutView(R.layout.item_new_layout);
            newViewHolder = new NewViewHolder(activity,convertView);
        }
        else{
            newViewHolder = (NewViewHolder)convertView.getTag();
        }
        newViewHolder.setData(newViewHolder,lists.get(position),type);
        return convertView;
    }
}

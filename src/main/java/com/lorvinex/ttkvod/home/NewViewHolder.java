/*
 * Binds one trailer or news tile for NewsAdapter. The constructor looks up the views once, sizes
 * the image area to 16:9 for half the screen width, and stores itself as the item view's tag so
 * recycled views reuse it. setData then loads the picture, title and duration and routes a tap to
 * NewListFragment.goPlayNews.
 */
package com.lorvinex.ttkvod.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.entity.TrailerInfo;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.ttkvod.BaseActivity;

public class NewViewHolder extends RecyclerView.ViewHolder {
    BaseActivity baseActivity;
    View convertView;

    ImageLoader loader;
    DisplayImageOptions options;
    ImageView newsImage;
    TextView newsTitle;
    TextView timeText;
    int height;
    View newImageLayout;
    public NewViewHolder(BaseActivity baseActivity, View itemView) {
        super(itemView);
        this.baseActivity = baseActivity;
        this.convertView = itemView;
        loader = ImageLoader.getInstance();
        options = baseActivity.application.imageOption();
        newsImage = (ImageView)itemView.findViewById(R.id.newsImage);
        newsTitle = (TextView) itemView.findViewById(R.id.newsTitle);
        timeText = (TextView)itemView.findViewById(R.id.timeText);
        int width = (baseActivity.getScreenWidth() - BitmapCondense.DIPtoPX(baseActivity, 15))/2;
        // Integer division runs before the multiply. If the screen is 1080 px wide and 15 dp
        // converts to 45 px, width is 517, 517/16 is 32, and height is 288.
        height = width/16*9;
        newImageLayout = itemView.findViewById(R.id.newImageLayout);
        newImageLayout.getLayoutParams().height = height;
        convertView.setTag(this);
    }

    /**
     * The picture goes into holder.newsImage while the texts go into this holder's views;
     * NewsAdapter passes the same holder, so all three land on one tile. Each bind replaces the
     * click listener, so a recycled view plays its current item.
     */
    public void setData(NewViewHolder holder,final TrailerInfo newInfo,final int type){
        loader.displayImage(newInfo.getPic(),holder.newsImage, options);
        newsTitle.setText(newInfo.getTitle());
        timeText.setText(newInfo.getDuration());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewListFragment.goPlayNews(baseActivity,newInfo,type);
            }
        });
    }
}

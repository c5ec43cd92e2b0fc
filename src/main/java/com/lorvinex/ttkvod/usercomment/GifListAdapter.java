/*
 * Renders the animated-image grid cells and tracks which single cell is selected. The constructor
 * sizes cells from the screen width, and getView reuses holders, then sets each cell's size,
 * duration text and selection mark. Unselected cells load an image from a modified URL. The
 * selected cell loads the original URL, and once Universal Image Loader has the file in its disk
 * cache, the view's drawable is replaced with a GifDrawable built from that file. setSelectIndex
 * calls notifyDataSetChanged, so only the one cell whose position equals selectIndex gets the
 * animated drawable.
 */
package com.lorvinex.ttkvod.usercomment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.qpstv.app.R;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.tools.StringUtils;
import com.lorvinex.ttkvod.BaseActivity;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

/**
 * 动态图图列表
 */
public class GifListAdapter extends BaseAdapter {
    /**
     * The same list instance the activity fills; the adapter stores the reference and reads it on
     * each bind.
     */
    List<ImagePath> lists;
    BaseActivity baseActivity;
    DisplayImageOptions options;
    /**
     * -1 means no selection; any other value is a position in lists.
     */
    int selectIndex=-1;//选中的下标

    /**
     * Shared by all cells; with() lets it reuse a GifDrawable already on the view.
     */
    GifDrawableBuilder mGifDrawableBuilder;
    public GifListAdapter(List<ImagePath> lists, BaseActivity baseActivity){
        this.lists=lists;
        this.baseActivity=baseActivity;
        mGifDrawableBuilder=new GifDrawableBuilder();
        options=imageOption();
        // Cell width is half of what is left of the screen width after 15dp, converted to pixels,
        // is taken off.
        imageWidth=(baseActivity.getScreenWidth()- BitmapCondense.DIPtoPX(baseActivity,15))/2;
        // The integer division runs before the multiply, so a width of 530 gives 530/16=33, then
        // 33*9=297 rather than 298.
        height=imageWidth/16*9;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        notifyDataSetChanged();
    }

    public DisplayImageOptions imageOption(){
        DisplayImageOptions.Builder builder=new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.empty_image);
        builder.showImageOnFail(R.drawable.empty_image);
        builder.showImageOnLoading(R.drawable.empty_image);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        // EXACTLY scales the decoded image to the target view size; disk caching must stay on
        // because onLoadingComplete reads the GIF file from that cache.
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.considerExifParams(true);
        return builder.build();

    }
    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null; the activity reads the selected item straight from lists by index.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ImagePath gifPath = lists.get(position);
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; the holder is stored as its
            // tag so recycled rows skip the findViewById lookups.
            convertView = baseActivity.getLayoutView(R.layout.item_gif_list_layout);

            holder = new ViewHolder();
            holder.gifImageView = (GifImageView) convertView.findViewById(R.id.gifImageView);
            holder.gifLayout=convertView.findViewById(R.id.gifLayout);
            holder.selectImage=(ImageView)convertView.findViewById(R.id.selectImage);
            holder.durationText=(TextView)convertView.findViewById(R.id.durationText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The size is set on every bind because a recycled view may come from any position.
        holder.gifLayout.getLayoutParams().width=imageWidth;
        holder.gifLayout.getLayoutParams().height=height;

        // The duration in seconds shows as mm:ss, so 5 shows as 00:05.
        holder.durationText.setText(StringUtils.generateTime(gifPath.getDuration() * 1000L));
        // Only the selected position loads the original URL and turns it into an animated
        // drawable.
        if(selectIndex==position){
            holder.selectImage.setImageResource(R.drawable.gif_select_true);
            ImageLoader.getInstance().displayImage(gifPath.getUrl(), holder.gifImageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        // Rebuilt if null, although the constructor already creates it.
                        if(mGifDrawableBuilder==null){
                            mGifDrawableBuilder=new GifDrawableBuilder();
                        }
                        GifImageView gifView=(GifImageView)view;
                        // The loader yields only a Bitmap, so the GIF file is looked up in its
                        // disk cache; if it is not there, the still bitmap stays shown.
                        File gifFile= DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                        if(gifFile!=null) {
                            Drawable drawable=gifView.getDrawable();
                            // An existing GifDrawable on the view is handed over for reuse; any
                            // other drawable passes null, and a new one is built.
                            mGifDrawableBuilder.with((drawable instanceof  GifDrawable ? (GifDrawable)drawable : null));
                            mGifDrawableBuilder.from(gifFile);

                            gifView.setScaleType(ImageView.ScaleType.FIT_XY);
                            gifView.setImageDrawable(mGifDrawableBuilder.build());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            holder.selectImage.setImageResource(R.drawable.gif_select_false);
            // Unselected cells request the URL with a suffix built from 192 and 108 appended,
            // rather than the plain URL.
            String url=gifPath.getUrl()+"@"+192+"w_"+108+"h_1";
            ImageLoader.getInstance().displayImage(url, holder.gifImageView, options);
        }
        return convertView;
    }

    class ViewHolder{
        GifImageView gifImageView;
        View gifLayout;
        ImageView selectImage;
        TextView durationText;
    }
    int imageWidth;
    int height;
}

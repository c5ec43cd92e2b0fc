/*
 * Shows GIF thumbnails in a RecyclerView. Each cell is half of the screen width less 15 dp, at a
 * 16:9 height. A holder whose bound position equals its selectIndex loads the plain URL; once that
 * load finishes, it swaps in an animated GifDrawable decoded from Universal Image Loader's disk
 * cache file. Other cells load the URL with a size suffix as a still image. Item clicks pass the
 * bound position to an optional OnItemClickListner.
 */
package com.lorvinex.ttkvod.info;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.usercomment.ImagePath;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

/**
 * GifList列表
 */

public class GifListAdapter extends RecyclerView.Adapter<GifListAdapter.GifViewHolder> {

    /**
     * The list is stored by reference, and getItemCount and binding read it directly, so the
     * caller must notify the adapter after changing it.
     */
    List<ImagePath> lists;

    BaseActivity baseActivity;

    public GifListAdapter(BaseActivity baseActivity, List<ImagePath> lists) {
        this.baseActivity = baseActivity;
        this.lists = lists;
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = baseActivity.getLayoutView(R.layout.item_gif_list_layout);
        GifViewHolder viewHolder = new GifViewHolder(view);
        return viewHolder;
    }

    public interface OnItemClickListner {
        public void onItemClick(View view, int position);
    }

    public OnItemClickListner onItemClickListner;

    public void setOnItemClickListner(OnItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }

    @Override
    public void onBindViewHolder(final GifViewHolder holder, final int position) {
        // position is captured at bind time and passed to the listener unchanged.
        holder.setData(lists.get(position), position);
        //设置点击事件，回调已设置时通知
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, clicks are ignored.
                if (onItemClickListner != null) {
                    onItemClickListner.onItemClick(v, position);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    class GifViewHolder extends RecyclerView.ViewHolder {
        GifImageView gifImageView;
        View gifLayout;

        ImageView selectImage;
        TextView durationText;
        View spaceView;
        DisplayImageOptions options;

        GifDrawableBuilder mGifDrawableBuilder;

        public GifViewHolder(View itemView) {
            super(itemView);
            gifImageView = (GifImageView) itemView.findViewById(R.id.gifImageView);
            gifLayout = itemView.findViewById(R.id.gifLayout);
            selectImage = (ImageView) itemView.findViewById(R.id.selectImage);
            durationText = (TextView) itemView.findViewById(R.id.durationText);
            spaceView = itemView.findViewById(R.id.spaceView);
            // Each holder starts with the spacer shown and the selection icon hidden; setData
            // still sets the icon's image.
            spaceView.setVisibility(View.VISIBLE);
            selectImage.setVisibility(View.GONE);

            // One builder per holder, reused for each GifDrawable this holder makes.
            mGifDrawableBuilder = new GifDrawableBuilder();
            options = imageOption();

            // Cell width in pixels. For example, a 1080 screen with DIPtoPX giving 45 yields (1080
            // − 45) / 2 = 517 by integer division.
            imageWidth = (baseActivity.getScreenWidth() - BitmapCondense.DIPtoPX(baseActivity, 15)) / 2;

            // Divides before multiplying, in integers: 517 / 16 = 32, and 32 × 9 = 288, so the
            // height can fall a few pixels short of exact 16:9.
            height = imageWidth / 16 * 9;

        }

        //GIfImageView的内存的专门的异步加载图片options
        public DisplayImageOptions imageOption() {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

            // The same placeholder covers empty URIs, failures and loading.
            builder.showImageForEmptyUri(R.drawable.empty_image);
            builder.showImageOnFail(R.drawable.empty_image);
            builder.showImageOnLoading(R.drawable.empty_image);
            // The disk cache matters for the selected cell, because its GIF is rebuilt from the
            // cached file.
            builder.cacheOnDisk(true);
            builder.cacheInMemory(true);

            // Decoded bitmaps keep full colour and alpha, four bytes per pixel. On the selected
            // item, the bitmap is replaced by a GifDrawable from the cached file.
            builder.bitmapConfig(Bitmap.Config.ARGB_8888);
            // EXACTLY scales the decoded image down to the target size, and considerExifParams
            // applies the image's EXIF orientation.
            builder.imageScaleType(ImageScaleType.EXACTLY);
            builder.considerExifParams(true);
            return builder.build();
        }

        /**
         * Per holder and starting at 0, so any holder bound to position 0 takes the selected
         * branch.
         */
        int selectIndex = 0;
        int height;
        int imageWidth;

        public void setData(final ImagePath path, int position) {
            // Size is applied on every bind, because holders are recycled across positions.
            gifLayout.getLayoutParams().width = imageWidth;
            gifLayout.getLayoutParams().height = height;

            // A duration of 0 hides the label, though its text is still set below.
            if (path.getDuration() == 0) {
                durationText.setVisibility(View.GONE);
            } else {
                durationText.setVisibility(View.VISIBLE);
            }

            durationText.setText(path.getDuration() + "s");

            // Semi-transparent black behind the seconds label.
            durationText.setBackgroundColor(Color.parseColor("#90000000"));

            if (selectIndex == position) {
                selectImage.setImageResource(R.drawable.gif_select_true);
                ImageLoader.getInstance().displayImage(path.getUrl(), gifImageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(final String imageUri, final View view) {

                    }

                    @Override
                    public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                    }

                    @Override
                    public void onLoadingCancelled(final String imageUri, final View view) {

                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        try {
                            // The builder is recreated if it is null before being reused.
                            if (mGifDrawableBuilder == null) {
                                mGifDrawableBuilder = new GifDrawableBuilder();
                            }
                            final GifImageView gifImageView = (GifImageView) view;
                            // Null when the file is not in the disk cache; the bitmap already
                            // shown then stays.
                            final File cacheFile = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                            if (cacheFile != null) {
                                final Drawable drawable = gifImageView.getDrawable();
                                // An existing GifDrawable is handed to with() so the builder can
                                // reuse it for the new one.
                                final GifDrawable oldDrawable = drawable instanceof GifDrawable ? (GifDrawable) drawable : null;
                                mGifDrawableBuilder.with(oldDrawable);
                                mGifDrawableBuilder.from(cacheFile);
                                // FIT_XY stretches the animation to fill the 16:9 cell.
                                gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                gifImageView.setImageDrawable(mGifDrawableBuilder.build());
                            }
                        } catch (final Exception e) {
                            // A decode failure is printed and the still bitmap stays.
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                selectImage.setImageResource(R.drawable.gif_select_false);
                // Unselected cells load the URL with this suffix appended and show it as a still
                // image, with no GifDrawable swap.
                ImageLoader.getInstance().displayImage(path.getUrl() + "@192w_108h_1", gifImageView, options);
            }
        }
    }

}

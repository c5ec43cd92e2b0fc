/*
 * Pager adapter that shows each path or URI in the list as a full-page image, loaded through
 * Universal Image Loader with disk caching and a progress bar while it loads. Once the image
 * arrives and is found in the disk cache, PhotoViewAttacher adds pinch zoom, a tap finishes the
 * activity, and GIFs are decoded from the cached file into a GifDrawable that is recycled when the
 * page is destroyed. When operation is enabled, a long press offers a menu whose only entry copies
 * the cached file into the RootFile.getFavFiles() folder under a hashed name and asks the media
 * scanner to index it.
 */
package com.lorvinex.view.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.qpstv.app.R;
import com.lorvinex.file.RootFile;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.view.BottomMenu.ScreenMenu;
import com.lorvinex.view.BottomMenu.SelectAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryAdapter extends PagerAdapter {

    /**
     * May be null, in which case the pager has no pages.
     */
    private List<String> mPicPaths;
    private BaseActivity mActivity;

    private ImageLoader mLoader;
    private DisplayImageOptions mOptions;
    /**
     * Read when each image finishes loading, so changing it later does not affect pages already
     * loaded.
     */
    private boolean isCanOperate;

    public GalleryAdapter(BaseActivity activity, List<String> picPaths) {
        mPicPaths = picPaths;
        mActivity = activity;
        mLoader = ImageLoader.getInstance();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Disk caching matters here: after loading, the cached file is what GIF decoding, the
        // click handlers and saving look up.
        builder.cacheOnDisk(true).considerExifParams(true);
        mOptions = builder.build();
    }

    public void setCanOperate(boolean isCanOperate) {
        this.isCanOperate = isCanOperate;
    }

    @Override
    public int getCount() {
        return mPicPaths == null ? 0 : mPicPaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String picPath = mPicPaths.get(position);
        View view = makeImageViewItem(container.getContext(), picPath, container);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_picture);
        Drawable drawable = imageView.getDrawable();
        // Recycling releases the GIF's frames as soon as its page leaves the pager.
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).recycle();
        }
    }

    private View makeImageViewItem(Context context, String imageUri, ViewGroup container) {
        // Inflated without a parent; instantiateItem adds it with match-parent size.
        View view = View.inflate(context, R.layout.item_picture_pager, null);
        GifImageView picture = (GifImageView) view.findViewById(R.id.iv_picture);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        loadImage(imageUri, picture, progressBar);
        return view;
    }

    private void loadImage(String imageUri, GifImageView picture, ProgressBar progressBar) {
        // For an empty or null path nothing is requested, and the progress bar keeps its layout
        // state.
        if (!TextUtils.isEmpty(imageUri)) {
            String uri = imageUri;
            CustomImageLoadingListener listener = new CustomImageLoadingListener(picture, progressBar);
            if (uri.startsWith("/")) {
                uri = "file://" + uri;
            }
            // The same listener object receives both the load callbacks and the progress updates.
            mLoader.displayImage(uri, picture, mOptions, listener, listener);
        }
    }

    private class SimplePhotoViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mActivity.finish();
        }

    }

    private class SimplePhotoViewLongClickListener implements View.OnLongClickListener {

        public String mUri;

        public SimplePhotoViewLongClickListener(String uri) {
            mUri = uri;
        }

        @Override
        public boolean onLongClick(View v) {
            String mPicPath;
            mPicPath = mUri;
            // The cache is looked up again at press time; if the file is no longer there, the
            // press is consumed but no menu appears.
            File imageFile = DiskCacheUtils.findInCache(mPicPath, mLoader.getDiskCache());
            if (imageFile != null) {
                createMenu(imageFile.getAbsolutePath());
            }
            return true;
        }

    }

    private class CustomImageLoadingListener extends SimpleImageLoadingListener implements
            ImageLoadingProgressListener {
        private GifImageView mImageView;
        private ProgressBar mProgerssBar;
        private GifDrawableBuilder mGifDrawableBuilder;

        public CustomImageLoadingListener(GifImageView view, ProgressBar progressBar) {
            mImageView = view;
            mProgerssBar = progressBar;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
            mProgerssBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            mProgerssBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            super.onLoadingCancelled(imageUri, view);
            mProgerssBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            mProgerssBar.setVisibility(View.GONE);
            // Everything after this needs the cached file; if it is not found, the image stays as
            // the loader displayed it, with no tap, long press or zoom handling.
            File mImageFile = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance()
                    .getDiskCache());
            if (mImageFile != null) {
                mImageView.setOnClickListener(new SimplePhotoViewClickListener());
                if (isCanOperate) {
                    mImageView.setOnLongClickListener(new SimplePhotoViewLongClickListener(
                            imageUri));
                }
                // Non-GIFs use the decoded bitmap, while GIFs are rebuilt from the cached file so
                // they animate. A decode failure is only logged and leaves the loader's image in
                // place.
                if (!BitmapCondense.isGif(mImageFile.getAbsolutePath())) {
                    mImageView.setImageBitmap(loadedImage);
                } else {
                    // One builder is created lazily and reused for this listener's page.
                    if (mGifDrawableBuilder == null) {
                        mGifDrawableBuilder = new GifDrawableBuilder();
                    }
                    try {
                        GifDrawable gifDrawable = mGifDrawableBuilder.from(mImageFile).build();
                        mImageView.setImageDrawable(gifDrawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                FadeInBitmapDisplayer.animate(mImageView, 300);
                // The attacher takes over touch on the view, so its tap and long-press callbacks
                // re-fire the view's own click and long-click listeners set above; a long press
                // only reaches the save menu if isCanOperate was true at load time.
                PhotoViewAttacher attacher = new PhotoViewAttacher(mImageView);
                attacher.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        mImageView.performLongClick();
                        return true;
                    }
                });
                attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        mImageView.performClick();
                    }
                });
            }
        }

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {

        }
    }

    private void createMenu(final String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            mActivity.showMsg("保存路径无效");
        }
        ArrayList<String> family = new ArrayList<String>();
        family.add("保存到本地");
        ScreenMenu mMenu = new ScreenMenu(mActivity);
        mMenu.setAdapter(new SelectAdapter(mActivity, family, true));
        mMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        File oldPic = new File(imagePath);
                        // The target name is DIUPIN_IMG_ plus the MD5-based name of the cached
                        // file's name, then .gif if the file is a GIF and .jpg otherwise, inside
                        // RootFile.getFavFiles(); the same cached file always maps to the same
                        // target path.
                        String newPicPath = oldPic.getName();
                        newPicPath = rename(newPicPath);
                        String oldPaht = oldPic.getAbsolutePath();
                        String suffix = ".jpg";
                        if (BitmapCondense.isGif(imagePath)) {
                            suffix = ".gif";
                        }
                        newPicPath =  RootFile.getFavFiles().getPath()+ "/" + newPicPath + suffix;
                        savePicture(newPicPath, oldPaht);
                        break;
                    default:
                        break;
                }
            }
        });
        mMenu.create();
        mMenu.show();
    }

    private void savePicture(final String newPath, String oldPath) {
        // Copies off the UI thread on the shared thread pool rather than the serial default
        // executor. The params arrive as newPath then oldPath, in the order passed to
        // executeOnExecutor.
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                return BitmapCondense.copy(params[0], params[1]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // On success the new file is announced with ACTION_MEDIA_SCANNER_SCAN_FILE so
                // media apps can list it.
                if (result) {
                    mActivity.showMsg("已经保存到：" + newPath + "目录下！");
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File file = new File(newPath);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    mActivity.sendBroadcast(intent);
                } else {
                    mActivity.showMsg("保存图片出错");
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newPath, oldPath);
    }

    public String rename(String oldName) {
        // The name is a fixed prefix plus the generator's hash of oldName, so equal inputs give
        // equal names.
        return "DIUPIN_IMG_" + new Md5FileNameGenerator().generate(oldName);
    }

}

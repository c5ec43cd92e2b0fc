// Stand-in for ImageSelector's ISNav (com.yuyh.library.imgsel), written from its callers: init(ImageLoader) keeps
// the loader for thumbnails, toListActivity(source, config, requestCode) starts the stand-in picker
// (ui.ISListActivity, which needs a manifest entry) for a result. The picked paths come back in the result
// intent as an ArrayList<String> under EXTRA_RESULT ("result").
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISListActivity;

public class ISNav {

    public static final String EXTRA_RESULT = "result";

    private static ISNav instance;

    private ImageLoader imageLoader;

    public static synchronized ISNav getInstance() {
        if (instance == null) {
            instance = new ISNav();
        }
        return instance;
    }

    public void init(ImageLoader loader) {
        imageLoader = loader;
    }

    /** Shows a picture through the loader given to init; false when there is none. */
    public boolean displayImage(Context context, String path, ImageView imageView) {
        if (imageLoader == null) {
            return false;
        }
        imageLoader.displayImage(context, path, imageView);
        return true;
    }

    /** source: the Activity or (support or framework) Fragment that receives onActivityResult. */
    public void toListActivity(Object source, ISListConfig config, int requestCode) {
        if (source instanceof Activity) {
            Activity activity = (Activity) source;
            activity.startActivityForResult(ISListActivity.intent(activity, config), requestCode);
        } else if (source instanceof android.support.v4.app.Fragment) {
            android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) source;
            fragment.startActivityForResult(ISListActivity.intent(fragment.getActivity(), config), requestCode);
        } else if (source instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) source;
            fragment.startActivityForResult(ISListActivity.intent(fragment.getActivity(), config), requestCode);
        } else {
            throw new IllegalArgumentException("toListActivity needs an Activity or a Fragment, got " + source);
        }
    }
}

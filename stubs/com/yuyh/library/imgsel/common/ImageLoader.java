// Stand-in for ImageSelector's ImageLoader (com.yuyh.library.imgsel.common), written from its callers: the app
// hands one to ISNav.init, and the picker shows its thumbnails through it.
package com.yuyh.library.imgsel.common;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Context context, String path, ImageView imageView);
}

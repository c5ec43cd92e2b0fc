// Stand-in for GSYVideoPlayer's FileUtils (com.shuyu.gsyvideoplayer.utils), written from its callers: getPath()
// is the folder for GIF work files. The app empties it before each recording, so it is a folder of its own
// ("GSYVideo" on external storage), created when asked for.
package com.shuyu.gsyvideoplayer.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    private static final String DIR_NAME = "GSYVideo";

    public static String getPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}

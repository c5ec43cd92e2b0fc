// Stand-in for GSYVideoPlayer's GSYVideoShotSaveListener (com.shuyu.gsyvideoplayer.listener), written from its
// callers: the result of saving one frame of the video view to a file.
package com.shuyu.gsyvideoplayer.listener;

import java.io.File;

public interface GSYVideoShotSaveListener {

    void result(boolean success, File file);
}

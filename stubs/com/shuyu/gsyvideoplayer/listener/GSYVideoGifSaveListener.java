// Stand-in for GSYVideoPlayer's GSYVideoGifSaveListener (com.shuyu.gsyvideoplayer.listener), written from its
// callers: progress of a GIF being made from frames and its result file.
package com.shuyu.gsyvideoplayer.listener;

import java.io.File;

public interface GSYVideoGifSaveListener {

    void result(boolean success, File file);

    void process(int curPosition, int total);
}

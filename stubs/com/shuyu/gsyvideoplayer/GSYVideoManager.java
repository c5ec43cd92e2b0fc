// Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer), written from its callers: the
// process-wide manager on which the app only chooses the player kernel type (setVideoType). GSY's own
// player is not part of this stand-in, so the type is only kept here.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

public class GSYVideoManager {

    private static GSYVideoManager sInstance;

    private int mVideoType;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager();
        }
        return sInstance;
    }

    public void setVideoType(Context context, int type) {
        mVideoType = type;
    }
}

// Stand-in for GSYVideoPlayer's IGSYSurfaceListener (com.shuyu.gsyvideoplayer.render.view.listener), written
// from its callers: the Surface of a render view as it becomes available, changes size, is destroyed (return
// true to let the view release it) and gets a new frame.
package com.shuyu.gsyvideoplayer.render.view.listener;

import android.view.Surface;

public interface IGSYSurfaceListener {

    void onSurfaceAvailable(Surface surface);

    void onSurfaceSizeChanged(Surface surface, int width, int height);

    boolean onSurfaceDestroyed(Surface surface);

    void onSurfaceUpdated(Surface surface);
}

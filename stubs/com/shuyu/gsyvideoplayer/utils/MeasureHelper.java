// Stand-in for GSYVideoPlayer's MeasureHelper (com.shuyu.gsyvideoplayer.utils), written from its callers: measures
// a render view so the video keeps its aspect ratio (size and sample aspect ratio from
// MeasureFormVideoParamsListener, swapped for a rotation of 90/270) inside the space offered. While the video
// size is unknown (0), the view takes the space offered.
package com.shuyu.gsyvideoplayer.utils;

import android.view.View;

/**
 * Only the fit-inside-the-space aspect mode exists here; GSYVideoPlayer's own helper also applies
 * the display type chosen through GSYVideoType, such as full screen or a fixed 16:9 or 4:3 frame.
 */
public class MeasureHelper {

    public interface MeasureFormVideoParamsListener {
        int getCurrentVideoWidth();

        int getCurrentVideoHeight();

        int getVideoSarNum();

        int getVideoSarDen();
    }

    private final MeasureFormVideoParamsListener mParamsListener;
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    public MeasureHelper(MeasureFormVideoParamsListener listener) {
        mParamsListener = listener;
    }

    public void prepareMeasure(int widthMeasureSpec, int heightMeasureSpec, int rotate) {
        int videoWidth = mParamsListener != null ? mParamsListener.getCurrentVideoWidth() : 0;
        int videoHeight = mParamsListener != null ? mParamsListener.getCurrentVideoHeight() : 0;
        int sarNum = mParamsListener != null ? mParamsListener.getVideoSarNum() : 0;
        int sarDen = mParamsListener != null ? mParamsListener.getVideoSarDen() : 0;
        if (sarNum > 0 && sarDen > 0) {
            videoWidth = videoWidth * sarNum / sarDen;
        }
        if (rotate == 90 || rotate == 270) {
            int t = videoWidth;
            videoWidth = videoHeight;
            videoHeight = t;
        }
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            if (widthMode != View.MeasureSpec.UNSPECIFIED && heightMode != View.MeasureSpec.UNSPECIFIED) {
                // fit inside the offered box
                if ((long) videoWidth * heightSize < (long) widthSize * videoHeight) {
                    height = heightSize;
                    width = (int) ((long) heightSize * videoWidth / videoHeight);
                } else {
                    width = widthSize;
                    height = (int) ((long) widthSize * videoHeight / videoWidth);
                }
            } else if (widthMode != View.MeasureSpec.UNSPECIFIED) {
                width = widthSize;
                height = (int) ((long) widthSize * videoHeight / videoWidth);
            } else if (heightMode != View.MeasureSpec.UNSPECIFIED) {
                height = heightSize;
                width = (int) ((long) heightSize * videoWidth / videoHeight);
            } else {
                width = videoWidth;
                height = videoHeight;
            }
        }
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }
}

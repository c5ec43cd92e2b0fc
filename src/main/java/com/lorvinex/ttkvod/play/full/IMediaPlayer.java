/*
 * Defines the player contract used by this package: playback control, a source given as one path
 * or as a list of segments, output to a SurfaceHolder or Surface, and nested listener interfaces.
 * Every listener callback receives an IMediaPlayer, so callers never touch a back-end player type.
 * IjkMediaPlayer fills the contract over ijkplayer, and VMediaPlayer fills it with stubs.
 */
package com.lorvinex.ttkvod.play.full;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface IMediaPlayer {

    void start();

    void pause();

    /**
     * Set the volume for this player
     *
     * @param leftVolume  Left volume scalar
     * @param rightVolume Right volume scalar
     */
    void setVolume(float leftVolume, float rightVolume);

    boolean isPlaying();

    void seekTo(long msec);

    Bitmap getCurrentFrame();

    long getCurrentPosition();

    long getDuration();

    void prepareAsync();

    void setDataSource(String path) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * IjkMediaPlayer reads these segments and then plays one stream from the local socket server,
     * while VMediaPlayer ignores them.
     */
    void setDataSegments(String[] paths);

    void setDisplay(SurfaceHolder surfaceHolder);

    void setSurface(Surface surface);

    void setScreenOnWhilePlaying(boolean screenOn);

    void reset();

    void release();

    interface OnPreparedListener {

        void onPrepared(IMediaPlayer mp);
    }

    void setOnPreparedListener(OnPreparedListener onPreparedListener);

    interface OnVideoSizeChangedListener {

        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener);

    interface OnCompletionListener {

        void onCompletion(IMediaPlayer mp);
    }

    void setOnCompletionListener(OnCompletionListener onCompletionListener);

    interface OnErrorListener {

        /**
         * IjkMediaPlayer hands this result back to the ijkplayer library unchanged.
         */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    void setOnErrorListener(OnErrorListener onErrorListener);

    /**
     * 701, 702, 1 and 200 match the info and error codes of android.media.MediaPlayer with the
     * same names.
     */
    int MEDIA_INFO_BUFFERING_START = 701;

    int MEDIA_INFO_BUFFERING_END = 702;

    int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;

    interface OnInfoListener {

        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    void setOnInfoListener(OnInfoListener onInfoListener);

    interface OnBufferingUpdateListener {

        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener);

    interface OnSeekCompleteListener {

        void onSeekComplete(IMediaPlayer mp);
    }

    void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener);

    int MEDIA_ERROR_UNKNOWN = 1;

    int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

}

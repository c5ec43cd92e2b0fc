/*
 * Adapts android.media.MediaPlayer to IMediaPlayer. Control calls forward directly to one platform
 * player. Each listener setter wraps the IMediaPlayer callback in a platform listener that reports
 * this adapter, not the MediaPlayer, as the source. Only a single source path is supported:
 * setDataSegments throws and getCurrentFrame returns null. Calls must follow MediaPlayer's state
 * order: setDataSource, a display or surface, prepareAsync, then start after onPrepared fires,
 * with release last.
 */
package com.lorvinex.ttkvod.play.full;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public class AMediaPlayer implements IMediaPlayer{
    /**
     * Created once in the constructor and never replaced, so the adapter is unusable after
     * release().
     */
    private MediaPlayer cMediaPlayer;

    public AMediaPlayer(){
        cMediaPlayer = new MediaPlayer();
    }

    @Override
    public void start() {
        cMediaPlayer.start();
    }

    @Override
    public void pause() {
        cMediaPlayer.pause();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        cMediaPlayer.setVolume(leftVolume,rightVolume);
    }

    @Override
    public boolean isPlaying() {
        return cMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        // The platform call takes int milliseconds, so the position is narrowed. Values above
        // Integer.MAX_VALUE, about 24.8 days, do not survive the cast.
        cMediaPlayer.seekTo((int) msec);
    }

    @Override
    public Bitmap getCurrentFrame() {
        // Always null, so callers must handle a missing frame.
        return null;
    }

    @Override
    public long getCurrentPosition() {
        return cMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return cMediaPlayer.getDuration();
    }

    @Override
    public void prepareAsync() {
        // Returns at once. Readiness is reported through the listener set by
        // setOnPreparedListener, and start() belongs after that callback.
        cMediaPlayer.prepareAsync();
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Valid only in the idle state, that is, after construction or reset(). Platform
        // exceptions propagate to the caller unchanged.
        cMediaPlayer.setDataSource(path);
    }

    @Override
    public void setDataSegments(String[] paths) {
        // Any call throws, because only one path via setDataSource is accepted.
        throw new UnsupportedOperationException("不支持setDataSegments");
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        cMediaPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void setSurface(Surface surface) {
        cMediaPlayer.setSurface(surface);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        cMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void reset() {
        // Returns the player to idle so setDataSource can be called again on the same instance.
        cMediaPlayer.reset();
    }

    @Override
    public void release() {
        // Frees the native player. No other method may be called afterwards.
        cMediaPlayer.release();
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener onPreparedListener) {
        // A null argument clears the platform listener. Otherwise a new wrapper replaces any
        // earlier one. The other setters below follow the same pattern.
        if(onPreparedListener == null){
            cMediaPlayer.setOnPreparedListener(null);
        } else {
            cMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    onPreparedListener.onPrepared(AMediaPlayer.this);
                }
            });
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener onVideoSizeChangedListener) {
        if(onVideoSizeChangedListener == null){
            cMediaPlayer.setOnVideoSizeChangedListener(null);
        } else {
            cMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    onVideoSizeChangedListener.onVideoSizeChanged(AMediaPlayer.this,width,height);
                }
            });
        }
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener onCompletionListener) {
        if(onCompletionListener == null){
            cMediaPlayer.setOnCompletionListener(null);
        } else {
            cMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onCompletionListener.onCompletion(AMediaPlayer.this);
                }
            });
        }
    }

    @Override
    public void setOnErrorListener(final OnErrorListener onErrorListener) {
        if(onErrorListener == null){
            cMediaPlayer.setOnErrorListener(null);
        } else {
            cMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The boolean is handed back to MediaPlayer. Returning false lets the platform
                    // go on to call the completion listener.
                    return onErrorListener.onError(AMediaPlayer.this,what,extra);
                }
            });
        }
    }

    @Override
    public void setOnInfoListener(final OnInfoListener onInfoListener) {
        if(onInfoListener == null){
            cMediaPlayer.setOnInfoListener(null);
        } else {
            cMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // The boolean is passed back to MediaPlayer unchanged.
                    return onInfoListener.onInfo(AMediaPlayer.this,what,extra);
                }
            });
        }
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener onBufferingUpdateListener) {
        if(onBufferingUpdateListener == null){
            cMediaPlayer.setOnBufferingUpdateListener(null);
        } else {
            cMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // percent is the buffered share of the stream reported by the platform, from 0
                    // to 100.
                    onBufferingUpdateListener.onBufferingUpdate(AMediaPlayer.this,percent);
                }
            });
        }
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener onSeekCompleteListener) {
        if(onSeekCompleteListener == null){
            cMediaPlayer.setOnSeekCompleteListener(null);
        } else {
            cMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    onSeekCompleteListener.onSeekComplete(AMediaPlayer.this);
                }
            });
        }
    }
}

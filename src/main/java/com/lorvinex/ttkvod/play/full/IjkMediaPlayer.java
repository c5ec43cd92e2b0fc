/*
 * Adapts ijkplayer's player to IMediaPlayer. Most calls pass straight to cMediaPlayer, and each
 * listener setter wraps the caller's listener so that callbacks hand back this wrapper rather than
 * the library player. Segmented sources take a longer path: setDataSegments has a DurationReader
 * process the URL list, and afterReadDuration then points the player at an http URL on the local
 * SocketServer. Because that read can finish later, prepareAsync only records the request in
 * cWouldPrepare while segments are pending. afterReadDuration then performs the deferred prepare.
 */
package com.lorvinex.ttkvod.play.full;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.lorvinex.ttkvod.play.concat.DurationReader;
import com.lorvinex.ttkvod.play.server.SocketServer;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    private Context cContext;

    /**
     * Library player that does the actual decoding; it is package-visible, so other classes in
     * this package can reach it directly.
     */
    tv.danmaku.ijk.media.player.IjkMediaPlayer cMediaPlayer;

    /**
     * Created on the first setDataSegments call and kept for later calls, so earlier reads can be
     * found through getPath.
     */
    private DurationReader cDurationReader;
    /**
     * Set by setDataSegments and cleared by setDataSource, including the setDataSource inside
     * afterReadDuration; while it is true, prepareAsync leaves the library prepare to
     * afterReadDuration.
     */
    private boolean cMultiple;

    public IjkMediaPlayer(Context context) {
        this(context, true);
    }

    public IjkMediaPlayer(Context context, boolean hasAudio) {
        cContext = context;
        cMediaPlayer = new tv.danmaku.ijk.media.player.IjkMediaPlayer();
        // 关闭start-on-prepared
        cMediaPlayer.setOption(tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_FORMAT, "start-on-prepared", 0);
        cMediaPlayer.setOption(tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", 0);
        // Sent as the User-Agent on HTTP requests the library makes for the source.
        cMediaPlayer.setOption(tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user-agent", "ijkplayer");

        // Muting is applied once here, and a later setVolume call replaces it.
        if (!hasAudio) {
            cMediaPlayer.setVolume(0, 0);
        }
    }

    /**
     * Available only on this class, not through IMediaPlayer, so callers must hold this concrete
     * type.
     */
    public Bundle getMediaMeta() {
        return cMediaPlayer.getMediaMeta();
    }

    public void setOption(int category, String name, String value) {
        cMediaPlayer.setOption(category, name, value);
    }

    public void setOption(int category, String name, long value) {
        cMediaPlayer.setOption(category, name, value);
    }

    public void setSpeed(float speed) {
        cMediaPlayer.setSpeed(speed);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        cMediaPlayer.setVolume(leftVolume, rightVolume);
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
    public boolean isPlaying() {

        return cMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) {

        cMediaPlayer.seekTo(msec);
    }

    @Override
    public Bitmap getCurrentFrame() {

        // This back end provides no frame capture, so callers always get null.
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
        // Example: after setDataSegments starts a read, this sets the flag and returns, and the
        // later onComplete prepares. After setDataSource, cMultiple is false and the library
        // prepares at once. With no source set yet, the call also goes straight to the library.
        cWouldPrepare = true;
        if (!cMultiple) {
            cMediaPlayer.prepareAsync();
        }
    }

    @Override
    public void setDataSource(String path)
        throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {

        cMediaPlayer.setDataSource(path);

        cMultiple = false;
    }

    @Override
    public void setDataSegments(final String urls[]) {
        if (cDurationReader == null) {
            cDurationReader = new DurationReader(cContext, null);
        }
        cMultiple = true;
        // Only urls[0] is used as the lookup key; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        String url = urls[0];
        String path = cDurationReader.getPath(url);
        // A null path starts an asynchronous read of the whole list. Otherwise afterReadDuration
        // runs before this method returns, and if prepareAsync has not been called yet it only
        // sets the source, so the later prepareAsync prepares directly.
        if (path == null) {
            cDurationReader.setUrls(urls);
            cDurationReader.setOnCompleteListener(new DurationReader.OnReadCompleteListener() {

                @Override
                public void onComplete(String path, String name) {
                    // Only the name is used; the path argument is ignored.
                    afterReadDuration(name);
                }
            });
            cDurationReader.start();
        } else {
            String name = cDurationReader.getName(url);
            afterReadDuration(name);
        }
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

    /**
     * Set by prepareAsync and cleared by reset and release. A segment read that finishes after
     * a reset then sets the source but does not prepare; release stops a read still running.
     */
    private boolean cWouldPrepare;

    @Override
    public void reset() {
        cWouldPrepare = false;
        cMediaPlayer.reset();
    }

    @Override
    public void release() {
        cWouldPrepare = false;
        if (cDurationReader != null) cDurationReader.stop();
        cMediaPlayer.release();
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener onPreparedListener) {
        // A null listener clears the library's listener rather than installing a wrapper around
        // null; the other setters below follow the same rule.
        if (onPreparedListener == null) {
            cMediaPlayer.setOnPreparedListener(null);
        } else {
            cMediaPlayer.setOnPreparedListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            });
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener onVideoSizeChangedListener) {
        if (onVideoSizeChangedListener == null) {
            cMediaPlayer.setOnVideoSizeChangedListener(null);
        } else {
            cMediaPlayer.setOnVideoSizeChangedListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(tv.danmaku.ijk.media.player.IMediaPlayer mp,
                                               int width,
                                               int height,
                                               int sar_num,
                                               int sar_den) {
                    // The library's sar_num and sar_den arguments are dropped, and only width and
                    // height reach the caller.
                    onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, width, height);
                }
            });
        }
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener onCompletionListener) {
        if (onCompletionListener == null) {
            cMediaPlayer.setOnCompletionListener(null);
        } else {
            cMediaPlayer.setOnCompletionListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            });
        }
    }

    @Override
    public void setOnErrorListener(final OnErrorListener onErrorListener) {
        if (onErrorListener == null) {
            cMediaPlayer.setOnErrorListener(null);
        } else {

            cMediaPlayer.setOnErrorListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(tv.danmaku.ijk.media.player.IMediaPlayer mp, int what, int extra) {
                    return onErrorListener.onError(IjkMediaPlayer.this, what, extra);
                }
            });
        }
    }

    @Override
    public void setOnInfoListener(final OnInfoListener onInfoListener) {
        if (onInfoListener == null) {
            cMediaPlayer.setOnInfoListener(null);
        } else {

            cMediaPlayer.setOnInfoListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(tv.danmaku.ijk.media.player.IMediaPlayer mp, int what, int extra) {
                    return onInfoListener.onInfo(IjkMediaPlayer.this, what, extra);
                }
            });
        }
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener onBufferingUpdateListener) {
        if (onBufferingUpdateListener == null) {
            cMediaPlayer.setOnBufferingUpdateListener(null);
        } else {

            cMediaPlayer.setOnBufferingUpdateListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(tv.danmaku.ijk.media.player.IMediaPlayer mp, int percent) {
                    onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, percent);
                }
            });
        }
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener onSeekCompleteListener) {
        if (onSeekCompleteListener == null) {
            cMediaPlayer.setOnSeekCompleteListener(null);
        } else {
            cMediaPlayer.setOnSeekCompleteListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            });
        }
    }


    // Plays the merged segments through the local socket server
    private void afterReadDuration(String name) {
        try {
            // If the server is not running, nothing is set or prepared and no error is reported,
            // so the player stays without a source.
            if (SocketServer.running) {
                String url = "http://" + SocketServer.localAddr + ":" + SocketServer.localPort + "/" + name;
                setDataSource(url);
                // This prepares only if prepareAsync was requested and no reset or release has
                // happened since.
                if (cWouldPrepare) {
                    cMediaPlayer.prepareAsync();
                }

            }
        } catch (IOException e) {
            // An IOException from setDataSource is only printed, and the error listener is not
            // told.
            e.printStackTrace();
        }
    }

}

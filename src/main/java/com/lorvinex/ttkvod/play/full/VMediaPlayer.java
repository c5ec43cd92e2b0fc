/*
 * Implements IMediaPlayer with stubs. Queries report not playing, zero position and duration, and
 * a null frame. Sources and surfaces are ignored, and listeners are discarded, so nothing here
 * ever calls back, and a caller waiting for onPrepared gets no signal from this player.
 */
package com.lorvinex.ttkvod.play.full;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

// Deprecated no-op player; every method does nothing
@Deprecated
public class VMediaPlayer implements IMediaPlayer {

    /**
     * The context is ignored and no state is kept.
     */
    public VMediaPlayer(Context context) {
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void seekTo(long msec) {
    }

    @Override
    public Bitmap getCurrentFrame() {
        return null;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void prepareAsync() {
    }

    /**
     * It declares checked exceptions but never throws any.
     */
    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
    }

    /**
     * The paths are ignored, so no DurationReader or local stream is involved, unlike
     * IjkMediaPlayer.
     */
    @Override
    public void setDataSegments(String[] paths) {
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
    }

    /**
     * The listener is dropped without being stored, and the same holds for every setter below.
     */
    @Override
    public void setOnPreparedListener(final OnPreparedListener onPreparedListener) {
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener onVideoSizeChangedListener) {
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener onCompletionListener) {
    }

    @Override
    public void setOnErrorListener(final OnErrorListener onErrorListener) {
    }

    @Override
    public void setOnInfoListener(final OnInfoListener onInfoListener) {
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener onBufferingUpdateListener) {
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener onSeekCompleteListener) {
    }
}

/*
 * Contract for driving a player: toggling playback, seeking, and reading its timing state.
 */
package com.lorvinex.ttkvod.play;

public interface ControlBase {
    public void start();

    public void pause();

    public long getDuration();

    public long getCurrentPosition();

    public void seekTo(long pos);

    public boolean isPlaying();

}

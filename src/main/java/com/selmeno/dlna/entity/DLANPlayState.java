/*
 * Plain int codes 1, 2 and 3, compared as ints.
 */
package com.selmeno.dlna.entity;

/**
 * 投屏播放状态
 */
public class DLANPlayState {
    public static final int PLAY = 1;
    public static final int PAUSE = 2;
    public static final int STOP = 3;
}

/*
 * Action strings for the broadcasts sent when a renderer reports playing, paused, stopped or
 * transitioning.
 */
package com.selmeno.dlna;

/**
 * 投屏设备状态广播
 */
public class Intents {
    public static final String ACTION_PLAYING = "com.selmeno.dlna.action.playing";
    public static final String ACTION_PAUSED_PLAYBACK = "com.selmeno.dlna.action.paused_playback";
    public static final String ACTION_STOPPED = "com.selmeno.dlna.action.stopped";
    public static final String ACTION_TRANSITIONING = "com.selmeno.dlna.action.transitioning";
}

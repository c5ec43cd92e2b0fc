package com.lorvinex.ttkvod.play;

import android.content.Context;

import tv.danmaku.ijk.media.exo2.IjkExo2MediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The exo-path player that {@link Player} builds (PLAYER_EXO): the exo player (it does not start by
 * itself once prepared: the caller calls start()) with a playback speed.
 */
public class TTKExoPlayer extends IjkExo2MediaPlayer {

	public TTKExoPlayer(Context context) {
		super(context);
		// Keeps the pitch while the speed changes.
		mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
	}

	/**
	 * Playback speed (1 = normal). The pitch stays as it is (Player passes 1): the decoder keeps
	 * the pitch of the sound whatever the speed.
	 */
	public void setSpeed(float speed, float pitch) {
		mPlayer.setSpeed(speed);
	}
}

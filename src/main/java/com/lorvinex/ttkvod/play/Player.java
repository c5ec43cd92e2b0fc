/*
 * Wraps one media engine, an IjkMediaPlayer or a TTKExoPlayer picked by PLAYER_IJK or PLAYER_EXO,
 * behind the ControlBase calls. createMediaPlayer or reset builds the engine and stores the user
 * agent and headers, then setDataSource feeds it a URL and reports the URL actually used through
 * OnSourceCheckListener. For the exo type that URL is first resolved through redirects on
 * background threads. The prepared and preparing flags are set only by callers through the setters
 * and gate seeking and the duration. While no engine exists, most calls do nothing or return false
 * or zero.
 */
package com.lorvinex.ttkvod.play;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.lorvinex.file.RootFile;
import com.lorvinex.ttkvod.TTKApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 媒体播放器
 *
 */
public class Player implements ControlBase {

	/**
	 * Substituted only on the IJK path; for the exo type the userAgent field keeps exactly what
	 * the caller passed.
	 */
	public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Mobile Safari/537.36";

	public static final int PLAYER_IJK = 1;
	public static final int PLAYER_EXO = 2;


	/**
	 * Null until createMediaPlayer runs and again after release; an unknown player type leaves it
	 * unchanged.
	 */
	private AbstractMediaPlayer cMediaPlayer;


	private boolean cIsPreparing;
	private boolean cIsPrepared;
	private String userAgent;
	private String heander;
	private int playerType;

	/**
	 * Last requested speed, reapplied by reset so a rebuilt engine keeps it; 1 is the starting
	 * value.
	 */
	float cutSpeed = 1;

	/**
	 * No engine exists until createMediaPlayer is called.
	 */
	public Player(Context context) {
		
	}

	public void setPreparing(boolean value) {
		cIsPreparing = value;
	}

	public void setPrepared(boolean value) {
		cIsPrepared = value;
	}

	public void createMediaPlayer(String userAgent, final String headers, int player){

		playerType = player;
		this.userAgent = userAgent;
		this.heander = headers;
		if (player == PLAYER_IJK) {
			IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();

			initSetIjk(mediaPlayer, userAgent, headers);

			cMediaPlayer = mediaPlayer;
			System.out.println("Player initSetIjk");
		} else if (player == PLAYER_EXO) {
			initSetExo(userAgent, headers);
			System.out.println("Player initSetExo");
		}
	}

	private void initSetExo(String userAgent, String headers){
		// Built on the application context; the user agent and headers are applied later, in
		// setDataSource.
		cMediaPlayer = new TTKExoPlayer(TTKApplication.getInstance());
	}

	public void setSpeed(float speed) {
		cutSpeed = speed;
		// With no engine or another engine type the speed is only stored, for reset to apply
		// later.
		if (cMediaPlayer instanceof IjkMediaPlayer) {
			((IjkMediaPlayer) cMediaPlayer).setSpeed(speed);
		}else if (cMediaPlayer instanceof TTKExoPlayer) {
			((TTKExoPlayer) cMediaPlayer).setSpeed(speed,1f);
		}
	}

	private void initSetIjk(IjkMediaPlayer ijkMediaPlayer,  String userAgent , String headers){
		// 开启Log日志
		IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);

		// A value of 0 stops ijk from starting playback by itself after prepare, so start must be
		// called.
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
		// 不安全可以播放任何url
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", 0);
		// 重连
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);

		// Turns on ijk's soundtouch audio processing, which the speed change in setSpeed relies
		// on.
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"soundtouch",1 );
		if (TextUtils.isEmpty(userAgent)) {
			userAgent = USER_AGENT;
		}
		// Stores the defaulted value, so on the IJK path the field is never empty.
		this.userAgent = userAgent;
		this.heander = headers;
		System.out.println("headers = " + headers);
		System.out.println("userAgent = " + userAgent);
		if (!TextUtils.isEmpty(headers)) {
			// The header string is handed to ijk as is and is skipped when empty.
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "headers", headers);
		}
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user-agent",
				userAgent);
	}

	public IMediaPlayer getMediaPlayer() {
		return cMediaPlayer;
	}

	/**
	 * Rebuilds only an existing engine; on a fresh or released Player it just stores the
	 * arguments, so createMediaPlayer has to come first.
	 */
	public void reset(String userAgent, final String headers, int player) {
		playerType = player;
		this.userAgent = userAgent;
		this.heander = headers;
		if (cMediaPlayer != null) {
			cMediaPlayer.reset();
			if (player == PLAYER_IJK) {
				cMediaPlayer.release();
				cMediaPlayer = new IjkMediaPlayer();
				initSetIjk((IjkMediaPlayer) cMediaPlayer,userAgent ,headers);
			} else if (player == PLAYER_EXO) {
				cMediaPlayer.release();
				initSetExo(userAgent, headers);
			}
		}
		// Applies the stored speed to the new engine.
		setSpeed(cutSpeed);
		cIsPrepared = false;
		cIsPreparing = false;
	}


	public void release() {
		if (cMediaPlayer != null) {
			// Reset before release, and null afterwards, so every later call falls into the null
			// guards.
			cMediaPlayer.reset();
			cMediaPlayer.release();
			cMediaPlayer = null;
		}
		cIsPrepared = false;
		cIsPreparing = false;
	}

	public void releaseDisplay() {
		if (cMediaPlayer != null) {
			cMediaPlayer.setDisplay(null);

			cMediaPlayer.setSurface(null);
		}
	}

	public void releaseDisplayAndListener() {
		if (cMediaPlayer != null) {
			cMediaPlayer.setOnPreparedListener(null);
			cMediaPlayer.setOnVideoSizeChangedListener(null);
			cMediaPlayer.setOnBufferingUpdateListener(null);
			cMediaPlayer.setOnCompletionListener(null);
			cMediaPlayer.setOnInfoListener(null);
			cMediaPlayer.setOnSeekCompleteListener(null);

			releaseDisplay();
		}
	}

	public boolean setDisplay(SurfaceHolder surfaceHolder) {
		if (cMediaPlayer == null) {
			return false;
		}

		cMediaPlayer.setDisplay(surfaceHolder);

		return true;
	}

	public boolean setSurface(Surface surface) {
		if (cMediaPlayer == null) {
			return false;
		}

		cMediaPlayer.setSurface(surface);

		return true;
	}

	@Override
	public void start() {
		if (cMediaPlayer != null){
			mediaStart();
		}
	}

	private void mediaStart() {
		cMediaPlayer.start();
	}

	@Override
	public void pause() {
		if (cMediaPlayer != null) {
			cMediaPlayer.pause();
		}
	}

	@Override
	public void seekTo(long millisecond) {
		// Seeks are dropped until a caller has set the prepared flag.
		if (cMediaPlayer == null || !cIsPrepared) {
			return;
		}

		cMediaPlayer.seekTo(millisecond);
	}

	@Override
	public long getDuration() {
		if (cMediaPlayer == null || !cIsPrepared) {
			return 0;
		}

		return cMediaPlayer.getDuration();
	}

	@Override
	public long getCurrentPosition() {
		// Only a missing engine gives 0; the position is read from the engine even before the
		// prepared flag is set.
		if (cMediaPlayer == null) {
			return 0;
		}
		if (!cIsPrepared) {

		}

		return cMediaPlayer.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		if (cMediaPlayer == null) {
			return false;
		}

		return cMediaPlayer.isPlaying();
	}

	public boolean isNullMedia() {
		return cMediaPlayer == null;
	}

	public void setDataSource(final String path, final OnSourceCheckListener onSourceCheckListener) throws IOException{
		// With no engine it returns without calling the listener.
		if (isNullMedia()) return;
		if (playerType == PLAYER_EXO) {
			final Map<String, String> mHeaders = new HashMap<>();
			try {
				if ( userAgent != null) {
					System.out.println("userAgent = " + userAgent);
					// Builds a header map from the user agent alone: the text "user-agent:" plus
					// the agent is split on CRLF, and each piece at its first colon. An agent
					// "Foo/1.0" gives one entry, user-agent mapped to Foo/1.0. A piece without a
					// colon makes substring throw, and the map keeps the entries built so far.
					String[] arr = ("user-agent:"+userAgent).split("\r\n");
					if ( arr != null && arr.length > 0) {
						for (String str : arr) {
							String key = str.substring(0, str.indexOf(":"));
							String value = str.substring(str.indexOf(":")+1, str.length());
							mHeaders.put(key, value);
						}
					}
					System.out.println("userAgent mHeaders = " + mHeaders);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A local copy, so the callback sets the source on the engine that existed at call
			// time even if reset replaces cMediaPlayer meanwhile.
			final AbstractMediaPlayer mediaPlayer = cMediaPlayer;
			requestRealUrl(path, mHeaders, 0, new OnSourceCheckListener() {
				@Override
				public void onSourceSucc(String url) {
					try {
						System.out.println("cMediaPlayer = exo");
						// Runs on the request thread; if it throws, the error is only printed and
						// the caller's listener is not called.
						mediaPlayer.setDataSource(TTKApplication.getInstance(), Uri.parse(url),mHeaders);
						if (onSourceCheckListener != null) {
							onSourceCheckListener.onSourceSucc(url);
						}
					}catch (Exception e1){
						e1.printStackTrace();
					}
				}
			});
		}else{
			// The IJK path is synchronous: an IOException reaches the caller, and the listener
			// runs on the calling thread with the unchanged path.
			cMediaPlayer.setDataSource(path);
			if (onSourceCheckListener != null) {
				onSourceCheckListener.onSourceSucc(path);
			}
			System.out.println("cMediaPlayer = ijk");
		}
	}

	/**
	 * 查真实播放地址
	 *
	 */
	private void requestRealUrl(final String path,final Map<String, String> headMap, final int index, final OnSourceCheckListener onSourceCheckListener){
		// Index starts at 0 and grows by one per hop, so at most six requests go out, and a sixth
		// redirect target is handed over without being requested.
		if (index > 5){
			if (onSourceCheckListener != null) {
				onSourceCheckListener.onSourceSucc(path);
			}
			return;
		};
		// Each hop runs on a new thread, and the listener is called from that background thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(path);

					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					if (headMap != null) {
						for (String key : headMap.keySet()) {
							connection.setRequestProperty(key, String.valueOf(headMap.get(key)));
						}
					}
					// getResponseCode sends the request; HttpURLConnection follows same-protocol
					// redirects itself, so getURL gives the address after those hops and a 301 or
					// 302 seen here is one it did not follow, such as a switch between http and
					// https.
					Log.e("asd", "真实URL code = " + connection.getResponseCode());
					String s = connection.getURL().toString();
					String location = connection.getHeaderField("Location");
					Log.e("asd", "真实URL = " + s);
					Log.e("asd", "index = " + index );
					RootFile.wirteCacheFiles("parseLog3.txt", "真实URL code = " + connection.getResponseCode() + "  ----   真实URL = " + s + "  ----   ", false);
					connection.disconnect();
					if (connection.getResponseCode() == 301 || connection.getResponseCode() == 302) {
						// Location is resolved against the current URL, so a relative value such
						// as /next keeps the current host.
						requestRealUrl(new URL(connection.getURL(), location).toString(),null,index + 1,onSourceCheckListener);
					}else if (onSourceCheckListener != null) {
						// Any other answer goes on to the player, which reports an error itself.
						onSourceCheckListener.onSourceSucc(s);
					}
				}catch (Exception e){
					// Any failure, such as a malformed URL or a network error, falls back to this
					// hop's path so the player still receives a source.
					if (onSourceCheckListener != null) {
						onSourceCheckListener.onSourceSucc(path);
					}
				}
			}
		}).start();
	}

	public boolean isPrepared() {
		return cIsPrepared;
	}

	public boolean isPreparing() {
		return cIsPreparing;
	}

	/**
	 * Called once with the URL to play; on the exo path it runs on a background thread.
	 */
	public interface OnSourceCheckListener {
		void onSourceSucc(String realPath);
	}
}

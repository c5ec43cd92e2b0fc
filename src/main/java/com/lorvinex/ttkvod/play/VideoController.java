/*
 * Binds a video control overlay to a ControlBase player: it wires the pause button, seek bar and
 * back button, and turns touch gestures on the overlay into volume, brightness and seek actions.
 * Touches go through onTouch to a GestureDetector that calls back into this class; onScroll picks
 * a slide type from the first clear movement and then applies it. A horizontal slide moves the
 * seek bar, and onScrollSeek turns that position into a seek when the finger lifts. While playing,
 * a Handler loop refreshes the progress label about once per second and periodically adds to play
 * time; setControlBase must be called before play, pause or seek actions do anything.
 */
package com.lorvinex.ttkvod.play;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.tools.StringUtils;
import com.lorvinex.ttkvod.gold.PlayTimeUtil;

public class VideoController extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	// 上下侧滑时，横向偏移超过多少则不再调整
	private float c_slide_with;
	// 侧滑时，侧滑幅度多少时，可以调整一次音量
	private float c_slide_volume_level;
	// 侧滑时，侧滑幅度多少时，可以调整一次亮度
	private float c_slide_light_level;
	// 侧滑时，判断侧滑类型
	private float c_slide_start_min;

	/**
	 * Read only in setControlBase; maps seek bar progress to a time in the refresh loop and the
	 * drag label.
	 */
	private long cDuration;
	/**
	 * True after setPlayEnabled(false); it makes start and onScrollSeek do nothing, but pause
	 * still works.
	 */
	private boolean cDisPlay;
	private AudioManager cAudioManager;
	private ControlBase cControlBase;
	private Handler cHandler;
	private View cBase;
	private GestureDetector cGestureDetector;

	public ImageButton cPause;
	private View cBack;
	private TextView cCurrent;
	private TextView cAccount;
	private TextView cLoadTip;
	private SeekBar cSeekBar;
	private ProgressBar cLoadingBar;
	private Context context;
	/**
	 * Set while a horizontal slide drives the seek bar, so gesture-made progress changes still
	 * update the time label and the finger lift in onTouch triggers a seek.
	 */
	private boolean cSlideProgressTouch;
	/**
	 * Vertical travel accumulated since the last volume step; the remainder after a step carries
	 * into the next one.
	 */
	private float cSlideVolumeIncrease;
	private float cSlideLightIncrease;
	private OnPauseListener cOnPauseListener;
	private OnSeekEndListener cOnSeekEndListener;

	public int LIGHT_VALUE = 80;

	public static interface OnSeekEndListener {
		void onSeekEnd();
	}

	public static interface OnPauseListener {
		void onPlayPause();

		void onPlayStart();
	}

	private OnChangeLightListener cOnChangeLight;

	public static interface OnChangeLightListener {
		void onChangeLight(boolean light);
	}

	public void setOnSeekEndListener(OnSeekEndListener onSeekEndListener) {
		cOnSeekEndListener = onSeekEndListener;
	}

	public void setOnChangeLightListener(OnChangeLightListener onChangeLightListener) {
		cOnChangeLight = onChangeLightListener;
	}

	public void setOnPauseListener(OnPauseListener onPauseListener) {
		this.cOnPauseListener = onPauseListener;
	}

	/**
	 * Looks up the child views by id in the given overlay layout, hides the loading spinner and
	 * tip, converts slide thresholds to pixels and registers itself as the overlay's touch
	 * listener.
	 */
	public VideoController(View videoController) {
		cBase = videoController;
		context = cBase.getContext();

		cBack = videoController.findViewById(R.id.video_btn_back);
		cPause = (ImageButton) videoController.findViewById(R.id.video_btn_pause);

		// 当前点
		cCurrent = (TextView) videoController.findViewById(R.id.video_label_current);
		// 总时间
		cAccount = (TextView) videoController.findViewById(R.id.video_label_account);
		cLoadTip = (TextView) videoController.findViewById(R.id.video_load_title);
		cLoadTip.setText(R.string.video_loading);
		cLoadTip.setVisibility(View.GONE);
		cSeekBar = (SeekBar) videoController.findViewById(R.id.video_seekbar);
		cSeekBar.setProgress(0);
		cLoadingBar = (ProgressBar) videoController.findViewById(R.id.video_load_progress);
		cLoadingBar.setVisibility(View.GONE);

		// MyHandler binds to the looper of the thread running this constructor, and all its view
		// updates run there.
		cHandler = new MyHandler();
		cGestureDetector = new GestureDetector(context, this);

		// Slide thresholds are given in dp and converted to pixels for this screen; e.g. at
		// density 2.0, 50dp becomes 100px, 15dp 30px, 3dp 6px and 8dp 16px.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		c_slide_with = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm);
		c_slide_volume_level = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 15, dm);
		c_slide_light_level = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, dm);
		c_slide_start_min = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, dm);
		cAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		videoController.setOnTouchListener(this);

		initView();
	}

	public View getView() {
		return cBase;
	}

	public View getView(int id) {
		return cBase.findViewById(id);
	}

	public Context getContext() {
		return context;
	}

	private static final int HAND_SHOW_PROGRESS = 2;
	private static final int HAND_SHOW_SECOND_PROGRESS = 3;
	private static final int HAND_SHOW_PROGRESS_ALL = 4;
	private static final int HAND_REFRESH_PROGRESS = 5;
	private static final String MSG_POSITION = "msg_position";
	private static final String MSG_DURATION = "msg_duration";
	private static final String MSG_SECOND_PROGRESS = "msg_second_pro";

	int playTimeCount;// 刷新计数，每满10次累加一次播放时间

	/**
	 * The position, duration and secondary-progress cases read their values from the message
	 * Bundle under the MSG_ keys; the refresh case reschedules itself, forming the loop that start
	 * begins and pause stops with removeMessages.
	 */
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case HAND_SHOW_PROGRESS: {
				System.out.println("videoController HAND_SHOW_PROGRESS");
				long position = bundle.getLong(MSG_POSITION);
				long duration = bundle.getLong(MSG_DURATION);
				setProgress(position, duration);
			}
				break;
			case HAND_SHOW_SECOND_PROGRESS: {
				System.out
						.println("videoController HAND_SHOW_SECOND_PROGRESS");
				float second_progress = bundle.getFloat(MSG_SECOND_PROGRESS);
				setSecondaryProgress(second_progress);
			}
				break;
			case HAND_SHOW_PROGRESS_ALL: {
				System.out.println("videoController HAND_SHOW_PROGRESS_ALL");
				long position = bundle.getLong(MSG_POSITION);
				long duration = bundle.getLong(MSG_DURATION);
				float secondProgress = bundle.getFloat(MSG_SECOND_PROGRESS);
				setProgress(position, duration);
				setSecondaryProgress(secondProgress);
			}
				break;
			case HAND_REFRESH_PROGRESS: {
				if (cControlBase != null) {
					long currentPosition = cControlBase.getCurrentPosition();
					// With max equal to the duration (see setControlBase) progress equals the
					// position, e.g. 45300ms of a 600000ms video gives 45300.
					int progress = (int) (1.0f * currentPosition / cDuration * cSeekBar
							.getMax());
					cSeekBar.setProgress(progress);

					String time = StringUtils.generateTime(currentPosition);
					cCurrent.setText(time);

					// Waits until the next whole second of playback, e.g. at 45300ms the next
					// refresh comes in 700ms, so the label changes near each second boundary.
					long delayMillis = 1000 - currentPosition % 1000;
					sendEmptyMessageDelayed(HAND_REFRESH_PROGRESS,
							delayMillis);
					
					// addTime runs when the count reaches 10; the count then resets to 0 and is
					// incremented to 1, so later adds come every tenth refresh, roughly every ten
					// seconds.
					if(playTimeCount>=10){
						playTimeCount = 0;
						addTime();
					}
					playTimeCount++;
				}
			}
				break;
			}
		}

		private void setSecondaryProgress(float second_progress) {
			// second_progress is a fraction of the bar, e.g. 0.25 with max 600000 gives 150000.
			int second = (int) (cSeekBar.getMax() * second_progress);
			cSeekBar.setSecondaryProgress(second);
		}

		private void setProgress(long position, long duration) {
			// Uses double arithmetic so a large position cannot overflow; e.g. 30000 of 60000 with
			// max 60000 gives 30000.
			int progressValue = (int) (cSeekBar.getMax() * (position * 1.0 / duration));
			cSeekBar.setProgress(progressValue);
			if(cAccount!=null)
			cAccount.setText(StringUtils.generateTime(duration));
			if(cCurrent!=null)
			cCurrent.setText(StringUtils.generateTime(position));
		}

	}

	/**
	 * Toggles between play and pause from the player's current state; with no ControlBase set a
	 * click does nothing.
	 */
	private View.OnClickListener cOnPauseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (cControlBase != null) {
				if (cControlBase.isPlaying()) {
					pause();
				} else {
					start();
				}
			}
		}
	};

	private void initView() {
		cSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (cControlBase != null) {
					// fromUser is false when onScroll moves the bar with incrementProgressBy, so
					// cSlideProgressTouch lets gesture seeking update the label too.
					if (cSlideProgressTouch || fromUser) {
						updateSeekTime(seekBar, progress);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				VideoController.this.onStartTrackingTouch();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				VideoController.this.onScrollSeek();
			}

			private void updateSeekTime(SeekBar seekBar, int progress) {
				// Long arithmetic because cDuration is long; e.g. progress 30000 of max 60000 over
				// a 60000ms video shows 30000ms.
				long position = (progress * cDuration / seekBar.getMax());
				String time = StringUtils.generateTime(position);
				cCurrent.setText(time);
			}
		});
		cPause.setOnClickListener(cOnPauseClickListener);
	}

	/**
	 * Empty hook run when the user starts dragging the seek bar; subclasses can override it.
	 */
	protected void onStartTrackingTouch() {
	}

	/**
	 * When the duration fits in an int, one progress unit equals one millisecond; longer durations
	 * cap max at Integer.MAX_VALUE and leave progress unchanged. Passing null clears the player,
	 * so start, pause and seeking stop affecting playback.
	 */
	public void setControlBase(ControlBase controlBase) {
		this.cControlBase = controlBase;
		if (controlBase != null) {

			cDuration = controlBase.getDuration();
			long position = controlBase.getCurrentPosition();
			if (cDuration > Integer.MAX_VALUE) {
				cSeekBar.setMax(Integer.MAX_VALUE);
			} else {
				cSeekBar.setMax((int) cDuration);
				cSeekBar.setProgress((int) position);
			}

			String durationTime = StringUtils.generateTime(cDuration);
			cAccount.setText(durationTime);
		}
	}

	public View getBackButton() {
		return cBack;
	}

	public View getPauseButton() {
		return cPause;
	}

	public View getSeekBar() {
		return cSeekBar;
	}

	/**
	 * Restores the built-in play/pause toggle after a caller replaced the button's click listener
	 * through getPauseButton.
	 */
	public void resetPauseButtonClick() {
		cPause.setOnClickListener(cOnPauseClickListener);
	}

	public void setOnBackBtnClickListener(View.OnClickListener onClickListener) {
		if (cBack != null)
			cBack.setOnClickListener(onClickListener);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector runs first so onDown and onScroll have updated the slide state before the
		// lift is checked.
		boolean onTouchEvent = cGestureDetector.onTouchEvent(event);
		// On the lift ending a horizontal slide, the flag is cleared and the position reached on
		// the bar is applied by onScrollSeek.
		if (cSlideProgressTouch && event.getAction() == MotionEvent.ACTION_UP) {
			cSlideProgressTouch = false;
			if (cControlBase == null)
				return false;
			onScrollSeek();
		}
		return onTouchEvent;
	}

	/**
	 * A bar at its max calls the seek-end listener instead of seeking; otherwise playback restarts
	 * and jumps to progress * duration / max, e.g. 15000 of 60000 over a 60000ms video seeks to
	 * 15000ms.
	 */
	public void onScrollSeek() {
		if (cDisPlay || cControlBase == null) {
		} else {
			int seekBarProgress = cSeekBar.getProgress();
			int seekBarMax = cSeekBar.getMax();
			if (seekBarProgress == seekBarMax) {
				onSeekEnd();
			} else {
				long newposition = (seekBarProgress * cControlBase
						.getDuration() / seekBarMax);

				start();
				seekTo(newposition);
			}
		}
	}

	/**
	 * Float division gives 0 to 1; with max 0 it yields NaN or infinity rather than throwing.
	 */
	public float getSeekRatio() {
		int seekBarProgress = cSeekBar.getProgress();
		int seekBarMax = cSeekBar.getMax();
		return seekBarProgress * 1.0f / seekBarMax;
	}

	/**
	 * 当拖动进度至最末，执行此方法
	 */
	private void onSeekEnd() {
		if (cOnSeekEndListener != null) {
			cOnSeekEndListener.onSeekEnd();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Resets the slide state so each touch decides its type afresh; returning true makes
		// onTouch consume the down, so the overlay receives the rest of the gesture.
		c_slide_type = C_SLIDE_TYPE_NONE;
		cSlideProgressTouch = false;
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		boolean handled = false;
		if (cControlBase != null) {
			if (cControlBase.isPlaying()) {
				pause();
			} else {
				start();
			}
			handled = true;
		}
		return handled;
	}

	private int c_slide_type;
	protected final int C_SLIDE_TYPE_NONE = 0;
	protected final int C_SLIDE_TYPE_VOLUME = 1;
	protected final int C_SLIDE_TYPE_PROGRESS = 2;
	protected final int C_SLIDE_TYPE_LIGHT = 3;

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		float e1x = e1.getX();
		float e1y = e1.getY();
		float e2x = e2.getX();
		float e2y = e2.getY();
		// The view is split into thirds, e.g. width 1080 gives 360: vertical slides starting past
		// 720 adjust volume, before 360 brightness, and in the middle the type stays NONE so later
		// moves keep re-testing.
		int leftArea = cBase.getWidth() / 3;
		if (c_slide_type == C_SLIDE_TYPE_NONE) {
			// 判断滑动类型
			if (Math.abs(e2y - e1y) > c_slide_start_min
					|| Math.abs(e2x - e1x) > c_slide_start_min) {
				if (Math.abs(e2y - e1y) > Math.abs(e2x - e1x)) {
					// 上下
					if (e1.getX() > leftArea * 2) {
						// 视频上下右侧滑动，调节声音
						c_slide_type = C_SLIDE_TYPE_VOLUME;
					} else if (e1.getX() < leftArea) {
						// 视频上下左侧滑动，调节亮度
						c_slide_type = C_SLIDE_TYPE_LIGHT;
					}
				} else if (Math.abs(e2y - e1y) < Math.abs(e2x - e1x)) {
					// 左右
					c_slide_type = C_SLIDE_TYPE_PROGRESS;
				}
			}
		} else {
			if (c_slide_type == C_SLIDE_TYPE_VOLUME) {
				if (Math.abs(e2x - e1x) > c_slide_with) {
					return false;
				}
				// distanceY is the change since the previous scroll event, positive when moving
				// up; each 15dp of travel gives one step in that event's direction, e.g. 40px at a
				// 30px level gives one step with 10px carried.
				cSlideVolumeIncrease += Math.abs(distanceY);

				if (cSlideVolumeIncrease >= c_slide_volume_level) {
					if (distanceY > 0) {
						// 音量放大
						cAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
					} else {
						// 音量缩小
						cAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
					}
					cSlideVolumeIncrease -= c_slide_volume_level;
				}
			} else if (c_slide_type == C_SLIDE_TYPE_PROGRESS) {
				// Each move pauses playback and shifts the bar by 1000 units per pixel, about one
				// second per pixel when max equals the duration in ms; distanceX is negative when
				// moving right, hence the negation.
				cSlideProgressTouch = true;
				pause();
				cSeekBar.incrementProgressBy(Math
						.round((-distanceX * 1000)));
			} else if (c_slide_type == C_SLIDE_TYPE_LIGHT) {
				if (Math.abs(e2x - e1x) > c_slide_with) {
					return false;
				}
				cSlideLightIncrease += Math.abs(distanceY);

				// Each 3dp of vertical travel fires one brightness callback, with true when the
				// finger moves up.
				if (cSlideLightIncrease >= c_slide_light_level) {
					if (cOnChangeLight != null) {
						cOnChangeLight.onChangeLight(distanceY > 0);
					}
					cSlideLightIncrease -= c_slide_light_level;
				}
			}
		}

		return true;
	}

	protected boolean isSlideProgressTouch() {
		return cSlideProgressTouch;
	}

	protected int getSlideType() {
		return c_slide_type;
	}

	/**
	 * Records the play start time, starts the player, removes any pending refresh before sending a
	 * new one so a single loop runs, shows the pause icon and notifies the listener.
	 */
	public void start() {
		if (cDisPlay || cControlBase == null) {
		} else {
			PlayTimeUtil.setLastPlayTime();

			cControlBase.start();

			cHandler.removeMessages(HAND_REFRESH_PROGRESS);
			cHandler.sendEmptyMessage(HAND_REFRESH_PROGRESS);

			cPause.setImageResource(R.drawable.video_pause);
			if (cOnPauseListener != null) {
				cOnPauseListener.onPlayStart();
			}
		}
	}

	/*
	 * 添加时间统计
	 */
	public void addTime() {

		// Adds play time only while the player is playing; it is called from the refresh loop and
		// from pause.
		if (cControlBase != null && cControlBase.isPlaying()) {
			int time = PlayTimeUtil.addTime();
			if (time > 0) {
				
				cHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
					}
				}, 2000);
			}

		}
	}

	/**
	 * addTime runs before the player is paused because it checks isPlaying. With showPlay the play
	 * icon is shown, and the listener is not told during a horizontal seek slide, which pauses on
	 * every move.
	 */
	public void pause(boolean showPlay) {
		cHandler.removeMessages(HAND_REFRESH_PROGRESS);
		addTime();

		if (cControlBase != null) {
			cControlBase.pause();
			if (showPlay) {
				cPause.setImageResource(R.drawable.video_play);
				if (getSlideType() != C_SLIDE_TYPE_PROGRESS&&cOnPauseListener!=null) {
					cOnPauseListener.onPlayPause();
				}
			}
		}
	}

	public void pause() {
		pause(true);
	}

	/**
	 * Set by pauseStamp and cleared only by clearPauseStamp; within this class it is read only by
	 * isPauseStamp.
	 */
	private boolean cIsPauseStamp;

	public void pauseStamp() {
		cIsPauseStamp = true;
		pause();
	}

	public void clearPauseStamp() {
		cIsPauseStamp = false;
	}

	public boolean isPauseStamp() {
		return cIsPauseStamp;
	}

	/**
	 * Only called from onScrollSeek, after its null check on cControlBase.
	 */
	private void seekTo(long position) {
		cControlBase.seekTo(position);
	}

	public void showLoadingBar() {
		cLoadingBar.setVisibility(View.VISIBLE);
		cLoadTip.setVisibility(View.VISIBLE);
	}

	public void hideLoadingBar() {
		cLoadingBar.setVisibility(View.GONE);
		cLoadTip.setVisibility(View.GONE);
	}

	/**
	 * Checks the spinner only; the tip follows it because show and hide set both.
	 */
	public boolean isLoadingBarShowing() {
		return cLoadingBar.getVisibility() == View.VISIBLE;
	}

	public void setPlayEnabled(boolean enabled) {
		cDisPlay = !enabled;
	}

	public void setLoadTipText(String text) {
		cLoadTip.setText(text);
	}

	public void setLoadTipText(int resId) {
		cLoadTip.setText(resId);
	}

}

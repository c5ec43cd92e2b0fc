/*
 * A FrameLayout video view that plays through one static VideoPlayer shared by every instance, so
 * a single playback can pass between an embedded view and FullVideoActivity. Callers supply paths
 * (setVideoPathNoPrepare, or playImmediately to adopt what the shared player holds), and playStart
 * makes the SurfaceView visible. surfaceCreated then calls openVideo with the shared player's
 * target state, which either prepares asynchronously or resumes, pauses or redraws the existing
 * player. surfaceDestroyed writes the current state back into the shared player and holds it for
 * the next owner. The control overlay, progress label and buffering spinner are driven by messages
 * on mHandler.
 */
package com.lorvinex.ttkvod.play.full;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.broadcast.NetStateBroadcast;
import com.lorvinex.tools.CheckNetState;
import com.lorvinex.ttkvod.TTKApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class DiuVideoView2 extends FrameLayout {
	private static final String TAG = "Carter";
	/**
	 * Request code passed to startActivityForResult when opening FullVideoActivity; it is public
	 * so the host activity can match it in onActivityResult.
	 */
	public static final int REQUEST_FULL_CODE = 1144;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int CHECK_PROGRESS = 3;
	/**
	 * Scale of the seek bar: a position is mapped to 0..1000, so 30 s into a 120 s video gives
	 * 250.
	 */
	private static final int PROGRESS_MAX = 1000;
	private static final int RESET_CHECK_PROGRESS = 4;
	/**
	 * cPlayTo values. TO_FULL and FROM_LIST are both 1 but live in different fields, so they never
	 * get compared with each other.
	 */
	private static final int TO_NONE = 0;
	private static final int TO_FULL = 1;
	private static final int FROM_LIST = 1;
	private static final int FROM_EVAL = 2;
	private static final int FROM_FULL = 3;
	/**
	 * These states are also stored in the shared VideoPlayer as its target state, which the next
	 * surface reads back in surfaceCreated.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	/**
	 * Milliseconds before a control overlay shown with this timeout fades out.
	 */
	private static final int sDefaultTimeout = 3000;
	/**
	 * Static, so every instance and the full-screen activity drive the same player;
	 * getPlayingVideo exposes it.
	 */
	private static VideoPlayer cVideoPlayer = new VideoPlayer();

	private SizeLayout cVideoContainer;

	/**
	 * Holds a FROM_* value; completion, detach and surfaceDestroyed each branch on it.
	 */
	private int cPlayFrom;
	private int cPlayTo;
	private int cVideoWidth, cVideoHeight;

	/**
	 * Set by the replay button; the next openVideo that reaches the listener binding seeks to 2000
	 * ms and clears it.
	 */
	private boolean cReplay;
	/**
	 * Set when recoverPrevVideoView has already held the player, so surfaceDestroyed in
	 * full-screen mode skips a second hold; surfaceCreated clears it.
	 */
	private boolean cHoldFinish;

	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	private int mCurrentBufferPercentage;
	/**
	 * Duration in ms, read once the player is prepared or adopted; clear() sets it to -1, and the
	 * progress code only divides by it when it is above 0.
	 */
	private long cInternalDuration;
	private SurfaceView cSFView = null;
	private SurfaceHolder cSFHolder = null;
	/**
	 * With one entry openVideo calls setDataSource; with more it calls setDataSegments.
	 */
	private String[] cVideoPaths;

	private View cControlFrame;
	private SeekBar cVideoProgress;
	private ImageView cPlayStart, nextBtn;
	private View selectText;
	private TextView cLabCurrentTime, cLabDurationTime, cLabInform;
	private ProgressBar cLoadProgress;

	private View cFullScreen;
	private ImageView cCoverImage;

	private View cCompleteControl, cCompleteReplay, cCompleteShare;

	private String cCoverUrl;
	private boolean isFull = false;
	private VideoInfo cVideoInfo;
	/**
	 * Copied by setLists and sent as the "extraData" extra to FullVideoActivity.
	 */
	private ArrayList<Object> lists = new ArrayList<Object>();
	private DisplayImageOptions cOptions;
	private ImageLoader cImageLoader;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	/**
	 * While true, show() returns at once, so taps cannot bring up the overlay.
	 */
	private boolean cControlDisable;
	private boolean mShowing;
	/**
	 * True while the user drags the seek bar; setProgress and the SHOW_PROGRESS loop stop moving
	 * the bar meanwhile.
	 */
	private boolean mDragging;

	private OnControlVisibilityChange cOnControlVisibilityChange;
	private OnCompletionListener cOnCompletionListener;
	private OnChangeToSmall cOnChangeToSmall;
	private OnPlayStart cOnPlayStart;
	private OnShareVideo cOnShareVideo;

	/**
	 * Registered in surfaceCreated and unregistered in surfaceDestroyed, so it only reacts while
	 * this view has a live surface.
	 */
	private BroadcastReceiver cOnScreenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {// 开屏，同时锁屏的情况下，需要解锁也就是按home健后，才能在界面上恢复
				if (isInPlaybackState()) {
					KeyguardManager km = (KeyguardManager) context
							.getSystemService(Context.KEYGUARD_SERVICE);
					// While the keyguard still restricts input nothing happens here; recovery
					// waits for ACTION_USER_PRESENT.
					if (!km.inKeyguardRestrictedInputMode()) {
						recoverToPaused();
					}
				}
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				// Turning the screen off pauses the player and marks the state paused, but leaves
				// the controls and the shared target state as they are.
				if (isInPlaybackState()
						&& cVideoPlayer.getPlayer().isPlaying()) {
					cVideoPlayer.getPlayer().pause();
					mCurrentState = STATE_PAUSED;
				}
			} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

				// After unlock, a full-screen view fully recovers into the paused state; other
				// views only reset the button icon to "play".
				if (cPlayFrom == FROM_FULL) {
					recoverToPaused();
				} else {
					setPlayStarImage();
				}
			}
		}

		// Re-enables controls and shows them with timeout 0, so no fade is scheduled.
		// openVideo(STATE_PAUSED) then rebinds the listeners and redraws the current frame on the
		// surface.
		private void recoverToPaused() {
			cVideoPlayer.getPlayer().pause();
			cControlDisable = false;
			cHoldFinish = false;
			show(0);
			updatePausePlay();
			openVideo(STATE_PAUSED);
			if (cOnControlVisibilityChange != null) {
				cOnControlVisibilityChange.onControlShowed();
			}
		}
	};

	public DiuVideoView2(Context context) {
		super(context);
		initOneself(context);
	}

	public DiuVideoView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOneself(context);
	}

	public DiuVideoView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initOneself(context);
	}

	public void setFull(boolean isFull) {
		this.isFull = isFull;
	}

	public void setLists(List<? extends Object> lists) {
		this.lists.clear();
		if (lists != null) {
			this.lists.addAll(lists);
		}
	}

	public static VideoPlayer getPlayingVideo() {
		return cVideoPlayer;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public void setIsLoop(boolean isLoop) {
		cVideoPlayer.setIsLoop(isLoop);
	}

	public void setOnShareVideo(OnShareVideo onShareVideo) {
		this.cOnShareVideo = onShareVideo;
	}

	public void setOnPlayStart(OnPlayStart onPlayStart) {
		this.cOnPlayStart = onPlayStart;
	}

	public void setVideoInfo(VideoInfo videoInfo) {
		this.cVideoInfo = videoInfo;
	}

	public void setCoverLoader(ImageLoader imageLoader,
			DisplayImageOptions options, String coverUrl) {
		cImageLoader = imageLoader;
		cOptions = options;
		cCoverUrl = coverUrl;
	}

	public void setOnControlVisibilityChange(
			OnControlVisibilityChange onControlVisibilityChange) {
		cOnControlVisibilityChange = onControlVisibilityChange;
	}

	public void setOnCompletionListener(
			OnCompletionListener onCompletionListener) {
		cOnCompletionListener = onCompletionListener;
	}

	public void setOnChangeToSmall(OnChangeToSmall onChangeToSmall) {
		cOnChangeToSmall = onChangeToSmall;
	}

	private void notifyPlayStart() {
		if (cOnPlayStart != null) {
			cOnPlayStart.onStart(cInternalDuration, cVideoInfo);
		}
	}

	/**
	 * onStart runs first, so the network listener is registered before inflation. Surface,
	 * overlay, cover and spinner all start hidden, and controls end disabled until the player is
	 * prepared.
	 */
	private void initOneself(Context context) {
		onStart();
		inflate(context, R.layout.diu_video_view2, this);
		selectText = findViewById(R.id.selectText);
		// selectText and nextBtn may be missing from the layout, so they are null-checked here.
		if (selectText != null)
			selectText.setOnClickListener(cOnClickListener);
		nextBtn = (ImageView) findViewById(R.id.video_btn_next);
		if (nextBtn != null)
			nextBtn.setOnClickListener(cOnClickListener);
		cVideoContainer = (SizeLayout) findViewById(R.id.video_container);
		// A resize of the container re-runs updateVideoSurfaceSize.
		cVideoContainer.setOnSizeChangedListener(cOnContainerSizeChangedListener);

		cSFView = (SurfaceView) findViewById(R.id.video_surface_view);
		cSFView.getHolder().setFormat(PixelFormat.RGBA_8888);
		cSFView.getHolder().addCallback(mSHCallback);
		// The surface stays GONE until playStart or playImmediately shows it, and showing it is
		// what creates the surface and starts opening the video.
		cSFView.setVisibility(View.GONE);

		cControlFrame = findViewById(R.id.video_control_frame);
		cControlFrame.setVisibility(View.GONE);

		cVideoProgress = (SeekBar) findViewById(R.id.video_progress);
		cVideoProgress.setMax(PROGRESS_MAX);
		cVideoProgress.setOnSeekBarChangeListener(cOnSeekBarChangeListener);
		cVideoProgress.setPadding(0, 0, 0, 0);

		cPlayStart = (ImageView) findViewById(R.id.video_play_start);
		cPlayStart.setOnClickListener(cOnClickListener);

		cLabCurrentTime = (TextView) findViewById(R.id.video_play_current_time);
		cLabDurationTime = (TextView) findViewById(R.id.video_play_duration_time);
		cLabInform = (TextView) findViewById(R.id.video_play_inform);
		cLabInform.setText(R.string.vitamio_init_prompt);
		cLabInform.setVisibility(View.GONE);

		cCompleteReplay = findViewById(R.id.video_layout_replay);
		cCompleteShare = findViewById(R.id.video_layout_share);
		cCompleteControl = findViewById(R.id.video_complete_control);
		cCompleteControl.setVisibility(View.GONE);

		cLoadProgress = (ProgressBar) findViewById(R.id.video_load_progress);
		cLoadProgress.setVisibility(View.GONE);

		cFullScreen = findViewById(R.id.video_full_screen);
		cFullScreen.setOnClickListener(cOnClickListener);

		cCoverImage = (ImageView) findViewById(R.id.video_cover_image);
		cCoverImage.setVisibility(View.GONE);
		cCoverImage.setOnClickListener(cOnClickListener);

		findViewById(R.id.video_layout_replay).setOnClickListener(
				cOnClickListener);
		findViewById(R.id.video_layout_share).setOnClickListener(
				cOnClickListener);

		mFormatBuilder = new StringBuilder();
		// The Formatter appends into mFormatBuilder, which stringForTime empties before each use;
		// this shared buffer assumes calls come from the UI thread.
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		cLabCurrentTime.setText(stringForTime(0));
		cLabDurationTime.setText(stringForTime(0));

		cPlayTo = TO_NONE;
		cGestureDetector = new GestureDetector(context, cOnGestureListener);
		controlDisable(true);
	}

	/**
	 * Fits the surface inside this view while keeping the video's aspect ratio, comparing ratios
	 * by cross-multiplication instead of floats. Example: view 1080x600 and video 1920x1080 give
	 * 600*1920=1,152,000 against 1080*1080=1,166,400; the width-limited test fails, so height=600
	 * and width=600*1920/1080=1066.
	 */
	private void updateVideoSurfaceSize() {
		int width = cVideoWidth;
		int height = cVideoHeight;
		// Nothing is known until the player reports a video size.
		if (width == 0 || height == 0)
			return;

		cVideoPlayer.setVideoSize(width, height);
		if (cSFHolder != null)
			cSFHolder.setFixedSize(width, height);

		int cw = this.getWidth();
		int ch = this.getHeight();
		// Returns while this view has not been laid out yet, leaving only the fixed buffer size
		// set.
		if (cw == 0 || ch == 0)
			return;

		// The cast relies on the surface's parent in the layout being a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cSFView
				.getLayoutParams();
		if (ch * width == cw * height) {
			params.width = cw;
			params.height = ch;
		} else if (cw * height < ch * width) {
			params.width = cw;
			params.height = cw * height / width;
		} else {
			params.height = ch;
			params.width = ch * width / height;
		}
		cSFView.setLayoutParams(params);
	}

	Handler handler = new Handler();

	/**
	 * Records the size and defers the layout update by 200 ms on the main handler; the sizes are
	 * read when the runnable runs.
	 */
	private IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
			cVideoWidth = width;
			cVideoHeight = height;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateVideoSurfaceSize();
				}
			}, 200);
		}
	};

	private SizeLayout.OnSizeChangedListener cOnContainerSizeChangedListener = new SizeLayout.OnSizeChangedListener() {
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateVideoSurfaceSize();
				}
			}, 200);
		}
	};

	/**
	 * Dispatches on the requested state: PREPARING creates and prepares a player, PREPARED and
	 * PLAYING start it, and PAUSED pauses it and redraws a frame. These three branches then fall
	 * through to rebind every player listener to this view and attach the surface.
	 * PLAYBACK_COMPLETED from a list shows the end panel and returns; any other value returns
	 * without doing anything.
	 */
	private void openVideo(int targetState) {
		// Quietly returns without a surface; surfaceCreated calls this again once the holder
		// exists.
		if (cVideoPaths == null || cSFHolder == null
				|| cVideoPaths.length == 0)
			return;

		try {
			if (targetState == STATE_PREPARING) {
				int initState = cVideoPlayer.checkInitState(getContext());
				if (initState == VideoPlayer.INIT_FAIL)
					return;
				else if (initState == VideoPlayer.INIT_UNDONE) {// 初始化VITAMIO
					// The player library initialises asynchronously; onInitFinish re-enters
					// openVideo(STATE_PREPARING), and the return below skips the listener binding
					// until then.
					cVideoPlayer.executeInit(getContext(),
							new OnInitFinishListener() {
								@Override
								public void onInitStart() {
									cLabInform
											.setText(R.string.vitamio_init_prompt);
									cLabInform.setVisibility(View.VISIBLE);
								}

								@Override
								public void onInitFail() {
									cLabInform
											.setText(R.string.vitamio_init_fail);
									cLabInform.setVisibility(View.VISIBLE);
								}

								@Override
								public void onInitFinish() {
									cLabInform.setVisibility(View.GONE);
									openVideo(STATE_PREPARING);
								}
							});

					return;
				} else if (initState == VideoPlayer.INIT_SUCCESS) {
					// A new IjkMediaPlayer is created only when the shared player has none.
					if (cVideoPlayer.isPlayerNull()) {
						cVideoPlayer.changeTo(new IjkMediaPlayer(getContext()));
					}
				}
				IMediaPlayer mediaPlayer = cVideoPlayer.getPlayer();
				mediaPlayer.setOnPreparedListener(mPreparedListener);
				if (cVideoPaths.length == 1)
					mediaPlayer.setDataSource(cVideoPaths[0]);
				else
					mediaPlayer.setDataSegments(cVideoPaths);
				// Preparation finishes in mPreparedListener, which starts playback.
				mediaPlayer.prepareAsync();
				cLoadProgress.setVisibility(View.VISIBLE);
				mCurrentState = STATE_PREPARING;
				mTargetState = STATE_PREPARING;
			} else if (targetState == STATE_PREPARED) {
				controlDisable(false);
				start();
			} else if (targetState == STATE_PLAYING) {
				mCurrentState = STATE_PLAYING;
				mTargetState = STATE_PLAYING;
				controlDisable(false);
				start();
			} else if (targetState == STATE_PAUSED) {
				mCurrentState = STATE_PAUSED;
				mTargetState = STATE_PAUSED;
				controlDisable(false);
				pause();
				// isCreating is true only inside surfaceCreated, so the frame is redrawn only when
				// a new surface takes over. If no frame bitmap is available, seeking to the
				// current position is used to redraw the frame instead.
				if (cSFHolder.isCreating()) {
					Bitmap bitmap = cVideoPlayer.getPlayer().getCurrentFrame();
					if (bitmap == null) {
						IMediaPlayer mediaPlayer = cVideoPlayer.getPlayer();
						mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
					} else {
						Canvas canvas = cSFHolder.lockCanvas();
						if (canvas != null) {
							canvas.drawBitmap(bitmap, 0, 0, null);
							cSFHolder.unlockCanvasAndPost(canvas);
						}
					}
				}
			} else {
				// Only a completed video from a list gets the end panel; storing PREPARED as the
				// shared target makes the next surface start the already prepared player.
				if (targetState == STATE_PLAYBACK_COMPLETED && cPlayFrom == FROM_LIST) {
					mCurrentState = STATE_PLAYBACK_COMPLETED;
					mTargetState = STATE_PREPARED;
					cVideoPlayer.setTargetState(mTargetState);
					cSFView.setVisibility(GONE);
					cCoverImage.setOnClickListener(null);
					cCoverImage.setVisibility(VISIBLE);
					cCompleteControl.setVisibility(VISIBLE);
					controlDisable(true);
				}
				return;
			}

			// Listeners are rebound on every opening path so that callbacks from the shared player
			// reach this view rather than its previous owner.
			IMediaPlayer mediaPlayer = cVideoPlayer.getPlayer();

			mediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mediaPlayer.setOnCompletionListener(mCompletionListener);
			mediaPlayer.setOnErrorListener(mErrorListener);
			mediaPlayer.setOnInfoListener(mInfoListener);
			mediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mCurrentBufferPercentage = 0;

			mediaPlayer.setDisplay(cSFHolder);
			mediaPlayer.setScreenOnWhilePlaying(true);

			if (cReplay) {
				// Replay resumes at 2000 ms, the same offset mCompletionListener uses for looping.
				mediaPlayer.seekTo(2000);
				cReplay = false;
			}
		} catch (IOException ex) {
			// Both failures move to STATE_ERROR and reuse mErrorListener to show the message.
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			mErrorListener.onError(cVideoPlayer.getPlayer(),
					MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (IllegalArgumentException ex) {
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			mErrorListener.onError(cVideoPlayer.getPlayer(),
					MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
	}

	/**
	 * The player is started only in a playback state; the target is recorded as PLAYING either
	 * way.
	 */
	private void start() {
		if (isInPlaybackState()) {
			cVideoPlayer.getPlayer().start();
			mCurrentState = STATE_PLAYING;
			setPlayPauseImage();
		}
		mTargetState = STATE_PLAYING;
	}

	/**
	 * Removing FADE_OUT and calling show(-1) keeps the overlay up with no timeout while paused.
	 */
	public void pause() {
		if (isInPlaybackState()) {
			cVideoPlayer.getPlayer().pause();
			mHandler.removeMessages(FADE_OUT);
			mCurrentState = STATE_PAUSED;
			setPlayStarImage();
			show(-1);
		}
		mTargetState = STATE_PAUSED;
	}

	/**
	 * True for every state except IDLE and ERROR, as long as the shared player exists.
	 */
	private boolean isInPlaybackState() {
		return (cVideoPlayer.isPlayerNotNull()
				&& mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE);
	}

	private void hide() {
		if (mShowing) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.removeMessages(SHOW_PROGRESS);
			cControlFrame.setVisibility(View.GONE);
			mShowing = false;
			if (cOnControlVisibilityChange != null) {
				cOnControlVisibilityChange.onControlHided();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		// Last position sampled by CHECK_PROGRESS; 0 means no sample is held.
		private long cBufferPos;

		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			case SHOW_PROGRESS:
				pos = setProgress();
				if (!mDragging && mShowing && cVideoPlayer.isPlayerNotNull()
						&& cVideoPlayer.getPlayer().isPlaying()) {
					// Reschedules on the next whole second: at 12,340 ms the delay is 1000-340=660
					// ms, so the label ticks at 13,000.
					msg = obtainMessage(SHOW_PROGRESS);
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			// Stall check every 1.5 s while playing. The first tick stores the position. If a
			// later tick finds it unchanged and the spinner hidden, the spinner is shown; if the
			// position moved while the spinner is visible, the spinner is hidden. Each switch
			// resets the sample to 0.
			case CHECK_PROGRESS:
				if (cVideoPlayer.isPlayerNull()
						|| mCurrentState != STATE_PLAYING) {
					break;
				}
				long position = cVideoPlayer.getPlayer().getCurrentPosition();
				if (cBufferPos == 0) {
					cBufferPos = position;
				} else if (position > cBufferPos) {
					if (cLoadProgress.getVisibility() == View.VISIBLE) {
						cLoadProgress.setVisibility(View.GONE);
						cBufferPos = 0;
					} else {
						cBufferPos = position;
					}
				} else if (position == cBufferPos) {
					if (cLoadProgress.getVisibility() == View.GONE) {
						cLoadProgress.setVisibility(View.VISIBLE);
						cBufferPos = 0;
					}
				}
				sendEmptyMessageDelayed(CHECK_PROGRESS, 1500);
				break;
			// Sent when buffering ends, so the next stall check starts from a fresh sample.
			case RESET_CHECK_PROGRESS:
				cBufferPos = 0;
				break;
			}
		}
	};

	/**
	 * A timeout above 0 schedules a fade-out; 0 or -1 leaves the overlay up until hide() is called
	 * or a later positive timeout replaces it.
	 */
	private void show(int timeout) {
		if (cControlDisable)
			return;

		if (!mShowing) {
			setProgress();
			cControlFrame.setVisibility(View.VISIBLE);
			mShowing = true;
			if (cOnControlVisibilityChange != null) {
				cOnControlVisibilityChange.onControlShowed();
			}
		}
		// Starts the SHOW_PROGRESS loop, which keeps rescheduling itself while the overlay shows
		// and the player plays.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);

		if (timeout > 0) {
			mHandler.removeMessages(FADE_OUT);
			Message msg = mHandler.obtainMessage(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}
	}

	/**
	 * Returns the position in ms, or 0 when there is no player or the user is dragging. Example:
	 * 45,000 ms of 180,000 ms sets the bar to 1000*45000/180000=250.
	 */
	private long setProgress() {
		if (cVideoPlayer.isPlayerNull() || mDragging) {
			return 0;
		}

		long position = cVideoPlayer.getPlayer().getCurrentPosition();

		if (cVideoProgress != null) {
			if (cInternalDuration > 0) {
				long pos = PROGRESS_MAX * position / cInternalDuration;
				cVideoProgress.setProgress((int) pos);
			}
		}

		updatePlayTime(position);
		return position;
	}

	private void updatePlayTime(long currentTimeMs) {
		String currentTimeText = stringForTime(currentTimeMs);
		cLabCurrentTime.setText(currentTimeText);
	}

	/**
	 * 3,725,000 ms gives 3725 s and "1:02:05"; 65,000 ms has no hours and gives "01:05".
	 */
	private String stringForTime(long timeMs) {
		long totalSeconds = timeMs / 1000;

		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : mFormatter.format("%02d:%02d", minutes,
				seconds).toString();
	}

	private void updatePausePlay() {
		if (cVideoPlayer.isPlayerNull())
			return;

		if (cVideoPlayer.getPlayer().isPlaying()) {
			setPlayPauseImage();
		} else {
			setPlayStarImage();
		}
	}

	/**
	 * The full-screen and embedded layouts use different play and pause drawables, chosen by
	 * isFull.
	 */
	private void setPlayStarImage() {
		if (isFull) {
			cPlayStart.setImageResource(R.drawable.video_play_button);
		} else {
			cPlayStart.setImageResource(R.drawable.video_play_start);
		}
	};

	private void setPlayPauseImage() {
		if (isFull) {
			cPlayStart.setImageResource(R.drawable.video_pause_button);
		} else {
			cPlayStart.setImageResource(R.drawable.video_play_pause);
		}
	}

	/**
	 * While dragging only the time label follows the thumb; the seek happens once, on release.
	 * Each callback does nothing when the network is unavailable.
	 */
	private SeekBar.OnSeekBarChangeListener cOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromuser) {
			if (cVideoPlayer.isPlayerNull())
				return;
			if (!CheckNetState.isNetworkAvailable(getContext()))
				return;

			// Progress 500 of a 240,000 ms video gives 120,000 ms, shown as "02:00".
			long newposition = (cInternalDuration * progress) / PROGRESS_MAX;
			updatePlayTime(newposition);
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			if (!CheckNetState.isNetworkAvailable(getContext()))
				return;

			// A one-hour timeout keeps the overlay up for the length of the drag.
			show(60 * 60 * 1000);
			mDragging = true;

			mHandler.removeMessages(SHOW_PROGRESS);
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			if (!CheckNetState.isNetworkAvailable(getContext()))
				return;

			mDragging = false;
			long newposition = (cInternalDuration * bar.getProgress())
					/ PROGRESS_MAX;
			if (cVideoPlayer.isPlayerNotNull())
				cVideoPlayer.getPlayer().seekTo((int) newposition);
			setProgress();

			updatePausePlay();
			// After the seek the overlay returns to the normal 3 s fade and the progress loop
			// restarts.
			show(sDefaultTimeout);
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	};

	/**
	 * Sets the flag that show() checks and reports the change to cOnControlVisibilityChange on
	 * every call.
	 */
	private void controlDisable(boolean disable) {
		cControlDisable = disable;
		if (cOnControlVisibilityChange != null) {
			if (disable)
				cOnControlVisibilityChange.onControlShowed();
			else
				cOnControlVisibilityChange.onControlHided();
		}
	}

	private GestureDetector cGestureDetector;

	/**
	 * Only a single tap does anything: it toggles the overlay, with the default fade when showing
	 * it.
	 */
	private GestureDetector.OnGestureListener cOnGestureListener = new GestureDetector.OnGestureListener() {
		public boolean onDown(MotionEvent e) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			if (mShowing)
				hide();
			else
				show(sDefaultTimeout);
			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}
	};

	private View.OnClickListener cOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_play_start:
				// The button only toggles between PLAYING and PAUSED; taps during preparation,
				// completion or error are ignored.
				if (mCurrentState == STATE_PLAYING) {
					pause();
				} else if (mCurrentState == STATE_PAUSED) {
					start();
					show(sDefaultTimeout);
				}
				break;
			case R.id.video_btn_next:
				if (onSelectListener != null)
					onSelectListener.onNext();
				break;
			case R.id.selectText:
				if (onSelectListener != null)
					onSelectListener.onSelectShow();
				break;
			case R.id.video_cover_image:
				playStart();
				break;
			case R.id.video_full_screen:
				if (cVideoPaths != null && !cVideoPlayer.isPlayerNull()) {
					// Inside full screen the button asks the host to shrink back instead of
					// opening another activity.
					if (cPlayFrom == FROM_FULL) {
						if (cOnChangeToSmall != null)
							cOnChangeToSmall.changeToSmall();
						return;
					}
					// TO_FULL tells surfaceDestroyed to keep the player and its buffer percent for
					// the full-screen view instead of simply pausing.
					cPlayTo = TO_FULL;
					Intent intent = new Intent(getContext(),
							FullVideoActivity.class);
					intent.putExtra("extraData", lists);
					// startActivityForResult needs an Activity context; otherwise the activity is
					// started without a result.
					if (getContext() instanceof Activity) {
						Log.e("getContext", "startActivityForResult");
						((Activity) getContext()).startActivityForResult(intent,
								REQUEST_FULL_CODE);
					} else {
						getContext().startActivity(intent);
						Log.e("getContext", "startActivity");
					}
				}
				break;
			case R.id.video_layout_replay:
				// Sets the shared target to PLAYING and reveals the surface; the new surface's
				// surfaceCreated then calls openVideo(STATE_PLAYING), which starts the player and
				// applies the cReplay seek.
				cVideoPlayer.setTargetState(STATE_PLAYING);
				cReplay = true;
				cCompleteControl.setVisibility(View.GONE);
				cCoverImage.setVisibility(View.GONE);
				cSFView.setVisibility(View.VISIBLE);
				break;
			case R.id.video_layout_share:
				if (cOnShareVideo != null)
					cOnShareVideo.onShare(cVideoInfo);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		updatePausePlay();
		show(sDefaultTimeout);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		cGestureDetector.onTouchEvent(event);
		// Returning true keeps the whole touch stream flowing to the gesture detector.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The shared player is destroyed only if it still plays this view's paths; if another view
		// has taken it over, it is only paused.
		if ((cPlayFrom == FROM_LIST || cPlayFrom == FROM_FULL) && isInPlaybackState()) {
			if (cVideoPlayer.getPlayer().isPlaying()) {
				cVideoPlayer.getPlayer().pause();
			}
			if (cVideoPlayer.isCurrentVideoPath(cVideoPaths)) {
				cVideoPlayer.destroyPlayer();
				cVideoPlayer.clearOnShouldStopListener(cOnShouldStop);
				cVideoPlayer.setIsLoop(false);
			}
		}
	}

	/**
	 * When the shared player signals this view to stop, restore() returns it to the cover image.
	 */
	private VideoPlayer.OnShouldStopListener cOnShouldStop = new VideoPlayer.OnShouldStopListener() {
		@Override
		public void onShouldStop() {
			restore();
		}
	};

	private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			switch (what) {
			// Buffering start shows the spinner and begins the stall checks 1.5 s later; buffering
			// end hides it, cancels the checks and clears the sample.
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				cLoadProgress.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(CHECK_PROGRESS, 1500);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				cLoadProgress.setVisibility(View.GONE);
				mHandler.removeMessages(CHECK_PROGRESS);
				mHandler.sendEmptyMessage(RESET_CHECK_PROGRESS);
				break;
			default:
				return false;
			}
			return true;
		}
	};

	private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
		// The percent is kept for handing over in surfaceDestroyed and mapped onto the bar: 40%
		// gives 1000*40/100=400.
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			mCurrentBufferPercentage = percent;
			cVideoProgress.setSecondaryProgress(cVideoProgress.getMax()
					* percent / 100);
		}
	};

	private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;

			// Progressive-playback errors get the system text. Otherwise an available network
			// gives the generic error, and an unavailable one leaves net_un_connect, whose exact
			// text onConnecting checks before retrying.
			int messageId = R.string.net_un_connect;
			if (framework_err == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
				messageId = android.R.string.VideoView_error_text_invalid_progressive_playback;
			} else if (CheckNetState.isNetworkAvailable(getContext())) {
				messageId = android.R.string.VideoView_error_text_unknown;
			}
			cLabInform.setText(messageId);
			cLabInform.setVisibility(View.VISIBLE);
			cLoadProgress.setVisibility(View.GONE);
			return true;
		}
	};

	/**
	 * With looping the player seeks to 2000 ms and starts again. Otherwise the surface is hidden
	 * and the cover stops reacting to clicks; outside full screen the end panel shows. Controls
	 * are disabled and the external listener is told.
	 */
	private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (cVideoPlayer.isLoop()) {
				mp.seekTo(2000);
				start();
			} else {
				cSFView.setVisibility(View.GONE);
				cCoverImage.setOnClickListener(null);
				if (cPlayFrom != FROM_FULL) {// 不在全屏
					if (cCoverUrl != null) {
						cCoverImage.setVisibility(View.VISIBLE);
					}
					cCompleteControl.setVisibility(View.VISIBLE);
				}
				controlDisable(true);
				if (cOnCompletionListener != null) {
					cOnCompletionListener.onCompletion();
				}
			}
		}
	};

	/**
	 * Takes music-stream audio focus, records the duration, enables controls, starts playback and
	 * then reports the duration and video info to cOnPlayStart.
	 */
	private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			AudioManager audioManager = (AudioManager) getContext()
					.getSystemService(Context.AUDIO_SERVICE);
			audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);

			mCurrentState = STATE_PREPARED;
			cLabInform.setVisibility(View.GONE);
			cLoadProgress.setVisibility(View.GONE);
			cInternalDuration = mp.getDuration();
			cLabDurationTime.setText(stringForTime(cInternalDuration));
			controlDisable(false);
			start();
			notifyPlayStart();
		}
	};

	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
		}

		// In full screen the buffer percent saved by the previous view is restored first. After
		// that the receiver is registered and the video is opened at the target state stored in
		// the shared player.
		public void surfaceCreated(SurfaceHolder holder) {
			if (cPlayFrom == FROM_FULL && isInPlaybackState()) {
				mBufferingUpdateListener.onBufferingUpdate(
						cVideoPlayer.getPlayer(),
						cVideoPlayer.getBufferPercent());
			}

			cPlayTo = TO_NONE;
			cHoldFinish = false;
			cSFHolder = holder;
			holder.setKeepScreenOn(true);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			getContext().registerReceiver(cOnScreenOffReceiver, filter);
			openVideo(cVideoPlayer.getTargetState());
		}

		// Nulling the holder makes openVideo return early until a new surface exists. In a
		// playback state the current state is saved as the shared target and the player is held;
		// going to full screen also saves the buffer percent, and a plain teardown pauses first.
		public void surfaceDestroyed(SurfaceHolder holder) {
			getContext().unregisterReceiver(cOnScreenOffReceiver);
			cSFHolder = null;
			if (!isInPlaybackState()) {
				return;
			}

			if (cPlayTo == TO_FULL) {
				cVideoPlayer.setBufferPercent(mCurrentBufferPercentage);
				cVideoPlayer.setTargetState(mCurrentState);
				hold();
			} else if (cPlayFrom == FROM_FULL) {
				cVideoPlayer.setTargetState(mCurrentState);
				// Skipped when recoverPrevVideoView has already held the player.
				if (!cHoldFinish) {
					hold();
				}
			} else if (cPlayTo == TO_NONE) {
				cVideoPlayer.setTargetState(mCurrentState);
				cVideoPlayer.getPlayer().pause();
				if (mCurrentState == STATE_PLAYBACK_COMPLETED) {
					hold();
				} else if (mCurrentState != STATE_IDLE) {
					hold();
				}
			}
		}
	};

	/**
	 * Each enum value maps to one player implementation; the shared player is replaced for every
	 * instance.
	 */
	public void setMediaPlayer(MP mp) {
		switch (mp) {
		case Android:
			setMediaPlayer(new AMediaPlayer());
			break;
		case Vitamio:
			setMediaPlayer(new VMediaPlayer(getContext()));
			break;
		case Ijk:
			setMediaPlayer(new IjkMediaPlayer(getContext()));
			break;
		}
	}

	public void setMediaPlayer(IMediaPlayer mediaPlayer) {
		cVideoPlayer.changeTo(mediaPlayer);
	}

	/**
	 * Needs paths, otherwise it shows an invalid-address message. It copies paths, cover and info
	 * into the shared player so a full-screen view can adopt them through playImmediately. It also
	 * sets the target to PREPARING, so showing the surface leads to openVideo(STATE_PREPARING).
	 */
	public void playStart() {
		if (cVideoPaths == null) {
			cLabInform.setText("播放地址无效");
			cLabInform.setVisibility(View.VISIBLE);
		} else {
			cVideoPlayer.setTargetState(STATE_PREPARING);
			cPlayFrom = FROM_FULL;
			if (cPlayFrom == FROM_LIST || cPlayFrom == FROM_FULL) {
				if (cVideoPlayer.changeOnShouldStopListener(cOnShouldStop)) {
				}
				cVideoPlayer.setVideoPath(cVideoPaths);
				cVideoPlayer.setCoverLoader(cImageLoader, cOptions, cCoverUrl);
				cVideoPlayer.setVideoInfo(cVideoInfo);
			}
			cCoverImage.setVisibility(View.GONE);
			cSFView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adopts the paths, cover, loader and info stored in the shared player without preparing
	 * anything; showing the surface makes surfaceCreated open at the stored target state. Nothing
	 * happens when the shared player has no paths.
	 */
	public void playImmediately() {
		if (cVideoPlayer.getVideoPaths() != null) {
			cVideoPaths = cVideoPlayer.getVideoPaths();
			cCoverUrl = cVideoPlayer.getCoverUrl();
			cImageLoader = cVideoPlayer.getImageLoader();
			cOptions = cVideoPlayer.getDisplayImageOptions();
			if (cVideoPlayer.getPlayer() != null) {
				cInternalDuration = cVideoPlayer.getPlayer().getDuration();
			}
			cLabDurationTime.setText(stringForTime(cInternalDuration));
			setVideoInfo(cVideoPlayer.getVideoInfo());
			cPlayFrom = FROM_FULL;
			cSFView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops the previous video, adopts the shared player's data in FROM_EVAL mode and falls back
	 * to the cover via restore().
	 */
	public void playLater() {
		cVideoPlayer.stopPrevVideo();
		cVideoPaths = cVideoPlayer.getVideoPaths();
		cCoverUrl = cVideoPlayer.getCoverUrl();
		cImageLoader = cVideoPlayer.getImageLoader();
		cOptions = cVideoPlayer.getDisplayImageOptions();
		cVideoInfo = cVideoPlayer.getVideoInfo();
		cPlayFrom = FROM_EVAL;
		restore();
	}

	/**
	 * Only stores the paths and list mode; nothing opens until playStart shows the surface.
	 */
	public void setVideoPathNoPrepare(String path) {
		cVideoPaths = new String[] { path };
		cPlayFrom = FROM_LIST;
	}

	public void setVideoPathNoPrepare(String[] paths) {
		cVideoPaths = paths;
		cPlayFrom = FROM_LIST;
	}

	/**
	 * With the duration at -1, setProgress stops moving the seek bar until a new duration is read.
	 */
	public void clear() {
		cCoverUrl = null;
		cVideoInfo = null;
		cInternalDuration = -1;
	}

	/**
	 * Destroys the shared player for these paths, returns to IDLE and shows the cover with its
	 * click handler restored, so a tap calls playStart again.
	 */
	public void restore() {
		cVideoPlayer.destroyPlayer(cVideoPaths);
		cVideoPlayer.clearOnShouldStopListener(cOnShouldStop);
		mCurrentState = STATE_IDLE;
		cLoadProgress.setVisibility(View.GONE);
		cCompleteControl.setVisibility(View.GONE);
		cCoverImage.setOnClickListener(cOnClickListener);
		if (cCoverUrl != null) {
			cCoverImage.setVisibility(View.VISIBLE);
			cImageLoader.displayImage(cCoverUrl, cCoverImage, cOptions);
		}
		cSFView.setVisibility(View.GONE);
		controlDisable(true);
	}

	/**
	 * Completed or idle views stop the previous video unless needPause is set. Active views mark
	 * cHoldFinish, hold the player and optionally pause it. In every case the current state
	 * becomes the shared target.
	 */
	public void recoverPrevVideoView(boolean needPause) {
		if (mCurrentState == STATE_PLAYBACK_COMPLETED
				|| mCurrentState == STATE_IDLE) {
			if (!needPause) {
				cVideoPlayer.stopPrevVideo();
			}
		} else if (mCurrentState == STATE_PLAYING
				|| mCurrentState == STATE_PAUSED
				|| mCurrentState == STATE_PREPARED
				|| mCurrentState == STATE_PREPARING) {
			cHoldFinish = true;
			hold();
			if (needPause) {
				cVideoPlayer.getPlayer().pause();
			}
		}
		cVideoPlayer.setTargetState(mCurrentState);
	}

	/**
	 * Controls are disabled before the shared player is held.
	 */
	private void hold() {
		controlDisable(true);
		cVideoPlayer.hold();
	}

	public interface OnSelectListener {
		void onNext();

		void onSelectShow();

		void onSelectHide();
	}

	public void setNextEnable(boolean b) {
		nextBtn.setEnabled(b);
	}

	public void setSelectEnable(boolean b) {
		selectText.setEnabled(b);
	}

	TTKApplication application;
	private OnSelectListener onSelectListener;

	public long getDuration() {
		return cInternalDuration;
	}

	/**
	 * Undoes the listener registration that onStart makes in every constructor.
	 */
	public void onDestory() {
		application.netStateReceiver
				.removeOnSocketConncetingListener(onSocketConncetingListener);
	}

	public void onStart() {
		application = TTKApplication.getInstance();
		application.netStateReceiver
				.setOnSocketConncetingListener(onSocketConncetingListener);
	}

	/**
	 * On reconnect, a visible error label with exactly the net_un_connect text, as set by
	 * mErrorListener while offline, triggers restore() and playStart() to retry playback.
	 */
	private NetStateBroadcast.OnSocketConncetingListener onSocketConncetingListener = new NetStateBroadcast.OnSocketConncetingListener() {

		@Override
		public void onDisConnect() {
			System.out.println("NetStateBroadcast onDisConnect");
		}

		@Override
		public void onConnecting(boolean isWIFI) {
			System.out.println("NetStateBroadcast onConnecting");
			if (cLabInform.getVisibility() == View.VISIBLE) {
				String str = getResources().getString(R.string.net_un_connect);
				if (str.equals(cLabInform.getText().toString())) {
					System.out.println("NetStateBroadcast playImmediately");
					restore();
					playStart();
				}
			}

		}
	};

}

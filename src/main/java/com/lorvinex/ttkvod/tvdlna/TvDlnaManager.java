/*
 * Wraps a DLNA/UPnP control library in one app-wide singleton that casts video to renderers on the
 * local network. bindServices binds the UPnP service. On connection, the browse listener is added
 * to the registry and a search starts, and device additions and removals are forwarded through
 * mHandler to the registered change listener. play(url, positon, name) starts a new item,
 * subscribes to transport and rendering events and may seek after a delay. Transport-state
 * broadcasts become handler messages that update the control's state. setBaseActivity must be
 * called before any method that uses the activity as Context or to show messages.
 */
package com.lorvinex.ttkvod.tvdlna;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.selmeno.dlna.control.ClingPlayControl;
import com.selmeno.dlna.control.callback.ControlCallback;
import com.selmeno.dlna.control.callback.ControlReceiveCallback;
import com.selmeno.dlna.entity.ClingDevice;
import com.selmeno.dlna.entity.ClingDeviceList;
import com.selmeno.dlna.entity.DLANPlayState;
import com.selmeno.dlna.entity.IDevice;
import com.selmeno.dlna.entity.IResponse;
import com.selmeno.dlna.listener.BrowseRegistryListener;
import com.selmeno.dlna.listener.DeviceListChangedListener;
import com.selmeno.dlna.service.ClingUpnpService;
import com.selmeno.dlna.service.manager.ClingManager;
import com.selmeno.dlna.service.manager.DeviceManager;
import com.selmeno.dlna.util.Utils;
import com.lorvinex.tools.CheckNetState;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.Collection;

import org.fourthline.cling.support.model.PositionInfo;
import org.greenrobot.eventbus.EventBus;

public class TvDlnaManager {
	public static final int PLAY_ACTION = 0xa1;
	public static final int PAUSE_ACTION = 0xa2;
	public static final int STOP_ACTION = 0xa3;
	public static final int TRANSITIONING_ACTION = 0xa4;
	public static final int GET_POSITION_INFO_ACTION = 0xa5;
	/**
	 * Shares its value with GET_POSITION_INFO_ACTION, so a message sent with either code reaches
	 * the ERROR_ACTION case in mHandler.
	 */
	public static final int ERROR_ACTION = 0xa5;
	/**
	 * Created on the first getInstance call and never cleared by this class.
	 */
	private static TvDlnaManager tvDlnaManager;

	/**
	 * One control object serves every command, so the state that mHandler sets on it carries
	 * across plays.
	 */
	private ClingPlayControl mClingPlayControl = new ClingPlayControl();
	/**
	 * Gets registry events only after onServiceConnected adds it; init sets its device callbacks.
	 */
	private BrowseRegistryListener mBrowseRegistryListener = new BrowseRegistryListener();
	/**
	 * Static, so it outlives any one instance. It serves as the Context for binding, receivers and
	 * the Wi-Fi check, and it shows user messages.
	 */
	private static BaseActivity baseActivity;

	private static final String TAG = "TvDlnaManager";

	public void setCurMovieId(int id) {
		curMovieId = id;
	}

	public int getCurMovieId() {
		return curMovieId;
	}

	/**
	 * -1 means nothing is being cast; stop() resets it to this value.
	 */
	private int curMovieId = -1;

	public static void setBaseActivity(BaseActivity baseActivity) {
		TvDlnaManager.baseActivity = baseActivity;
	}

	public static TvDlnaManager getInstance() {
		if (tvDlnaManager == null) {
			tvDlnaManager = new TvDlnaManager();
		}
		return tvDlnaManager;
	}

	private TvDlnaManager() {
		// Field initializers have already run, so mHandler exists when init's callbacks are built.
		init();
	}

	private void init() {

		// Both callbacks re-post with zero delay so the listener runs on mHandler's thread, not
		// the reporting thread. The listener field is read when the runnable runs, so a listener
		// set later still receives the event, and a null one drops it.
		mBrowseRegistryListener
				.setOnDeviceListChangedListener(new DeviceListChangedListener() {
					@Override
					public void onDeviceAdded(final IDevice device) {
						mHandler.postDelayed(new Runnable() {
							public void run() {
								if (onDevieChangeListener != null) {
									onDevieChangeListener.onAdd(device);
								}
							}
						}, 0);
					}

					@Override
					public void onDeviceRemoved(final IDevice device) {

						mHandler.postDelayed(new Runnable() {
							public void run() {
								if (onDevieChangeListener != null) {
									onDevieChangeListener.onRemove(device);
								}
							}
						}, 0);
					}
				});
	}

	/**
	 * 获取设备集合
	 */
	public Collection<ClingDevice> getDevices() {
		// Also stores the renderer collection in the shared device list, then returns that same
		// collection.
		Collection<ClingDevice> devices = ClingManager.getInstance()
				.getDmrDevices();
		ClingDeviceList.getInstance().setClingDeviceList(devices);
		return devices;
	}

	/**
	 * 停止
	 */
	public void stop() {
		// Cleared before the request is sent, so it reads -1 even if the stop fails.
		setCurMovieId(-1);
		mClingPlayControl.stop(new ControlCallback() {
			@Override
			public void success(IResponse response) {
				Log.e(TAG, "stop success");
			}

			@Override
			public void fail(IResponse response) {
				Log.e(TAG, "stop fail");
			}
		});
	}

	/**
	 * 暂停
	 */
	public void pause() {
		// The result is only logged; the control's state changes only when a transport broadcast
		// reaches mHandler.
		mClingPlayControl.pause(new ControlCallback() {
			@Override
			public void success(IResponse response) {
				Log.e(TAG, "pause success");
			}

			@Override
			public void fail(IResponse response) {
				Log.e(TAG, "pause fail");
			}
		});
	}

	/**
	 * 直接播放
	 */
	public void play() {
		mClingPlayControl.play(new ControlCallback() {
			@Override
			public void success(IResponse response) {
				Log.e(TAG, "play success");
			}

			@Override
			public void fail(IResponse response) {
				Log.e(TAG, "play fail");
				// ERROR_ACTION zeroes position, so a delayed seek still pending from play(url,
				// ...) is skipped.
				mHandler.sendEmptyMessage(ERROR_ACTION);
			}
		});
	}

	/**
	 * 获取当前播放视频信息
	 */
	public void getPositionInfo() {
		mClingPlayControl.getPositionInfo(new ControlReceiveCallback() {
			@Override
			public void receive(IResponse response) {
				// Times go through Utils.getIntTime and are divided by 1000 for the log only;
				// nothing is stored.
				PositionInfo positionInfo = (PositionInfo) response
						.getResponse();
				Log.e(TAG,
						"getPositionInfo receive 播放进度 =>"
								+ Utils.getIntTime(positionInfo.getRelTime())
								/ 1000
								+ " 总时长 => "
								+ Utils.getIntTime(positionInfo
										.getTrackDuration()) / 1000);
			}

			@Override
			public void success(IResponse response) {
				Log.e(TAG,
						"getPositionInfo success "
								+ response.getResponse().toString());
			}

			@Override
			public void fail(IResponse response) {
				Log.e(TAG,
						"getPositionInfo fail "
								+ response.getResponse().toString());
			}
		});
	}

	/**
	 * 获取视频播放地址
	 * 
	 * @param data
	 * @return
	 */
	public static String getPlayUrl(String[] data) {
		// Only a one-element array yields a URL. Two or more elements leave it null, and an empty
		// array throws at data[0].
		String playurl = null;

		if (data.length > 1) {// 本地多集
		} else {
			playurl = data[0];
		}
		return playurl;
	}

	/**
	 * Start offset for the delayed seek in play(url, positon, name). It is reset to 0 after that
	 * seek finishes or when ERROR_ACTION is handled.
	 */
	int position;

	/**
	 * 播放视频
	 * 
	 * @param url
	 *            播放地址
	 * @param positon
	 *            播放进度
	 * @param name
	 *            视频名字
	 *
	 */
	public void play(String url, final int positon, String name) {
		// A null or empty url shows a message and sends nothing to the renderer.
		if (TextUtils.isEmpty(url)) {
			baseActivity.showMsg("该视频暂不支持投屏");
			return;
		}
		mClingPlayControl.getCurrentState();

		mClingPlayControl.playNew(url, name, new ControlCallback() {
			@Override
			public void success(IResponse response) {
				Log.e(TAG, "play success");
				// Event subscriptions are registered only after the new item starts successfully.
				ClingManager.getInstance().registerAVTransport(baseActivity);
				ClingManager.getInstance().registerRenderingControl(baseActivity);
				System.out.println("TvDlnaManager play positon = " + positon);
				// Kept in the field rather than the captured parameter, so ERROR_ACTION can clear
				// it before the runnable runs. Example: positon 90 leads to seek(90) after 5000 ms
				// unless an error arrives first; positon 0 leads to no seek.
				TvDlnaManager.this.position = positon;
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (TvDlnaManager.this.position > 0) {
							mClingPlayControl.seek(TvDlnaManager.this.position,
									new ControlCallback() {
										@Override
										public void success(IResponse response) {
											Log.e(TAG, "seek success");
											// Reset on both outcomes so the offset is applied at
											// most once.
											TvDlnaManager.this.position = 0;
										}

										@Override
										public void fail(IResponse response) {
											Log.e(TAG, "seek fail");
											TvDlnaManager.this.position = 0;
										}
									});
						}
					}
				}, 5000);
			}

			@Override
			public void fail(IResponse response) {
				Log.e(TAG, "play fail");
				mHandler.sendEmptyMessage(ERROR_ACTION);
			}
		});
	}

	/**
	 * seek ‘跳到’视频播放时间
	 * 
	 */
	public void seek(final int position) {
		// Values of zero or below are ignored and produce no callback; a successful seek is
		// followed by play().
		if (position > 0) {
			mClingPlayControl.seek(position, new ControlCallback() {
				@Override
				public void success(IResponse response) {
					Log.e(TAG, "seek success");
					play();
				}

				@Override
				public void fail(IResponse response) {
					Log.e(TAG, "seek fail");
					// A failed seek is reported like a failed play; a successful one resumes
					// playback.
					mHandler.sendEmptyMessage(ERROR_ACTION);
				}
			});
		}
	}

	/**
	 * 设置音量
	 * 
	 * @param currentVolume
	 *            音量值
	 */
	public void setVolume(int currentVolume) {
		// The value is passed straight to the control; the result is only logged.
		mClingPlayControl.setVolume(currentVolume, new ControlCallback() {
			@Override
			public void success(IResponse response) {
				Log.e(TAG, "volume success");
			}

			@Override
			public void fail(IResponse response) {
				Log.e(TAG, "volume fail");
			}
		});
	}

	/**
	 * 判断wifi状态,搜索设备
	 */
	public boolean search() {
		// Without Wi-Fi, it shows a message and returns false without searching.
		if (!CheckNetState.isWifi(baseActivity)) {
			baseActivity.showMsg("请打开WIFI,并确保投屏设备和手机在同一个局域网内");
			return false;
		}
		ClingManager.getInstance().searchDevices();
		return true;
	}

	/**
	 * Holds a single listener; each set replaces the previous one.
	 */
	private OnDevieChangeListener onDevieChangeListener;

	public void setOnDevieChangeListener(OnDevieChangeListener onDevieChangeListener) {
		this.onDevieChangeListener = onDevieChangeListener;
	}

	/**
	 * 注册设备回调广播
	 */
	public void registerReceivers() {

		// The receiver held in this field is the one onDestroy unregisters.
		transportStateBroadcastReceiver = new TransportStateBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// These four strings must match those compared in onReceive.
		filter.addAction("com.selmeno.dlna.action.playing");
		filter.addAction("com.selmeno.dlna.action.paused_playback");
		filter.addAction("com.selmeno.dlna.action.stopped");
		filter.addAction("com.selmeno.dlna.action.transitioning");
		baseActivity.registerReceiver(transportStateBroadcastReceiver, filter);
	}

	private TransportStateBroadcastReceiver transportStateBroadcastReceiver;

	private class TransportStateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each known action maps to one handler message; any other action is only logged.
			String action = intent.getAction();
			Log.e(TAG, "Receive playback intent:" + action);
			if ("com.selmeno.dlna.action.playing".equals(action)) {
				mHandler.sendEmptyMessage(PLAY_ACTION);
				return;
			}
			if ("com.selmeno.dlna.action.paused_playback".equals(action)) {
				mHandler.sendEmptyMessage(PAUSE_ACTION);
				return;
			}
			if ("com.selmeno.dlna.action.stopped".equals(action)) {
				mHandler.sendEmptyMessage(STOP_ACTION);
				return;
			}
			if ("com.selmeno.dlna.action.transitioning".equals(action)) {
				mHandler.sendEmptyMessage(TRANSITIONING_ACTION);
				return;
			}
		}
	}

	/**
	 * 绑定服务,添加设备变化监听
	 */
	private ServiceConnection mUpnpServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.e(TAG, "mUpnpServiceConnection onServiceConnected");
			// The cast assumes the binder comes from ClingUpnpService, which bindServices binds.
			ClingUpnpService.LocalBinder binder = (ClingUpnpService.LocalBinder) service;
			ClingUpnpService beyondUpnpService = binder.getService();

			ClingManager clingUpnpServiceManager = ClingManager.getInstance();
			clingUpnpServiceManager.setUpnpService(beyondUpnpService);
			clingUpnpServiceManager.setDeviceManager(new DeviceManager());
			// The listener is added before searchDevices so devices found by this search reach
			// onDeviceAdded.
			clingUpnpServiceManager.getRegistry().addListener(
					mBrowseRegistryListener);

			clingUpnpServiceManager.searchDevices();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.e(TAG, "mUpnpServiceConnection onServiceDisconnected");
			// Only the service is cleared; the registry listener and device manager stay set.
			ClingManager.getInstance().setUpnpService(null);
		}
	};

	public void bindServices() {
		Intent upnpServiceIntent = new Intent(baseActivity,
				ClingUpnpService.class);
		// BIND_AUTO_CREATE creates the service if needed; setup continues in onServiceConnected.
		baseActivity.bindService(upnpServiceIntent, mUpnpServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public void onDestroy() {
		// Undoes bindServices and registerReceivers. Both must have run first, because Android
		// throws IllegalArgumentException for an unknown connection or receiver.
		baseActivity.unbindService(mUpnpServiceConnection);
		baseActivity.unregisterReceiver(transportStateBroadcastReceiver);
		ClingManager.getInstance().destroy();
		ClingDeviceList.getInstance().destroy();
	}

	/**
	 * The no-argument constructor binds it to the looper of the thread that first calls
	 * getInstance. Device callbacks, transport messages and error handling all run there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PLAY_ACTION: {
				Log.i(TAG, "Execute PLAY_ACTION");
				mClingPlayControl.setCurrentState(DLANPlayState.PLAY);
				// Only PLAY posts an EventBus message; the other states just update the control.
				EventBus.getDefault().post(new EventDlanPlayMessage());
				break;
			}
			case PAUSE_ACTION:
				Log.i(TAG, "Execute PAUSE_ACTION");
				mClingPlayControl.setCurrentState(DLANPlayState.PAUSE);
				break;
			case STOP_ACTION:
				Log.i(TAG, "Execute STOP_ACTION");
				mClingPlayControl.setCurrentState(DLANPlayState.STOP);
				break;
			case TRANSITIONING_ACTION:
				Log.i(TAG, "Execute TRANSITIONING_ACTION");
				break;
			case ERROR_ACTION: {
				// Zeroing position cancels a seek still waiting in play(url, ...)'s delayed
				// runnable.
				position = 0;
				Log.e(TAG, "Execute ERROR_ACTION");

			}
				break;
			default:
				break;
			}
		}
	};
}

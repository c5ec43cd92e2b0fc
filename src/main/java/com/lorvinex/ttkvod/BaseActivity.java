/*
 * Each subclass instance registers itself in the application's activity map under its simple class
 * name when created, and removes itself on destroy. onCreate prepares the handler and the progress
 * dialog before calling getLayoutId, initialize and initView in that order, so both hooks can use
 * mHandler, application and the layout. All actions passed to registerTTKBroadcast share one
 * receiver, which onDestroy unregisters.
 */
package com.lorvinex.ttkvod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.tools.CheckNetState;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.lorvinex.ttkvod.web.WebActivity;
import com.lorvinex.view.TTKProgressDialog;

/**
 * Base of the app's activities: sets getLayoutId() as content, then calls initialize() and
 * initView(); offers the shared helpers (messages, navigation, handler, broadcasts).
 */
public abstract class BaseActivity extends AppCompatActivity {

	/** application对象 */
	public TTKApplication application;
	/** 当前Activity */
	protected BaseActivity that;
	/** 进度框 */
	public TTKProgressDialog progressDialog;
	/** 主线程Handler */
	protected Handler mHandler;
	/** Activity广播 */
	protected TTKBroadcast ttkBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets inner classes and callbacks reach the activity without qualifying this.
		that = this;
		application = (TTKApplication) getApplication();
		mHandler = new Handler();
		progressDialog = new TTKProgressDialog(this);
		// Keyed by simple class name, so a second instance of the same class replaces the first in
		// the map.
		application.addActivity(getClass().getSimpleName(), this);
		// A layout id of 0 skips setContentView and leaves the subclass to build its own content.
		if (getLayoutId() != 0)
			setContentView(getLayoutId());
		initialize();
		initView();
	}

	/**
	 * 获得布局ID
	 */
	protected abstract int getLayoutId();

	/**
	 * 初始化
	 */
	protected abstract void initialize();

	/**
	 * 初始化view
	 */
	protected abstract void initView();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending posts so that no runnable touches the activity after it is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		if (ttkBroadcast != null)
			unregisterReceiver(ttkBroadcast);
		// Only leave the map when it still holds this instance (a newer one may have replaced it).
		if (application.getActivityMap().get(getClass().getSimpleName()) == this)
			application.delActivity(getClass().getSimpleName());
	}

	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 跳转到影片详情
	 */
	public void goMovieInfo(int movieId) {
		Intent intent = new Intent(this, MovieBaseActivity.class);
		intent.putExtra(MovieBaseActivity.MOVIE_ID, movieId);
		startActivity(intent);
	}

	/**
	 * 跳转到影片详情，并可直接播放
	 */
	public void goMovieInfoCanPlay(int movieId) {
		Intent intent = new Intent(this, MovieBaseActivity.class);
		intent.putExtra(MovieBaseActivity.MOVIE_ID, movieId);
		// The extra is 1 when the details page may start playback directly.
		intent.putExtra(MovieBaseActivity.IS_CAN_PLAY, 1);
		startActivity(intent);
	}

	public void goTargetActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void goWeb(String url) {
		goWeb(url, false);
	}

	/**
	 * 打开网页
	 *
	 * @param isNewWeb 是否是弹新界面
	 */
	public void goWeb(String url, boolean isNewWeb) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra(WebActivity.EXTRA_URL, url);
		intent.putExtra(WebActivity.IS_NEW_WEB, isNewWeb);
		startActivity(intent);
	}

	public View getLayoutView(int layoutRes) {
		// With a null parent the root's layout parameters from the XML are ignored.
		return LayoutInflater.from(this).inflate(layoutRes, null);
	}

	public int getScreenWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public int getScreenHeight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 网络是否可用
	 */
	public boolean checkNetState() {
		return CheckNetState.isNetworkAvailable(this);
	}

	public void post(Runnable r) {
		mHandler.post(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		mHandler.postDelayed(r, delayMillis);
	}

	public void removeCallbacks(Runnable r) {
		mHandler.removeCallbacks(r);
	}

	public void debugInfo(Object msg) {
		// Logs only in debug builds, with the subclass's simple name as the tag.
		if (TTKVodConfig.isDebug())
			Log.i(getClass().getSimpleName(), String.valueOf(msg));
	}

	public void debugError(Object msg) {
		if (TTKVodConfig.isDebug())
			Log.e(getClass().getSimpleName(), String.valueOf(msg));
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// Without a focused view there is no window token, so nothing is hidden.
		if (imm != null && focus != null)
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/**
	 * 注册广播，收到后回调onTTKReceive
	 */
	protected void registerTTKBroadcast(String action) {
		if (ttkBroadcast == null)
			ttkBroadcast = new TTKBroadcast();
		registerReceiver(ttkBroadcast, new IntentFilter(action));
	}

	public void sendTTKBroadcast(Intent intent) {
		sendBroadcast(intent);
	}

	/**
	 * 广播回调
	 */
	protected void onTTKReceive(Context context, Intent intent) {

	}

	protected class TTKBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards every action registered for this activity to the overridable onTTKReceive.
			onTTKReceive(context, intent);
		}
	}

	/**
	 * TextWatcher with empty callbacks, so users override only the ones they need.
	 */
	public static class SimpleTextChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * 分段打印长日志（logcat单条有长度限制）
	 */
	public static void subLog(String msg, String tag) {
		if (!TTKVodConfig.isDebug() || msg == null)
			return;
		int max = 3000;
		for (int i = 0; i < msg.length(); i += max) {
			// Chunks of 3000 characters: a 7000-character message logs as 0-3000, 3000-6000 and
			// 6000-7000, three lines in all.
			Log.i(tag, msg.substring(i, Math.min(msg.length(), i + max)));
		}
	}
}

/*
 * Abstract fragment base that inflates a layout supplied by the subclass, then stores the hosting
 * BaseActivity and its application before calling initialize and then initView. It sends fragment
 * broadcasts through registerTTKFragmentBroadcast to the onTTKFragmentReceive hook, and
 * unregisters that shared receiver in onDestroy. Activities it starts carry
 * FLAG_ACTIVITY_NO_USER_ACTION, and the root view's visibility follows menu visibility.
 */
package com.lorvinex.basefragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.TTKApplication;

public abstract class BaseFragment extends Fragment {
	/*
	 * 父类的View
	 */
	protected View fragmentView;

	/**
	 * application对象
	 */
	protected TTKApplication application;
	/**
	 * baseActivity对象
	 */
	protected BaseActivity baseActivity;
	/**
	 * fragment广播
	 */
	protected TTKFragmentBroadcast ttkFragmentBroadcast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A layout id of 0 skips inflation, so fragmentView stays null and findViewById below
		// returns null.
		if (getLayoutId() != 0)
			fragmentView = inflater.inflate(getLayoutId(), container, false);
		// The cast requires the host to be a BaseActivity; any other host throws
		// ClassCastException here.
		baseActivity = (BaseActivity) getActivity();
		application = baseActivity.application;
		// initialize runs before initView, so both can use baseActivity and application, which are
		// already set.
		initialize();
		initView();

		return fragmentView;
	}

	/**
	 * 初始化
	 */
	protected abstract void initialize();

	/**
	 * 初始化view
	 * 
	 */
	protected abstract void initView();

	/**
	 * 获得布局ID
	 * 
	 * @return 该Fragment布局的id
	 */
	public abstract int getLayoutId();

	/**
	 * 获得控件对象
	 * 
	 * @param id
	 * @return View
	 */
	public View findViewById(int id) {
		if (fragmentView == null) {
			System.err.println(getClass().getSimpleName()
					+ " fragmentView isNull");
			return null;
		}
		return fragmentView.findViewById(id);
	}

	/**
	 * 发送广播
	 * 
	 * @param intent
	 */
	public void sendTTKBroadcast(Intent intent) {
		baseActivity.sendBroadcast(intent);
	}

	/**
	 * 注册FRAGMENT广播
	 * 
	 * @param actionString
	 */
	protected void registerTTKFragmentBroadcast(String actionString) {
		// One receiver instance serves every action; each call registers it again with a new
		// single-action filter.
		if (ttkFragmentBroadcast == null)
			ttkFragmentBroadcast = new TTKFragmentBroadcast();
		IntentFilter ttkFilter = new IntentFilter(actionString);
		baseActivity.registerReceiver(ttkFragmentBroadcast, ttkFilter);
	}

	/**
	 * fragment广播回调
	 * 
	 * @param context
	 * @param intent
	 */
	protected void onTTKFragmentReceive(Context context, Intent intent){
		
	}

	protected class TTKFragmentBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			onTTKFragmentReceive(context, intent);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering the one shared receiver removes every filter it was registered with on the
		// activity.
		if (ttkFragmentBroadcast != null)
			baseActivity.unregisterReceiver(ttkFragmentBroadcast);
	}

	/**
	 * Log tags use the concrete subclass name, and logging happens only when debug mode is on.
	 */
	public void debugInfo(Object msg) {
		if (TTKVodConfig.isDebug())
			Log.i(getClass().getSimpleName(), String.valueOf(msg));
	}

	public void debugError(Object msg) {
		if (TTKVodConfig.isDebug())
			Log.e(getClass().getSimpleName(), String.valueOf(msg));
	}

	public void debugVerbose(Object msg) {
		if (TTKVodConfig.isDebug())
			Log.v(getClass().getSimpleName(), String.valueOf(msg));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 启动Activity时附加FLAG_ACTIVITY_NO_USER_ACTION
	 */
	@Override
	public void startActivity(Intent intent) {
		// The flag is added to the caller's own Intent object, so it is still there after this
		// call.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * 根据可见性显示或隐藏根View
	 */
	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		// getView is null before onCreateView and after the view is destroyed; in that case only
		// the menu visibility changes.
		if (this.getView() != null) {
			if (visible) {
				this.getView().setVisibility(View.VISIBLE);

			} else {
				// GONE is used rather than INVISIBLE, so a hidden fragment takes no layout space.
				this.getView().setVisibility(View.GONE);
			}
		}
	}
	
}

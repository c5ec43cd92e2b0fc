/*
 * Holds back activity launches while a broadcast on ACTION reports PROCESS_RUNNING, showing the
 * activity's progress dialog, and replays the last held launch when a PROCESS_STOP broadcast
 * arrives. The gate flag, the pending intent and its holder are static, so every PlayHelp instance
 * shares them. The constructor registers the receiver and onDestroy must be called to unregister
 * it.
 */
package com.lorvinex.ttkvod.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.lorvinex.ttkvod.BaseActivity;

public class PlayHelp {

	public static final String ACTION = "BUNENGYICUOZAICUOLA";
	public static final String EXTRA_PROCESS_STATE = "extra_process_state";

	public static final int PROCESS_STOP = 0;
	public static final int PROCESS_RUNNING = 1;

	private BaseActivity cBaseActivity;

	/**
	 * Each constructor sets this back to true, so creating a new PlayHelp clears a running state
	 * reported earlier.
	 */
	private static boolean cPlayAble;

	private static boolean cWithRequestCode;
	private static Intent cIntent;
	private static int cRequestCode;
	private static boolean cHasIntent;
	/**
	 * The receiver of every live instance gets the same broadcast, so only the instance stored
	 * here replays the pending launch.
	 */
	private static PlayHelp cHolder;

	private Handler cHandler;

	private Runnable cRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	public PlayHelp(final BaseActivity baseActivity) {
		cBaseActivity = baseActivity;
		cPlayAble = true;

		baseActivity.registerReceiver(cBroadcastReceiver, new IntentFilter(ACTION));
	}

	public void onDestroy() {
		cBaseActivity.unregisterReceiver(cBroadcastReceiver);
		// Only cleared when this instance queued the request, so a launch queued by another
		// instance is left alone.
		if (cHolder == this) {
			cHolder = null;
		}
	}

	public void startActivity(Intent intent) {
		// The network check only shows a message; the launch goes ahead either way.
		if(!cBaseActivity.checkNetState()) {
			cBaseActivity.showMsg("网络未连接，请检测网络连接状态");
		}
		if (cPlayAble) {
			cHasIntent = false;

			cBaseActivity.startActivity(intent);
		} else {
			cBaseActivity.progressDialog.show();
			// Only one launch is held: two calls while running keep just the second intent.
			cIntent = intent;
			cWithRequestCode = false;
			cHasIntent = true;
			cHolder = this;
		}
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		if(!cBaseActivity.checkNetState()) {
			cBaseActivity.showMsg("网络未连接，请检测网络连接状态");
		}
		if (cPlayAble) {
			cHasIntent = false;
			cBaseActivity.startActivityForResult(intent, requestCode);
		} else {
			cBaseActivity.progressDialog.show();
			cIntent = intent;
			cWithRequestCode = true;
			cRequestCode = requestCode;
			cHasIntent = true;
			cHolder = this;
		}
	}

	private void stopWaitOverTime() {
		cBaseActivity.postDelayed(cRunnable, 5000);
	}

	private BroadcastReceiver cBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (cBaseActivity.isFinishing()) {
				return;
			}
			if (PlayHelp.ACTION.equals(intent.getAction())) {
				// A missing extra counts as PROCESS_STOP, so a bare ACTION broadcast opens the
				// gate.
				int processState = intent.getIntExtra(EXTRA_PROCESS_STATE, PROCESS_STOP);
				if (processState == PROCESS_RUNNING) {
					cPlayAble = false;
				} else if (processState == PROCESS_STOP) {
					cBaseActivity.removeCallbacks(cRunnable);
					cBaseActivity.progressDialog.dismiss();
					cPlayAble = true;
					// replay the start request that was held back while the process was running
					if (cHasIntent && cHolder == PlayHelp.this) {
						// Cleared before replaying; with cPlayAble already true the replayed call
						// launches directly instead of queueing again.
						cHasIntent = false;
						if (cWithRequestCode) {
							startActivityForResult(cIntent, cRequestCode);
						} else {
							startActivity(cIntent);
						}
					}
				}
			}
		}
	};
}

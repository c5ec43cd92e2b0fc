/*
 * Keeps a process-wide seconds counter in static fields, with no per-instance state. star starts a
 * Timer that adds one to time each second and posts message 2, which the Handler turns into
 * onTime. Once time reaches MAX_TIME, each tick instead posts message 1, which calls onEnd and
 * resets time to 0. Separately, actionTick schedules destory to run after 10 seconds unless
 * cancelTick runs first.
 */
package com.lorvinex.ttkvod.web;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class WebTimeUitl {
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (onTimeListener != null) {
					onTimeListener.onEnd();
				}
				time = 0;
			} else if (msg.what == 2) {
				if (onTimeListener != null) {
					onTimeListener.onTime(time);
				}
			}
		}

	};

	public static boolean isUnLogin=false;
	
	
	public static void setOnTimeListener(OnTimeListener onTimeListener) {
		WebTimeUitl.onTimeListener = onTimeListener;
	}

	private static OnTimeListener onTimeListener;

	private static int time;
	private static Runnable runnable = new Runnable() {

		@Override
		public void run() {
			destory();
			isRunner = false;
		}
	};

	private WebTimeUitl() {
	}

	public static WebTimeUitl getInstance() {
		if (webTimeUitl == null) {
			webTimeUitl = new WebTimeUitl();
		}
		return webTimeUitl;

	}

	private static WebTimeUitl webTimeUitl;

	public static boolean isRunner() {
		return isRunner;

	}

	private static boolean isRunner = false;

	public static int getTime() {
		return time;
	}

	public static void destory() {
		isRunner = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private static Timer timer;
	public final static int MAX_TIME = 62;

	public static void star() {
		// Cancelling first means repeated star calls never leave two timers counting at once.
		destory();
		isRunner = true;
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Starting from 0, the 62nd tick makes time 62. The next tick sends message 1,
				// time is reset, and counting resumes because the timer is not cancelled.
				if (time >= MAX_TIME) {
					handler.sendEmptyMessage(1);
				} else {
					time++;
					handler.sendEmptyMessage(2);
				}
			}
		}, 0, 1000);

	}

	public static void actionTick() {
		cancelTick();
		// Each call restarts the full 10-second wait, because any pending run is removed first.
		handler.postDelayed(runnable, 10000);
	}

	public static void cancelTick() {
		handler.removeCallbacks(runnable);
	}

	public static interface OnTimeListener {
		public void onTime(int time);

		public void onEnd();
	}

}

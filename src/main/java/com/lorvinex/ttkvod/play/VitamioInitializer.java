/*
 * Gates playback behind a one-time initialization. executeInit calls the listener at once if the
 * flag is set; otherwise an AsyncTask shows a non-cancelable dialog and, on a true result, sets
 * the flag, dismisses the dialog and calls the listener.
 */
package com.lorvinex.ttkvod.play;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class VitamioInitializer {
	private boolean cVitamioInited;
	private ProgressDialog mPD;
	private Context cCtx;

	public interface OnInitFinishListener {
		void OnInitFinish();
	}

	public VitamioInitializer(Context context) {
		cCtx = context;
	}

	public boolean isVitamioInited() {
		return cVitamioInited;
	}

	public void executeInit(final OnInitFinishListener onInitFinishListener) {
		if (cVitamioInited) {
			onInitFinishListener.OnInitFinish();
		} else {
			new AsyncTask<Object, Object, Boolean>() {
				private OnInitFinishListener onInitFinishListener;

				@Override
				protected void onPreExecute() {
					mPD = new ProgressDialog(cCtx);
					mPD.setCancelable(false);
					mPD.setMessage("正在为第一次播放做准备");
					mPD.show();
				}

				@Override
				protected Boolean doInBackground(Object... params) {
					// The listener reaches the task through execute's params and is kept in the
					// task's own field, which onPostExecute reads on the UI thread.
					onInitFinishListener = (OnInitFinishListener) params[0];
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					if (result) {
						cVitamioInited = true;
						mPD.dismiss();
						onInitFinishListener.OnInitFinish();
					} else {
						// On a false result the non-cancelable dialog stays open with a failure
						// message and the listener is not called.
						mPD.setMessage("初始化失败");
					}
				}

			}.execute(onInitFinishListener);
		}
	}

}

/*
 * Runs an initialization step as an AsyncTask: it reports start on the UI thread, does its work in
 * the background, and then reports success or failure based on the Boolean result.
 */
package com.lorvinex.ttkvod.play.full;

import android.content.Context;
import android.os.AsyncTask;

public class VitamioInitializer extends AsyncTask<Void, Void, Boolean> {
  private Context cContext;
  private OnInitFinishListener cOnInitFinishListener;

  public VitamioInitializer(Context context, OnInitFinishListener onInitFinishListener) {
    cContext = context;
    cOnInitFinishListener = onInitFinishListener;
  }

  @Override
  protected void onPreExecute() {
    cOnInitFinishListener.onInitStart();
  }

  /**
   * 框架初始化方法
   */
  @Override
  protected Boolean doInBackground(Void... voids) {
    // Always returns true, so onPostExecute calls onInitFinish.
    return true;
  }

  /**
   * 根据初始化结果回调成功或失败
   */
  @Override
  protected void onPostExecute(Boolean result) {
    if (result) {
      cOnInitFinishListener.onInitFinish();
    } else {
      cOnInitFinishListener.onInitFail();
    }
  }
}

/*
 * Asks before playback when the device is not on WiFi, and reports the answer to the listeners the
 * caller set. show() skips the prompt when on WiFi or when the wifiPlay setting is false, and then
 * calls onPositive(false) at once. Otherwise it calls onSuspend and shows the dialog. The dialog's
 * confirm button calls onPositive(true) and counts the confirmation through WifiCacheNumDialog.
 */
package com.lorvinex.tools;

import android.content.Context;
import android.content.DialogInterface;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.view.TextDialog;

/*
* 播放提示 管理类 WifiPlayDialog
 */
public class WifiPlayDialog {

    Context context;

    TextDialog wifiDialog;
    private OnPositiveListener mOnPositiveListener;
    private OnNegativeListener cOnNegativeListener;
    private OnSuspendListener cOnSuspendListener;


    public WifiPlayDialog(Context context) {
        this.context = context;
    }

    public WifiPlayDialog setOnPositiveListener(OnPositiveListener onPositiveListener) {
        mOnPositiveListener = onPositiveListener;
        return this;
    }

    public void setOnNegative(OnNegativeListener onNegativeListener) {
        cOnNegativeListener = onNegativeListener;
    }

    public void setOnSuspendListener(OnSuspendListener onSuspendListener) {
        cOnSuspendListener = onSuspendListener;
    }

    /**
     * Calls init first so the dialog exists before the dismiss listener is attached, since init
     * builds the dialog only once.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        init();
        wifiDialog.setOnDismissListener(dismissListener);
    }

    public void init() {
        if (wifiDialog == null) {
            wifiDialog = new TextDialog.Builder(context).setTitle("\u63d0\u793a")
                    .setMessage(context.getString(R.string.no_wifi_tip))
                    .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (cOnNegativeListener != null) {
                                cOnNegativeListener.onNegative();
                            }
                        }
                    }).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // onPositive gets true here and false from the skip path in show,
                            // which lets the caller tell a confirmed prompt from a skipped one.
                            if (mOnPositiveListener != null) {
                                mOnPositiveListener.onPositive(true);
                            }
                            // Each confirmation builds a new WifiCacheNumDialog, and its count
                            // lives in TTKVodConfig, so nothing is lost between instances.
                            WifiCacheNumDialog wifiCacheNumDialog=new WifiCacheNumDialog(context);
                            wifiCacheNumDialog.addNum();
                        }
                    }).create();
        }

    }

    public boolean isShowing() {
        return wifiDialog == null ? false : wifiDialog.isShowing();
    }

    public void show() {
        try {
            // getBooleanByKey is given a default of true, so an unset wifiPlay still prompts.
            if (CheckNetState.isWifi(context) || !TTKVodConfig.getBooleanByKey("wifiPlay", true)) {
                if (mOnPositiveListener != null) {
                    mOnPositiveListener.onPositive(false);
                }
                return;
            }
            if (wifiDialog == null)
                init();
            // A dialog that is already showing is not shown again, and onSuspend is not called a
            // second time.
            if (!wifiDialog.isShowing()) {
                if (cOnSuspendListener != null) {
                    cOnSuspendListener.onSuspend();
                }
                wifiDialog.show();
            }

        } catch (Exception ex) {
            // Exceptions are printed and not rethrown, so in that case no listener is called.
            ex.printStackTrace();
        }
    }

    public interface OnPositiveListener {
        public void onPositive(boolean isTV);
    }

    public interface OnNegativeListener {
        public void onNegative();
    }

    public interface OnSuspendListener {
        public void onSuspend();
    }

}

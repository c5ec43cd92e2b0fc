/*
 * Counts, per day, how often playback was confirmed on the no-WiFi prompt, and once the count
 * reaches MAX_NUM shows a dialog. The count and its day are kept in TTKVodConfig under wifiDownNum
 * and CUR_TIME. Either button resets the count, and the positive button also sets wifiPlay to
 * false, which WifiPlayDialog checks before prompting.
 */
package com.lorvinex.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.view.TextDialog;

public class WifiCacheNumDialog {
    public static final String CUR_TIME = "curTime";
    Context context;
    public static final int MAX_NUM = 2;
    TextDialog textDialog;
    SharedPreferences sharedPreferences;
    public WifiCacheNumDialog(Context context) {
        this.context = context;
    }

    public void init() {
        textDialog = new TextDialog.Builder(context).setTitle("\u63d0\u793a")
                .setMessage("\u68c0\u6d4b\u5230\u60a8\u591a\u6b21\u786e\u5b9a\u4e86\u975eWIFI\u4e0b\u7ee7\u7eed\u64ad\u653e\uff0c\u662f\u5426\u5173\u95ed\u63d0\u793a\uff1f")
                .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TTKVodConfig.setIntByKey("wifiDownNum",0);
                    }
                }).setPositiveButton("\u5173\u95ed", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TTKVodConfig.setIntByKey("wifiDownNum",0);
                TTKVodConfig.setBooleanByKey("wifiPlay", false);
            }
        }).create();
    }



    /**
     * The dialog is built lazily on the first show.
     */
    public void show() {
        if (textDialog == null) {
            init();
        }
        textDialog.show();
    }

    public void checkNum() {
        if (TTKVodConfig.getIntByKey("wifiDownNum") >=MAX_NUM) {
            show();
        }
    }

    /**
     * When the stored day differs from ComputingTime.getCurDateTime(), the day is updated and the
     * count restarts at 0 before 1 is added. With MAX_NUM at 2, the second call on one day shows
     * the dialog, and the first call on the next day starts again at 1.
     */
    public void addNum(){
        int curDateTime = ComputingTime.getCurDateTime();
        int curTime = TTKVodConfig.getIntByKey(CUR_TIME);
        if(curDateTime!=curTime){
            TTKVodConfig.setIntByKey(CUR_TIME,curDateTime);
            TTKVodConfig.setIntByKey("wifiDownNum",0);
        }
        TTKVodConfig.setIntByKey("wifiDownNum",TTKVodConfig.getIntByKey("wifiDownNum")+1);
        checkNum();
    }
}

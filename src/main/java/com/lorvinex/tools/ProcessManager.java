package com.lorvinex.tools;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Finds the name of the process this code runs in.
 */
public class ProcessManager {

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        // No running-process entry for this pid: the main process carries the application's name.
        return context.getApplicationInfo().processName;
    }
}

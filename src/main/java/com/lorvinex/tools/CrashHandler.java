/*
 * Records crashes for the whole process. init installs the single instance as the default uncaught
 * exception handler and remembers the handler it replaced. On a crash the trace goes to logcat and
 * to a timestamped file, then the replaced handler runs. Before init is called the handler is not
 * installed at all.
 */
package com.lorvinex.tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught exception handler: logs the stack trace, saves it to a file in the app's files dir
 * ("crash/"), then hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    /**
     * Created lazily, once; getInstance is synchronized so that two threads cannot create two
     * instances.
     */
    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context lives as long as the process, so the handler holds on to no
        // activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init would otherwise store this handler as its own predecessor and recurse on
        // every crash.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Any failure while saving is swallowed so that the previous handler still runs.
            saveCrashInfo(thread, ex);
        } catch (Throwable ignored) {
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("thread: " + thread.getName());
        ex.printStackTrace(pw);
        pw.flush();
        String trace = sw.toString();
        Log.e(TAG, trace);
        // Without a context the trace reaches only logcat.
        if (mContext == null) {
            return;
        }
        File dir = new File(mContext.getFilesDir(), "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Names are unique only to the second; a second crash in the same second overwrites the
        // file.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        FileOutputStream fos = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
        try {
            fos.write(trace.getBytes("UTF-8"));
        } finally {
            fos.close();
        }
    }
}

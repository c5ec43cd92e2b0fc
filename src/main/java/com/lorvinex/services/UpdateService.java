/*
 * Downloads an APK from a URL passed in the start intent, shows its progress in a notification and
 * on EventBus, then opens the system installer. onStartCommand reads the extras. On Wi-Fi it
 * starts updateTask at once; on mobile data it starts it only after the user confirms in a dialog.
 * The task writes the file under the RootFile root on a background thread. Meanwhile a Timer
 * samples the shared progress field every second and hands it to a CustomHandler on a
 * HandlerThread, which refreshes the notification. onPostExecute or onCancelled then finishes the
 * notification and stops the service.
 */
package com.lorvinex.services;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.qpstv.app.R;
import com.lorvinex.entity.event.UpdateApkMessage;
import com.lorvinex.file.RootFile;
import com.lorvinex.view.TextDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class UpdateService extends Service {

    private final String TAG = UpdateService.class.getSimpleName();

    /**
     * Extra keys read in onStartCommand; DOWNLOAD_NAME also becomes the saved file name, with
     * ".apk" appended.
     */
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    public static final String DOWNLOAD_NAME = "DOWNLOAD_NAME";
    public static final String DOWNLOAD_TAG = "DOWNLOAD_TAG";
    /**
     * Folder below RootFile.getRootFilePath() where doInBackground saves the APK. onPostExecute
     * writes the same folder as a literal string, so both must change together.
     */
    public static final String downloadPath = "/QSPTV/App";

    /**
     * Created in onPreExecute and quit in doInBackground's finally block; its looper runs the
     * CustomHandler that receives the timer's progress.
     */
    private HandlerThread mHandlerThread;

    /**
     * These match ConnectivityManager.TYPE_WIFI (1) and TYPE_MOBILE (0), the values
     * getNetworkStatus returns.
     */
    private final int NETWORK_TYPE_WIFI = 1;
    private final int NETWORK_TYPE_MOBILE = 0;

    private String downloadUrl;
    private String downloadTitle;
    private String tag;
    private NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;
    /**
     * A single id is reused, so each notify call replaces the same notification instead of adding
     * another.
     */
    private final int notificationId = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Shared builder set up once here; onStartCommand sets the real title, and the task later
        // changes its text, intent and ongoing state.
        builder = new NotificationCompat.Builder(this);

        builder = new NotificationCompat.Builder(this);
        /*为通知添加空的点击意图*/
        Intent intent1 = new Intent();
        // Placeholder content intent; onPostExecute replaces it with the installer intent once the
        // file exists.
        PendingIntent contentIntent = PendingIntent.getService(this, 0,intent1, 0);
        builder.setContentIntent(contentIntent);
        /*为通知设置必要参数*/
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(downloadTitle);
        /*这个东西就是通知上的icon*/
        Bitmap largeIcon = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
        builder.setLargeIcon(largeIcon);
        // Ongoing stops the user from swiping the notification away during the download; it is
        // cleared on completion or error.
        builder.setOngoing(true);
        builder.setColor(getResources().getColor(R.color.home_tab_selected));
        builder.setContentText("正在下载...");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent; in that case no download is started.
        if (intent != null) {
            downloadUrl = intent.getStringExtra(DOWNLOAD_URL);
            downloadTitle = intent.getStringExtra(DOWNLOAD_NAME);
            tag = intent.getStringExtra(DOWNLOAD_TAG);
            if (downloadUrl == null) {
                stopSelf();
            }
            // Falls back to the app name so the notification title and the file name are never
            // empty.
            if (TextUtils.isEmpty(downloadTitle)) {
                downloadTitle = getResources().getString(com.selmeno.dlna.R.string.app_name);
            }
            builder.setContentTitle(downloadTitle);
            // getNetworkStatus returns -1 when there is no active network, which matches neither
            // branch, so no download starts.
            if (getNetworkStatus() == NETWORK_TYPE_WIFI) {
                new updateTask().execute();
            } else if (getNetworkStatus() == NETWORK_TYPE_MOBILE) {
                TextDialog dialog = new TextDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("当前处于手机网络，确定更新？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new updateTask().execute();
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopSelf();
                            }
                        }).create();
                // A Service has no activity window, so the dialog uses the system alert window
                // type in order to be shown; that type needs the overlay permission.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.show();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /*定时更新通知栏中的下载进度*/
    class CustomHandler extends Handler {

        /**
         * Used with the HandlerThread's looper, so timer ticks are handled off the main thread.
         */
        public CustomHandler(Looper looper) {
            super(looper);
        }

        /**
         * The no-argument form binds to the calling thread's looper; onPostExecute calls it on the
         * main thread.
         */
        public CustomHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the boxed percentage from the timer. A value of 0 is skipped, so
                    // an unknown content length, which keeps progress at 0, never changes the
                    // text.
                    int what = (int) msg.obj;
                    if (what != 0) {
                        builder.setContentText("正在下载..." + what + "%");
                        mNotificationManager.notify(notificationId, builder.build());
                        // The same percentage reaches EventBus subscribers as an UpdateApkMessage.
                        EventBus.getDefault().post(new UpdateApkMessage(what));
                    }
                    break;
            }
        }
    }

    public class updateTask extends AsyncTask<Void, Integer, Void> {
        private int totalLength;
        private Timer timer;
        /**
         * Percentage from 0 to 100, written by the download loop and read each second on the Timer
         * thread.
         */
        private int progress = 0;
        private int responseCode = 0;
        /**
         * Set when an IOException aborts the transfer; onCancelled reads it together with
         * responseCode to choose the error message.
         */
        private boolean isDownloadHalfwayError = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String status = Environment.getExternalStorageState();
            // Cancelling routes the end of the task to onCancelled instead of onPostExecute.
            if (!status.equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(UpdateService.this, "SD卡不存在，下载失败", Toast.LENGTH_SHORT).show();
                cancel(true);
            }
            mNotificationManager.notify(notificationId, builder.build());
            // Started on the UI thread before doInBackground runs, so its looper exists when the
            // handler is built there.
            mHandlerThread = new HandlerThread("handler_thread");
            mHandlerThread.start();
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            RootFile.getFileObj();
            String tempPath = RootFile.getRootFilePath() + "/QSPTV/App/" + downloadTitle + ".apk";
            // getInstallIntent returns null if the file is missing, which leaves the notification
            // ongoing with its placeholder intent.
            Intent it = getInstallIntent(tempPath);
            if (it != null) {
                /*点击通知时启动安装界面*/
                PendingIntent pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, it, 0);
                /*设置Notification的点击意图为启动Activity*/
                builder.setContentIntent(pendingIntent);
                /*点击后通知自动消失*/
                builder.setAutoCancel(true);
                builder.setOngoing(false);
            }
            builder.setContentText("下载完成");
            mNotificationManager.notify(notificationId, builder.build());

            //更新安装包下载进度
            new CustomHandler().post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new UpdateApkMessage(100));
                }
            });
            // The completion notification built above is removed at once, and the installer is
            // opened directly below.
            mNotificationManager.cancel(notificationId);
            RootFile.getFileObj();
            Intent install = getInstallIntent(RootFile.getRootFilePath() + "/QSPTV/App/" + downloadTitle + ".apk");
            if (install != null) {
                startActivity(install);
            }
            stopSelf();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Empty intent, so tapping an error notification only dismisses it through
            // auto-cancel.
            PendingIntent pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, new Intent(), 0);
            if (responseCode == 404) {
                builder.setOngoing(false);
                builder.setAutoCancel(true);
                builder.setContentIntent(pendingIntent);
                builder.setContentText("下载出错，请重新下载");
                mNotificationManager.notify(notificationId, builder.build());
                Toast.makeText(UpdateService.this, "地址没有找到", Toast.LENGTH_SHORT).show();
            }
            // Excluding 404 ensures only one of the two error messages is shown when both
            // conditions hold.
            if (isDownloadHalfwayError && responseCode != 404) {
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setContentIntent(pendingIntent);
                builder.setContentText("下载出错，请重新下载");
                mNotificationManager.notify(notificationId, builder.build());
                Toast.makeText(UpdateService.this, "下载中出错", Toast.LENGTH_SHORT).show();
            }
            stopSelf();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            InputStream is = null;
            FileOutputStream fos = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                // 60 s to connect and 10 s between reads; a read timeout surfaces as an
                // IOException, caught below.
                conn.setConnectTimeout(60 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.connect();
                if (conn.getResponseCode() == 404) {
                    responseCode = 404;
                    cancel(true);
                }
                // getContentLength returns -1 when the server sends no length; then progress stays
                // 0 for the whole download.
                totalLength = conn.getContentLength();
                is = conn.getInputStream();
                if (is == null) {
                    return null;
                }

                RootFile.getFileObj();
                String tempPath = RootFile.getRootFilePath() + downloadPath;
                File f = new File(tempPath);
                // mkdir creates only the last folder level, so the parent path must already exist.
                if (!f.exists()) {
                    f.mkdir();
                }
                RootFile.getFileObj();
                tempPath = RootFile.getRootFilePath() + downloadPath;
                f = new File(tempPath + "/" + downloadTitle + ".apk");
                // An existing file is overwritten, because FileOutputStream truncates it when
                // opened.
                if (!f.exists()) {
                    f.createNewFile();
                }
                fos = new FileOutputStream(f);
                byte[] buf = new byte[1024];
                int len, downloadSize = 0;
                final CustomHandler handler = new CustomHandler(mHandlerThread.getLooper());
                timer = new Timer();
                // Fires at once and then every 1000 ms on the Timer's own thread, forwarding the
                // current percentage to the HandlerThread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = progress;
                        handler.sendMessage(msg);
                    }
                }, 0, 1000);
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    downloadSize += len;
                    /*计算文件下载的进度*/
                    if (totalLength > 0) {
                        // Example: 512 of 2048 bytes gives 0.25 × 100 = 25. The float cast avoids
                        // integer division, which would yield 0 until the last byte.
                        progress = (int) ((float) downloadSize / totalLength * 100);
                    }
                }
            } catch (IOException e) {
                Log.v(TAG, e.toString());
                // Marks a mid-transfer failure and cancels, so onCancelled shows the error
                // notification.
                isDownloadHalfwayError = true;
                cancel(true);
            } finally {
                // Stopping the timer and the looper on every path stops further progress messages
                // once the loop ends.
                if (timer != null) {
                    timer.cancel();
                }
                if (conn != null) {
                    conn.disconnect();
                }
                mHandlerThread.getLooper().quit();
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * 安装APK文件的Intent
     */
    @SuppressLint("InlinedApi")
    private Intent getInstallIntent(String tempPath) {
        Intent intent = null;
        // Returns null for an empty path or a missing file; both callers check for null before
        // using the result.
        if (!TextUtils.isEmpty(tempPath)) {
            File file = new File(tempPath);
            if (file.exists()) {
                intent = new Intent(Intent.ACTION_VIEW);
                // A file URI with the package-archive MIME type asks the system installer to open
                // the APK.
                intent.setDataAndType(Uri.parse("file://" + file.getPath()), "application/vnd.android.package-archive");
                // Required because the activity is started from a Service context rather than from
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return intent;
    }

    /*判断网络是WIFI还是手机网络*/
    private int getNetworkStatus() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // Returns ConnectivityManager's type constant for the active network, or -1 when nothing
        // is connected.
        if (info != null) {
            return info.getType();
        }
        return -1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through startService.
        return null;
    }
}

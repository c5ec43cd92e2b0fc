/*
 * Stand-in for the Alibaba media (Wantu) Android SDK class com.alibaba.sdk.android.media.WantuService:
 * a small working replacement that really uploads. upload() sends the file as an HTTP multipart POST
 * (parts: file, dir, name, token) to the app's user server, i.e. the same base the app's own
 * avatar upload uses (LorviNexUrl.USER_URLS) plus UPLOAD_ACTION, on a background thread. The server's
 * reply {"s":1,"d":{"url":...}} gives the stored URL; progress and outcome reach the listener on the
 * main thread. cancelUpload() stops a running upload and reports it cancelled.
 */
package com.alibaba.sdk.android.media;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvinex.http.LorviNexUrl;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class WantuService {
    /** Action on the user server that stores an uploaded file and answers its URL. */
    public static final String UPLOAD_ACTION = "index.php?c=upload&a=file";

    private static final WantuService INSTANCE = new WantuService();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Running> running = new ConcurrentHashMap<String, Running>();

    public static WantuService getInstance() {
        return INSTANCE;
    }

    /** Starts the upload and returns its task id (for cancelUpload). */
    public String upload(final File file, final UploadOptions options, final UploadListener listener, final String token) {
        final String id = UUID.randomUUID().toString();
        final UploadTask task = new UploadTask(id, file.length());
        final Running run = new Running(task, listener);
        running.put(id, run);
        new Thread(new Runnable() {
            @Override
            public void run() {
                doUpload(run, file, options, token);
            }
        }, "wantu-upload").start();
        return id;
    }

    public void cancelUpload(String taskId) {
        Running run = running.remove(taskId);
        if (run == null) {
            return;
        }
        Call call;
        synchronized (run) {
            run.cancelled = true;
            call = run.call;
        }
        if (call != null) {
            call.cancel();
        }
        deliverCancelled(run);
    }

    private void doUpload(final Running run, final File file, UploadOptions options, String token) {
        // This stub sends the file to the app's own configured server instead of the vendor media
        // service, so an empty server URL ends the task through onUploadFailed before any request
        // is made.
        String url = userServerUrl(UPLOAD_ACTION);
        if (TextUtils.isEmpty(url)) {
            fail(run, new FailReason("no upload server configured", null));
            return;
        }
        if (!file.isFile()) {
            fail(run, new FailReason("file not found: " + file.getPath(), null));
            return;
        }
        String name = TextUtils.isEmpty(options.getAliases()) ? file.getName() : options.getAliases();
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, new ProgressBody(file, run));
        if (options.getDir() != null) {
            body.addFormDataPart("dir", options.getDir());
        }
        body.addFormDataPart("name", name);
        if (token != null) {
            body.addFormDataPart("token", token);
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        try {
            synchronized (run) {
                if (run.cancelled) {
                    return;
                }
                run.call = client.newCall(request);
            }
            Response response = run.call.execute();
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                fail(run, new FailReason("upload answered HTTP " + response.code(), null));
                return;
            }
            JSONObject json = new JSONObject(text);
            JSONObject d = json.optJSONObject("d");
            String stored = d == null ? null : d.optString("url", null);
            if (json.optInt("s") != 1 || TextUtils.isEmpty(stored)) {
                fail(run, new FailReason(json.optString("err_str", "upload refused"), null));
                return;
            }
            UploadTask.Result result = new UploadTask.Result();
            result.url = stored;
            run.task.setResult(result);
            if (running.remove(run.task.getId()) == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (run.listener != null) {
                        run.listener.onUploadComplete(run.task);
                    }
                }
            });
        } catch (Exception e) {
            if (!run.cancelled) {
                fail(run, new FailReason("upload failed", e));
            }
        }
    }

    /**
     * The app's user-server URL for the action, as the app's own requests build it; "" when the
     * config has none.
     */
    private static String userServerUrl(String action) {
        return LorviNexUrl.getActionUrl(LorviNexUrl.USER_URLS, action);
    }

    private void fail(final Running run, final FailReason reason) {
        if (running.remove(run.task.getId()) == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (run.listener != null) {
                    run.listener.onUploadFailed(run.task, reason);
                }
            }
        });
    }

    private void deliverCancelled(final Running run) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (run.listener != null) {
                    run.listener.onUploadCancelled(run.task);
                }
            }
        });
    }

    private void progress(final Running run, long sent) {
        run.task.setCurrent(sent);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (run.listener != null && !run.cancelled) {
                    run.listener.onUploading(run.task);
                }
            }
        });
    }

    private static class Running {
        final UploadTask task;
        final UploadListener listener;
        volatile boolean cancelled;
        volatile Call call;

        Running(UploadTask task, UploadListener listener) {
            this.task = task;
            this.listener = listener;
        }
    }

    /** The file's bytes, reporting progress every 64 KiB and at the end. */
    private class ProgressBody extends RequestBody {
        private final File file;
        private final Running run;

        ProgressBody(File file, Running run) {
            this.file = file;
            this.run = run;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long sent = 0;
                long lastReported = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, n);
                    sent += n;
                    if (sent - lastReported >= 64 * 1024) {
                        lastReported = sent;
                        progress(run, sent);
                    }
                }
                if (lastReported != sent) {
                    progress(run, sent);
                }
            } finally {
                in.close();
            }
        }
    }
}

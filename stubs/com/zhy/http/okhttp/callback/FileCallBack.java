/*
 * Stand-in for com.zhy.http.okhttp.callback.FileCallBack (okhttputils): saves a response body to
 * destFileDir/destFileName (creating the folder), reporting progress (0..1 of the total) through
 * inProgress on the main thread; the caller gets the file through onResponse or the failure through
 * onError, both on the main thread.
 */
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileCallBack {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(File response, int id);

    /** Progress from 0 to 1 of total bytes; does nothing unless overridden. */
    public void inProgress(float progress, long total, int id) {
    }

    /** Writes the body to the destination file (on the calling, background thread). */
    public File saveFile(Response response, final int id) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        InputStream in = response.body().byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            final long total = response.body().contentLength();
            byte[] buffer = new byte[8192];
            long sum = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                sum += n;
                // one report per whole percent (or per chunk when the total is unknown)
                int percent = total > 0 ? (int) (sum * 100 / total) : lastPercent + 1;
                if (percent == lastPercent) {
                    continue;
                }
                lastPercent = percent;
                final long finalSum = sum;
                OkHttpUtils.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(total > 0 ? finalSum * 1.0f / total : 0f, total, id);
                    }
                });
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}

/*
 * Holds one shared OkHttpClient, built on first request with a 30-second connect timeout, a
 * 5-minute read timeout, and the socket factory, trust manager and hostname verifier that
 * SSLSocketClient supplies. A private helper also writes a byte array to "ca.cer" at the root of
 * external storage, replacing any file already there.
 */
package com.lorvinex.download;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientManager {
    /**
     * Both timeouts are in milliseconds: 30,000 for connecting and 300,000 for reads.
     */
    public final static int CONTENT_TIME_OUT = 30 * 1000;
    public final static int READ_TIME_OUT = 5 * 60 * 1000;
    private static OkHttpClient mOkHttpClient;

    /**
     * The unlocked check skips the lock once the client exists. The second check inside the lock
     * keeps two threads that both saw null from building two clients.
     */
    public static OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            synchronized (OkHttpClientManager.class) {
                if (mOkHttpClient == null) {
                    initClient();
                }
            }
        }
        return mOkHttpClient;
    }

    private static void initClient() {
        System.out.println("initClient ");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(CONTENT_TIME_OUT, TimeUnit.MILLISECONDS);
        builder.readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS);
        builder.sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getTrustManager());
        builder.hostnameVerifier(SSLSocketClient.getHostnameVerifier());
        mOkHttpClient = builder.build();
    }

    //保存
    private static void createFileWithByte(byte[] bytes) {
        /**
         * 创建File对象，其中包含文件所在的目录以及文件的命名
         */
        File file = new File(Environment.getExternalStorageDirectory(), "ca.cer");
        // 创建FileOutputStream对象
        FileOutputStream outputStream = null;
        // 创建BufferedOutputStream对象
        BufferedOutputStream bufferedOutputStream = null;

        // Any failure while replacing or writing the file is printed and is not passed to the
        // caller.
        try {
            // 如果文件存在则删除
            if (file.exists()) {
                file.delete();
            }
            // 在文件系统中根据路径创建一个新的空文件
            file.createNewFile();
            // 获取FileOutputStream对象
            outputStream = new FileOutputStream(file);
            // 获取BufferedOutputStream对象
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            // 往文件所在的缓冲输出流中写byte数据
            bufferedOutputStream.write(bytes);
            bufferedOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭创建的流对象
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}

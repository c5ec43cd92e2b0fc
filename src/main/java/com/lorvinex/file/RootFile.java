package com.lorvinex.file;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.ttkvod.TTKApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;

/**
 * The app's folders and file helpers.
 * <p>
 * Everything lives under {@link #getRootFilePath()} (the app's external files dir, or its
 * internal files dir when there is no external storage) in the folder "QSPTV":
 * Cache (pictures), XyCache (response cache and other cached text), Video (downloaded videos;
 * on the removable card when that is chosen), Duration, Gif, Fav and App (update packages).
 */
public class RootFile {

    private static final String TAG = "RootFile";
    private static final String APP_DIR = "/QSPTV";

    private static RootFile instance;

    /**
     * Told how a {@link #downLoadFile} ends; called on the main thread.
     */
    public interface OnSimpleDownLoadListener {
        void onSucc(File file);

        void onFaild();
    }

    private RootFile() {
    }

    /**
     * The shared instance; every call also makes sure the app's folders exist.
     */
    public static synchronized RootFile getFileObj() {
        if (instance == null) {
            instance = new RootFile();
        }
        getCacheFiles();
        getXyCacheFiles();
        getVideoCacheFiles();
        getDurationFiles();
        getGifFiles();
        getFavFiles();
        dir(getAppPath() + "/App");
        return instance;
    }

    /**
     * Size in bytes of the folder (all files inside, at any depth). With null: the size of the
     * cache folders (pictures and cached text).
     */
    public long getFolderSize(File file) {
        if (file == null) {
            return sizeOf(getCacheFiles()) + sizeOf(getXyCacheFiles());
        }
        return sizeOf(file);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static Context context() {
        return TTKApplication.getInstance();
    }

    /**
     * The storage base: the app's external files dir when external storage is mounted,
     * otherwise its internal files dir.
     */
    public static String getRootFilePath() {
        Context ctx = context();
        File base = null;
        if (checkSdCardState()) {
            base = ctx.getExternalFilesDir(null);
        }
        if (base == null) {
            base = ctx.getFilesDir();
        }
        return base.getAbsolutePath();
    }

    private static String getAppPath() {
        return getRootFilePath() + APP_DIR;
    }

    private static File dir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getCacheFiles() {
        return dir(getAppPath() + "/Cache");
    }

    public static File getXyCacheFiles() {
        return dir(getAppPath() + "/XyCache");
    }

    /**
     * Downloaded videos: on the removable card (the app's folder there) when caching to the card
     * is chosen and one is present, otherwise under the app folder.
     */
    public static File getVideoCacheFiles() {
        if (TTKVodConfig.isCacheVideoRemovedSD() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] dirs = context().getExternalFilesDirs(null);
            if (dirs != null && dirs.length >= 2 && dirs[1] != null) {
                return dir(dirs[1].getAbsolutePath() + APP_DIR + "/Video");
            }
        }
        return dir(getAppPath() + "/Video");
    }

    public static File getDurationFiles() {
        return dir(getAppPath() + "/Duration");
    }

    public static File getGifFiles() {
        return dir(getAppPath() + "/Gif");
    }

    public static File getFavFiles() {
        return dir(getAppPath() + "/Fav");
    }

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean checkSdCardState() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Path of a mounted storage volume that is removable (true) or built in (false); "" when
     * there is none.
     */
    public static String getStoragePath(boolean removable) {
        Context ctx = context();
        StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
            return "";
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                List<StorageVolume> volumes = sm.getStorageVolumes();
                for (StorageVolume volume : volumes) {
                    if (volume.isRemovable() == removable
                            && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                        String path = volumePath(volume);
                        if (path != null) {
                            return path;
                        }
                    }
                }
            } else {
                Method getVolumeList = sm.getClass().getMethod("getVolumeList");
                Object list = getVolumeList.invoke(sm);
                int n = list == null ? 0 : Array.getLength(list);
                for (int i = 0; i < n; i++) {
                    Object volume = Array.get(list, i);
                    boolean isRemovable = (Boolean) volume.getClass().getMethod("isRemovable").invoke(volume);
                    String path = (String) volume.getClass().getMethod("getPath").invoke(volume);
                    if (isRemovable == removable && path != null
                            && Environment.MEDIA_MOUNTED.equals(Environment.getStorageState(new File(path)))) {
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getStoragePath", e);
        }
        return "";
    }

    private static String volumePath(StorageVolume volume) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File dir = volume.getDirectory();
            return dir == null ? null : dir.getAbsolutePath();
        }
        return (String) volume.getClass().getMethod("getPath").invoke(volume);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of the text.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Saves text under the key in the cache folder, in the file named md5(key).
     */
    public static void wirteCacheFiles(String key, String text) {
        wirteCacheFiles(key, text, true);
    }

    /**
     * Saves text in the cache folder (replacing what was there). With hashName the file is named
     * md5(key), as {@link #readCacheFiles} finds it; without it the key is the file name itself
     * (e.g. "/parse.html", loaded afterwards from that path).
     */
    public static void wirteCacheFiles(String key, String text, boolean hashName) {
        if (key == null) {
            return;
        }
        File file = new File(getXyCacheFiles(), hashName ? md5(key) : key);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write((text == null ? "" : text).getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "wirteCacheFiles " + key, e);
        } finally {
            close(out);
        }
    }

    /**
     * The text saved under the key with {@link #wirteCacheFiles(String, String)}; "" when there
     * is none.
     */
    public static String readCacheFiles(String key) {
        if (key == null) {
            return "";
        }
        File file = new File(getXyCacheFiles(), md5(key));
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return bos.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "readCacheFiles " + key, e);
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Writes the object with Java serialization to the path (its folder is created).
     */
    public static void writeObject(Object object, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "writeObject " + path, e);
        } finally {
            close(out);
        }
    }

    /**
     * Reads an object written by {@link #writeObject}; null when the file is missing or unreadable.
     */
    public static Object readObject(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            return in.readObject();
        } catch (Exception e) {
            Log.w(TAG, "readObject " + path, e);
            return null;
        } finally {
            close(in);
            close(fileIn);
        }
    }

    /**
     * A byte count as text: B, KB, MB, GB or TB with two decimals.
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return (long) size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * Deletes everything inside the folder at filePath (at any depth); with deleteThisPath the
     * folder itself too. A plain file at filePath is deleted.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (filePath == null || filePath.length() == 0) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }

    /**
     * Copies the file at fromPath to toPath (its folder is created). True when done.
     */
    public static boolean fileCopy(String fromPath, String toPath) {
        File from = new File(fromPath);
        if (!from.isFile()) {
            return false;
        }
        File to = new File(toPath);
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "fileCopy " + fromPath, e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Downloads url on a worker thread into the file dirPath + fileName (e.g. "/key.key"),
     * then tells the listener on the main thread: onSucc with the file, or onFaild (bad status,
     * network or file error; a partial file is not left behind).
     */
    public static void downLoadFile(final String url, final String dirPath, final String fileName,
                                    final OnSimpleDownLoadListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File result = download(url, dirPath, fileName);
                if (listener == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onSucc(result);
                        } else {
                            listener.onFaild();
                        }
                    }
                });
            }
        }, "RootFile-download").start();
    }

    private static File download(String url, String dirPath, String fileName) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        File dir = dir(dirPath);
        File target = new File(dir, fileName);
        File temp = new File(target.getAbsolutePath() + ".tmp");
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            close(out);
            out = null;
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                return null;
            }
            return target;
        } catch (Exception e) {
            Log.w(TAG, "downLoadFile " + url, e);
            return null;
        } finally {
            close(in);
            close(out);
            if (temp.exists()) {
                temp.delete();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}

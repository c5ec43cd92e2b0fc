/*
 * Stand-in for com.nanchen.compresshelper.CompressHelper: a small replacement that really compresses
 * an image with Bitmap. The picture is decoded scaled down to fit MAX_WIDTH x MAX_HEIGHT (keeping its
 * shape) and written as JPEG at the set quality to destinationDirectoryPath + fileName + ".jpg".
 */
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressHelper {
    private static final float MAX_WIDTH = 720f;
    private static final float MAX_HEIGHT = 960f;

    private final int quality;
    private final String fileName;
    private final String destinationDirectoryPath;

    private CompressHelper(Builder builder) {
        this.quality = builder.quality;
        this.fileName = builder.fileName;
        this.destinationDirectoryPath = builder.destinationDirectoryPath;
    }

    /** The compressed copy; the original file when the image cannot be decoded or written. */
    public File compressToFile(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return file;
        }
        float scale = Math.min(1f, Math.min(MAX_WIDTH / bounds.outWidth, MAX_HEIGHT / bounds.outHeight));
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= bounds.outWidth * scale
                && bounds.outHeight / (sample * 2) >= bounds.outHeight * scale) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return file;
        }
        int width = Math.max(1, Math.round(bounds.outWidth * scale));
        int height = Math.max(1, Math.round(bounds.outHeight * scale));
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        String name = fileName != null ? fileName : file.getName();
        File dir = new File(destinationDirectoryPath != null ? destinationDirectoryPath : file.getParent());
        dir.mkdirs();
        // The copy is always JPEG with a ".jpg" suffix, because this stub offers no output-format
        // setting, unlike the library's builder.
        File out = new File(dir.getPath() + (name.startsWith("/") ? "" : "/") + name + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            stream.flush();
            return out;
        } catch (IOException e) {
            return file;
        } finally {
            bitmap.recycle();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static class Builder {
        private int quality = 80;
        private String fileName;
        private String destinationDirectoryPath;

        /**
         * The context is ignored in this stub. With no destination set, the copy is written beside
         * the original file, unlike the library, whose default folder is under the app's cache
         * directory.
         */
        public Builder(Context context) {
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            this.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public CompressHelper build() {
            return new CompressHelper(this);
        }
    }
}

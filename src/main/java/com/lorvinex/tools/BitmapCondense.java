package com.lorvinex.tools;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.lorvinex.file.RootFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small image and size helpers.
 */
public class BitmapCondense {

    /**
     * Converts density-independent pixels to pixels for the context's display.
     */
    public static int DIPtoPX(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * True when the file starts with the GIF header "GIF8".
     */
    public static boolean isGif(String path) {
        if (path == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] head = new byte[4];
            int n = 0;
            while (n < 4) {
                int r = in.read(head, n, 4 - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return n == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Copies the file at src to dest (destination first), creating dest's folder when needed.
     * Returns true when the whole file was copied.
     */
    public static boolean copy(String dest, String src) {
        return RootFile.fileCopy(src, dest);
    }

    /**
     * Width and height of the image file without decoding its pixels; {0, 0} when it cannot be
     * read as an image.
     */
    public static int[] computOriginalSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int w = Math.max(options.outWidth, 0);
        int h = Math.max(options.outHeight, 0);
        return new int[]{w, h};
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}

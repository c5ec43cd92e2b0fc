package com.lorvinex.tools;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap encoding helpers.
 */
public class BitmapUtils {

    /**
     * Compresses the bitmap to JPEG at the given quality and returns it Base64-encoded
     * (no line breaks); null when there is no bitmap.
     */
    public static String bitmapToJpegBase64(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

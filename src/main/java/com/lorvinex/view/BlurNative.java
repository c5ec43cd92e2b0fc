package com.lorvinex.view;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a stack blur (a fast approximation of a Gaussian blur), in Java.
 */
public class BlurNative {

    /**
     * @param source the bitmap to blur; it is not changed
     * @param radius blur radius in px; below 1 a plain copy is returned
     * @return a new blurred ARGB_8888 bitmap
     */
    public static Bitmap doBlurBitmap(Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1)
            return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        blur(pix, w, h, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Stack blur of ARGB pixels in place: a horizontal pass, then a vertical pass. */
    static void blur(int[] pix, int w, int h, int radius) {
        int[] tmp = new int[pix.length];
        for (int y = 0; y < h; y++)
            blurLine(pix, tmp, y * w, 1, w, radius);
        for (int x = 0; x < w; x++)
            blurLine(tmp, pix, x, w, h, radius);
    }

    /**
     * One line of the stack blur: each output pixel is the weighted mean of the pixels within
     * radius, weights falling linearly from radius+1 at the centre (edges are clamped).
     */
    private static void blurLine(int[] in, int[] out, int start, int step, int len, int radius) {
        int div = (radius + 1) * (radius + 1);
        for (int i = 0; i < len; i++) {
            long a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int idx = i + k;
                if (idx < 0)
                    idx = 0;
                else if (idx >= len)
                    idx = len - 1;
                int c = in[start + idx * step];
                int weight = radius + 1 - Math.abs(k);
                a += ((c >>> 24) & 0xff) * weight;
                r += ((c >> 16) & 0xff) * weight;
                g += ((c >> 8) & 0xff) * weight;
                b += (c & 0xff) * weight;
            }
            out[start + i * step] = ((int) (a / div) << 24) | ((int) (r / div) << 16)
                    | ((int) (g / div) << 8) | (int) (b / div);
        }
    }
}

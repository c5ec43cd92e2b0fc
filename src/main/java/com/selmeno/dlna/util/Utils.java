/*
 * Provides null checks and conversions between "hh:mm:ss" strings and milliseconds.
 */
package com.selmeno.dlna.util;

import java.util.Locale;

/**
 * 工具类
 */
public class Utils {

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }

    /**
     * 把 "hh:mm:ss" 格式的时间转成毫秒，无法识别时返回 0
     */
    public static int getIntTime(String value) {
        if (isNull(value)) {
            return 0;
        }
        String[] parts = value.split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            // Seconds may have a fraction: "01:02:03.5" gives (3600 + 120 + 3.5) * 1000 = 3723500.
            // A part that is not a number yields 0.
            return (int) ((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 把毫秒转成 "hh:mm:ss"
     */
    public static String getStringTime(int ms) {
        // Fractions of a second are dropped. Hours do not wrap, so 90000000 ms gives 90000 s and
        // "25:00:00".
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}

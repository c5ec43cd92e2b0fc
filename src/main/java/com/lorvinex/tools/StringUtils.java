package com.lorvinex.tools;

import java.util.Locale;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Formats a time in milliseconds as "mm:ss", or "hh:mm:ss" from one hour up.
     */
    public static String generateTime(long time) {
        long totalSeconds = time / 1000;
        if (totalSeconds < 0) {
            totalSeconds = 0;
        }
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}

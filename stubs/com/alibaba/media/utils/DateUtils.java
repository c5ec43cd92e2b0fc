/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.utils.DateUtils: formats a date
 * the RFC 822 way in GMT (e.g. "Wed, 23 Dec 2015 11:15:16 GMT"), as the Date header and the
 * signature use it.
 */
package com.alibaba.media.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static String formatRfc822Date(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}

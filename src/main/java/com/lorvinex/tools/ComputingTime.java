/*
 * Turns between date strings, Unix timestamps and short Chinese display labels for times, ages,
 * star signs, elapsed durations and large counts. Every method is static and stands alone, with no
 * shared state between calls. Most methods take timestamps in seconds and multiply by 1000 before
 * handing them to Date or Calendar, but calculateInvalidTime, TimeCompute and
 * MillisecondtoDateformat take milliseconds. Calendar fields are read in the device default time
 * zone, except in calculateInvalidTime, which names its own zone.
 */
package com.lorvinex.tools;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 类说明：时间计算
 */
@SuppressLint("SimpleDateFormat")
public class ComputingTime {
    
    public static final String tag = "ComputingTime";
    
    /**
     * 日期转秒数
     * 
     * @param time
     *            (yyyy-MM-dd HH:mm:ss)
     * @return
     */
    public static int getTime(String time) {
        String re_time = null;
        // The pattern must match the input exactly, for example "2000-01-02 03:04:05", and is read
        // in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 使用parse方法生成Date
        Date d;
        int i = 0;
        // If parsing throws, re_time stays null and the method returns 0 rather than passing on an
        // error.
        try {
            d = sdf.parse(time);
            long l = d.getTime();
            // Divides the millisecond value by 1000 to get whole seconds.
            re_time = String.valueOf(l / 1000);// 截取秒
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(re_time))
            i = Integer.parseInt(re_time);
        
        return i;
    }

    /**
     * The first argument is the SimpleDateFormat pattern and the second is seconds since the
     * epoch. The cast to long comes before the multiply by 1000, so the int value cannot overflow.
     */
    public static String getInitTime(String date, int time) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(date);
        return dateFormatter.format(new Date((long)time * 1000));
    }

    /**
     * 获取星座
     * 
     * @param month
     * @param day
     * @return
     */
    public static String getAstro(int month, int day) {
        // A zero month or day means the date is unknown and gives an empty string. Any other month
        // must be 1 to 12 or the endDay lookup throws.
        if (month == 0 || day == 0) {
            return "";
        }
        
        // Holds thirteen entries, with the first sign repeated at the end. A late-December date in
        // month 12 stays at index 12 and so still finds a name.
        String[] enName = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座",
                "摩羯座" };
        
        int[] endDay = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 }; // 两个星座分割日
        
        // For example, month 1 and day 10 is before endDay[0], which is 20, so the index drops to
        // 0. Day 25 keeps index 1.
        int index = month;
        // 所查询日期在分割日之前，索引-1，否则不变
        if (day < endDay[month - 1]) {
            index -= 1;
        }
        return enName[index];
    }
    
    /**
     * 当天零点的时间戳
     * 
     * @return
     */
    public static int getCurDateTime() {
        // Clears every field below the day, so the result is local midnight of the current day in
        // seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int cutDayTime = (int) (calendar.getTimeInMillis() / 1000);
        return cutDayTime;
        
    }

    /**
     * 年龄
     * 
     * @param age 出生年份
     * @return
     */
    public static int getAge(int age) {
        // Zero stands for an unknown birth year and is returned unchanged.
        if (age == 0) {
            return age;
        }
        Calendar c = Calendar.getInstance(Locale.US);
        int iYear = c.get(Calendar.YEAR);
        // The result is the current year minus the birth year minus one, floored at 0. If the
        // current year is N, a birth year of N-20 gives 19.
        int realAge = iYear - age - 1;
        age = realAge > 0 ? realAge : 0;
        return age;
        
    }

    /**
     * 计算什么时间前
     * 
     * @param time
     * @return
     */
    public static String calculateInvalidTime(long time) {
        // The time argument is in milliseconds. Any time later than now returns an empty string.
        long TTime = System.currentTimeMillis();
        if (time <= TTime) {
            TimeZone timeZone = TimeZone.getTimeZone("ETC/GMT-8");// 设置为中国时区
            Calendar calendar = Calendar.getInstance(timeZone);
            // Treats the elapsed milliseconds as an instant after the epoch. Subtracting 1970 from
            // the year and 1 from the day of the month then turns the calendar fields into counts
            // of elapsed units, read in the chosen zone.
            calendar.setTimeInMillis(TTime - time);
            int year = calendar.get(Calendar.YEAR) - 1970;
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            
            HashMap<String, Integer> values = new HashMap<String, Integer>();
            values.put("year", year);
            values.put("month", month);
            values.put("day", day);
            values.put("hour", hour);
            values.put("minute", min);
            
            String[] strs = new String[] { "year", "month", "day", "hour", "minute" };
            String timeStr = "";
            ContentValues cv = new ContentValues();
            cv.put("year", "年");
            cv.put("month", "个月");
            cv.put("hour", "小时");
            cv.put("minute", "分钟");
            cv.put("day", "天");
            
            // Walks the units from year down to minute and keeps only the first one that is above
            // zero, because j reaches 1 on the first match and breaks the loop.
            for (int i = 0, j = 0; i < strs.length; i++) {
                if (values.get(strs[i]) > 0) {
                    timeStr += values.get(strs[i]) + cv.getAsString(strs[i]);
                    j++;
                    if (j == 1) {
                        break;
                    }
                }
            }
            
            // If every unit is zero, as when under a minute has passed, the text falls back to one
            // minute ago.
            if (TextUtils.isEmpty(timeStr)) {
            	timeStr = "1分钟前";
            } else {
            	timeStr = timeStr + "前";
            }

            return timeStr;
        } else {
            return "";
        }
    }
    
    /*
     * 计算日期
     */
    public static String converTime(long timestamp) {
        // The timestamp is in seconds, and the same Calendar is reused for "now" and then for the
        // given time.
        Calendar nowcalendar = null;
        int nowyear = 0;
        int nowmonth = 0;
        int nowdayinyear = 0;

        int createyear = 0 ;
        int createmonth = 0;
        int createdayinmonth = 0;
        int createdayinyear = 0;
        String out = null;
        int createminute = 0;
        int createhour = 0;

        nowcalendar = Calendar.getInstance();
        nowcalendar.setTimeInMillis(System.currentTimeMillis());
        TimeZone zone = TimeZone.getDefault();
        nowcalendar.setTimeZone(zone);
        nowyear = nowcalendar.get(Calendar.YEAR);
        nowmonth = nowcalendar.get(Calendar.MONTH) + 1;
        nowdayinyear = nowcalendar.get(Calendar.DAY_OF_YEAR);

        nowcalendar.setTimeInMillis(timestamp * 1000L);
        createyear = nowcalendar.get(Calendar.YEAR);
        createmonth = nowcalendar.get(Calendar.MONTH) + 1;
        createdayinyear = nowcalendar.get(Calendar.DAY_OF_YEAR);

        // Same day gives "HH:mm". Earlier in the same year gives yesterday or the day before for
        // gaps of 1 or 2 days, "MM-dd" for larger gaps and "time error" for future days. Any other
        // year gives "yyyy-MM-dd".
        if (nowyear == createyear && nowmonth == createmonth && nowdayinyear == createdayinyear) {
            createminute = nowcalendar.get(Calendar.MINUTE);
            createhour = nowcalendar.get(Calendar.HOUR_OF_DAY);
            out = String.format("%02d:%02d", createhour, createminute);
        } else if (nowyear == createyear) {
            // The gap is a day-of-year difference, so 31 December seen on 1 January falls to the
            // other-year branch and prints the full date, not yesterday.
            if (nowdayinyear - createdayinyear == 1) {
                out = "昨天";
            } else if (nowdayinyear - createdayinyear == 2) {
                out = "前天";
            } else if (nowdayinyear - createdayinyear < 0) {
                out = "time error";
            } else {
                createdayinmonth = nowcalendar.get(Calendar.DAY_OF_MONTH);
                out = String.format("%02d-%02d", createmonth, createdayinmonth);
            }
        } else if (nowyear != createyear) {
            createdayinmonth = nowcalendar.get(Calendar.DAY_OF_MONTH);
            out = String.format("%d-%02d-%02d", createyear, createmonth, createdayinmonth);
        }
        return out;
    }

    /**
     * 功能：根据时间戳计算日期
     * 今天 今天+时间
     * 昨天、前天、明天 昨天、前天、明天+时间
     * 今年其他日期 月+日+时间
     * 其他年份 年+月+日
     *
     * @param time 时间戳时间
     * @return
     */
    public static String calculateTime(long time) {
        // Works like converTime but adds "HH:mm" to every label except the other-year one. It also
        // names the next day as tomorrow.
        int nowyear = 0;
        int nowmonth = 0;
        int nowdayinyear = 0;
        Calendar nowcalendar = null;

        int createhour = 0;
        int createmonth = 0;
        int createminute = 0;
        int createyear = 0;
        int createdayinmonth = 0;
        int createdayinyear = 0;
        String out = null;

        nowcalendar = Calendar.getInstance();
        nowcalendar.setTimeInMillis(System.currentTimeMillis());
        TimeZone zone = TimeZone.getDefault();
        nowcalendar.setTimeZone(zone);
        nowyear = nowcalendar.get(Calendar.YEAR);
        nowmonth = nowcalendar.get(Calendar.MONTH) + 1;
        nowdayinyear = nowcalendar.get(Calendar.DAY_OF_YEAR);

        nowcalendar.setTimeInMillis(time * 1000L);
        createyear = nowcalendar.get(Calendar.YEAR);
        createmonth = nowcalendar.get(Calendar.MONTH) + 1;
        createdayinyear = nowcalendar.get(Calendar.DAY_OF_YEAR);
        createminute = nowcalendar.get(Calendar.MINUTE);
        createhour = nowcalendar.get(Calendar.HOUR_OF_DAY);

        if (nowyear == createyear && nowmonth == createmonth && nowdayinyear == createdayinyear) {
            out = "今天 " + String.format("%02d:%02d", createhour, createminute);
        } else if (nowyear == createyear) {
            if (nowdayinyear - createdayinyear == 1) {
                out = "昨天 " + String.format("%02d:%02d", createhour, createminute);
            } else if (nowdayinyear - createdayinyear == 2) {
                out = "前天 " + String.format("%02d:%02d", createhour, createminute);
            } else if (createdayinyear - nowdayinyear == 1) {
                out = "明天 " + String.format("%02d:%02d", createhour, createminute);
            } else {
                createdayinmonth = nowcalendar.get(Calendar.DAY_OF_MONTH);
                out = String.format("%02d-%02d %02d:%02d", createmonth, createdayinmonth, createhour, createminute);
            }
        } else if (nowyear != createyear) {
            createdayinmonth = nowcalendar.get(Calendar.DAY_OF_MONTH);
            out = String.format("%d-%02d-%02d", createyear, createmonth, createdayinmonth);
        }
        return out;
    }

    /**
     * 判断是否是同一天
     *
     * @param time1 时间戳
     * @param time2 时间戳
     * @return
     */
    public static boolean isSameDay(long time1, long time2) {
        // Both arguments are seconds. The days are compared by year and day of year in the default
        // zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time1 * 1000L);
        int year1 = calendar.get(Calendar.YEAR);
        int dayinyear1 = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTimeInMillis(time2 * 1000L);
        int year2 = calendar.get(Calendar.YEAR);
        int dayinyear2 = calendar.get(Calendar.DAY_OF_YEAR);

        if (year1 == year2 && dayinyear1 == dayinyear2)
            return true;
        else
            return false;
    }
    
    /**
     * Both arguments are milliseconds. The result is "HH:mm" for the same day, yesterday or the
     * day before plus the time for gaps of 1 or 2 days in the same year, and otherwise "MM-dd
     * HH:mm". A year prefix is added when the year differs, as in "2001-03-04 05:06".
     */
    public static String TimeCompute(long itemtime, long nowTime) {
        // The zh-CN locale only picks the calendar's locale rules. Hours are still read in the
        // default time zone.
        Locale locale = new Locale("zh", "CN");
        Calendar cal = Calendar.getInstance(locale);
        cal.setTimeInMillis(nowTime);
        Calendar itemCal = Calendar.getInstance(locale);
        itemCal.setTimeInMillis(itemtime);
        
        String time = String.format("%02d", itemCal.get(Calendar.HOUR_OF_DAY)) + ":"
                + String.format("%02d", itemCal.get(Calendar.MINUTE));
        
        if (cal.get(Calendar.DAY_OF_YEAR) != itemCal.get(Calendar.DAY_OF_YEAR)
                || cal.get(Calendar.YEAR) != itemCal.get(Calendar.YEAR)) {
            if (cal.get(Calendar.YEAR) == itemCal.get(Calendar.YEAR)
                    && (cal.get(Calendar.DAY_OF_YEAR) - itemCal.get(Calendar.DAY_OF_YEAR)) <= 2
                    && (cal.get(Calendar.DAY_OF_YEAR) - itemCal.get(Calendar.DAY_OF_YEAR)) > 0) {
                if (cal.get(Calendar.DAY_OF_YEAR) - itemCal.get(Calendar.DAY_OF_YEAR) <= 1) {
                    time = "昨天 " + time;
                } else {
                    time = "前天 " + time;
                }
                return time;
            }
            time = String.format("%02d", itemCal.get(Calendar.MONTH) + 1) + "-"
                    + String.format("%02d", itemCal.get(Calendar.DAY_OF_MONTH)) + " " + time;
        }
        if (cal.get(Calendar.YEAR) != itemCal.get(Calendar.YEAR)) {
            time = itemCal.get(Calendar.YEAR) + "-" + time;
        }
        return time;
    }

    public static String SecondstoDateformat(int Seconds) {
        // The cast to long comes before the multiply, so large second counts do not overflow int.
        long Millisecond = (long) Seconds * 1000;
        return MillisecondtoDateformat(Millisecond);
    }

    public static String MillisecondtoDateformat(long milliseconds) {
        Date dt = new Date(milliseconds);
        // Fields are not zero-padded, so 5 March at 09:07 prints as "3/5 9:7". The month gets +1
        // because Date months start at 0.
        String ymd = dt.getMonth() + 1 + "/" + dt.getDate() + " " + dt.getHours() + ":" + dt.getMinutes();
        return ymd;
    }

    public static String MilliseTime(int time) {
        // Splits a count of seconds into hours, minutes and seconds and leaves out any zero part.
        // For example, 3725 gives 1小时2分5秒, and 0 gives an empty string.
        int hour = time / 3600;
        int hourYu = time % 3600;
        int minute = hourYu / 60;
        int seconds = hourYu % 60;
        String strTime = "";
        if (hour > 0) {
            strTime += hour + "小时";
        }

        if (minute > 0) {
            strTime += minute + "分";
        }

        if (seconds > 0) {
            strTime += seconds + "秒";
        }
        return strTime;
    }
}

/*
 * Tracks per-day video watch time in TTKVodConfig storage and turns it into gold rewards, and also
 * keeps per-day counters and request flags. addTime is the core. On the first call of a new day it
 * resets the stored totals and reward flags. It then adds the seconds since the last call to both
 * play time and watch time, fires the OnVideoPlayTime listener, and grants at most one reward
 * threshold per call. Most keys join a fixed prefix with the user id, and the counter and flag
 * keys also append the current date, so each date gets its own key.
 */
package com.lorvinex.ttkvod.gold;

import android.text.TextUtils;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;

public class PlayTimeUtil {
public static final String PLAY_TIME = "playTime";
public static final String USER_WATCH_TIME = "userWatchTime";
public static final String FIRST_WATCH_TIME = "firstWatchTime";
public static final String LAST_PLAY_KEY = "lastPlayKey";
public static final String CAN_SHOW_TOAST = "canShowToast";
public static final String OPEN_APP_TIME = "openAppTime";
public static final String IS_OPEN_APP_TIME_REQUEST = "isOpenAppTimeRequest";
public static final String IS_READ_MOVIEINFO_TIME_REQUEST = "isReadMovieInfoTimeRequest";
public static final String READ_MOVIE_INFO_TIME = "ReadMovieInfoTime";
public static final String IS_USER_APP_TIME_REQUEST = "isUserAppTimeRequest";
/**
 * Seconds since the epoch at the last addTime or setLastPlayTime call. It is held only in memory
 * and starts at 0, so setLastPlayTime must run when playback begins; otherwise the first addTime
 * counts every second since the epoch.
 */
private static int lastPlayTime;
/**
 * Watch-time thresholds in seconds, largest first, paired by index with the rewards in
 * watchTimeArr: 1800 gives 30, 900 gives 15 and 300 gives 5.
 */
public static int[] timeArr = new int[]{1800, 900, 300};
public static int[] watchTimeArr = new int[]{30, 15, 5};

public static OnVideoPlayTime onVideoPlayTime;

public static void setOnVideoPlayTime(OnVideoPlayTime videoPlayTime) {
    onVideoPlayTime = videoPlayTime;
}

private PlayTimeUtil() {
}

public static int addTime() {
    int gold = 0;
    String date = String.valueOf(ComputingTime.getCurDateTime());
    String lastKey = getLastKey();

    // If the stored date differs from today or none is stored, the day's play time, reward flags
    // and watch time are reset before this interval is added.
    if (!date.equals(lastKey) || TextUtils.isEmpty(lastKey)) {
        cleanPlayTime();
        setLastKey();
        clearCanShowToast();
        setUserWatchTime(0, false);
    }

    // Interval in seconds since the previous call. Calling setLastPlayTime right after makes the
    // next call measure from now.
    int now = (int) (System.currentTimeMillis() / 1000);
    int playTime = now - lastPlayTime;
    setLastPlayTime();
    savePlayTime(getPlayTime() + playTime);
    setUserWatchTime(playTime, true);
    int watchTime = getUserWatchTime();
    System.out.println("watchTime = " + watchTime);
    System.out.println("playTime1 = " + playTime);
    System.out.println("playTime = " + getPlayTime());

    if (onVideoPlayTime != null) {
        onVideoPlayTime.onPlayTime(playTime);
    }

    // Checks thresholds largest first, awards the first reached threshold whose flag is not yet
    // set, then stops. For example, a watch time of 1000 is below 1800, reaches 900 and returns
    // 15. The next call, with 900 now flagged, reaches 300 and returns 5, and later calls return 0
    // until 1800 is reached.
    for (int i = 0; i < timeArr.length; i++) {
        if (watchTime >= timeArr[i]) {
            boolean is = isCanShowToast(timeArr[i]);
            if (is == false) {
                setCanShowToast(timeArr[i]);
                gold = watchTimeArr[i];
                break;
            }
        }
    }
    return gold;
}

public static void setLastPlayTime() {
    lastPlayTime = (int) (System.currentTimeMillis() / 1000);
}

public static void savePlayTime(int time) {
    TTKVodConfig.setIntByKey(PLAY_TIME + TTKVodConfig.getUserId(), time);
}

public static int getPlayTime() {
    return TTKVodConfig.getIntByKey(PLAY_TIME + TTKVodConfig.getUserId());
}

public static void setLastKey() {
    String time = String.valueOf(ComputingTime.getCurDateTime());
    TTKVodConfig.setStringByKey(LAST_PLAY_KEY + TTKVodConfig.getUserId(), time);
}

public static String getLastKey() {
    return TTKVodConfig.getStringByKey(LAST_PLAY_KEY + TTKVodConfig.getUserId());
}

/**
 * Reward flags are keyed by threshold only, without the user id, unlike the time totals.
 */
public static boolean isCanShowToast(int time) {
    return TTKVodConfig.getBooleanByKey(CAN_SHOW_TOAST + String.valueOf(time), false);
}

public static void setCanShowToast(int time) {
    TTKVodConfig.setBooleanByKey(CAN_SHOW_TOAST + String.valueOf(time), true);
}

public static void clearCanShowToast() {
    for (int i : timeArr) {
        TTKVodConfig.setBooleanByKey(CAN_SHOW_TOAST + String.valueOf(i), false);
    }
}

/**
 * With isPlus the value is added to the stored total; otherwise it replaces the total.
 */
public static void setUserWatchTime(int watchTime, boolean isPlus) {
    if (isPlus) {
        int time = TTKVodConfig.getIntByKey(USER_WATCH_TIME + TTKVodConfig.getUserId());
        TTKVodConfig.setIntByKey(USER_WATCH_TIME + TTKVodConfig.getUserId(), watchTime + time);
    } else {
        TTKVodConfig.setIntByKey(USER_WATCH_TIME + TTKVodConfig.getUserId(), watchTime);
    }
}

public static int getUserWatchTime() {
    return TTKVodConfig.getIntByKey(USER_WATCH_TIME + TTKVodConfig.getUserId());
}

public static void setFirstWatchTime() {
    TTKVodConfig.setIntByKey(FIRST_WATCH_TIME, ComputingTime.getCurDateTime());
}

public static int getFirstWatchTime() {
    return TTKVodConfig.getIntByKey(FIRST_WATCH_TIME);
}

/**
 * Returns true on the first call for a date and records that date, so later calls on the same day
 * return false.
 */
public static boolean isShowFirst() {
    if (getFirstWatchTime() == 0 || getFirstWatchTime() != ComputingTime.getCurDateTime()) {
        setFirstWatchTime();
        return true;
    } else {
        return false;
    }
}

public static void cleanPlayTime() {
    savePlayTime(0);
}

public interface OnVideoPlayTime {

    public void onPlayTime(int playTime);

}

/**
 * Counts only when UserHelper.isLogin reports a logged-in user. The key carries the user id and
 * the date, so each day has its own count.
 */
public static void setOpenAppTime(BaseActivity mBaseActivity) {
    boolean result = UserHelper.isLogin(mBaseActivity, false);
    if (result) {
        int time = getOpenAppTime() + 1;
        TTKVodConfig.setIntByKey(OPEN_APP_TIME + TTKVodConfig.getUserId() + ComputingTime.getCurDateTime(), time);
    }
}

public static int getOpenAppTime() {
    return TTKVodConfig.getIntByKey(OPEN_APP_TIME + TTKVodConfig.getUserId() + ComputingTime.getCurDateTime());
}

public static void setIsOpenAppTimeRequest() {
    TTKVodConfig.setBooleanByKey(IS_OPEN_APP_TIME_REQUEST + TTKVodConfig.getUserId() + ComputingTime.getCurDateTime(), true);
}

public static boolean isOpenAppTimeRequest() {
    return TTKVodConfig.getBooleanByKey(IS_OPEN_APP_TIME_REQUEST + TTKVodConfig.getUserId() + ComputingTime.getCurDateTime(), false);
}

public static void setReadMovieInfoTime(BaseActivity mBaseActivity) {
    boolean result = UserHelper.isLogin(mBaseActivity, false);
    if (result) {
        int time = getReadMovieInfoTime() + 1;
        System.out.println("setReadMovieInfoTime = " + time);
        TTKVodConfig.setIntByKey(READ_MOVIE_INFO_TIME + TTKVodConfig.getUserId() + ComputingTime.getCurDateTime(), time);
        if (!isReadMovieInfoTimeRequest() && time >= 10) {
        }
    }
}

public static int getReadMovieInfoTime() {
    return TTKVodConfig.getIntByKey(READ_MOVIE_INFO_TIME + TTKVodConfig.getUserId() + ComputingTime.getCurDateTime());
}

public static void setIsReadMovieInfoTimeRequest() {
    TTKVodConfig.setBooleanByKey(IS_READ_MOVIEINFO_TIME_REQUEST + TTKVodConfig.getUserId() + ComputingTime.getCurDateTime(), true);
}

public static boolean isReadMovieInfoTimeRequest() {
    return TTKVodConfig.getBooleanByKey(IS_READ_MOVIEINFO_TIME_REQUEST + TTKVodConfig.getUserId() + ComputingTime.getCurDateTime(), false);
}

public static void setIsUserAppTimeRequest(){
    TTKVodConfig.setBooleanByKey(IS_USER_APP_TIME_REQUEST + TTKVodConfig.getUserId() + ComputingTime.getCurDateTime(), true);
}

public static boolean isUserAppTimeRequest() {
    return TTKVodConfig.getBooleanByKey(IS_USER_APP_TIME_REQUEST + TTKVodConfig.getUserId() + ComputingTime.getCurDateTime(), false);
}
}

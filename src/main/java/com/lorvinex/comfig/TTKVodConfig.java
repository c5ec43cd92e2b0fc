/*
 * Holds the app-wide settings in static state: one private preferences file, the logged-in
 * account, the dynamic config, the application context and a main-thread handler. initConfig must
 * run first, because prefs(), the server URL getters and the SMS getters all dereference the
 * stored context. initConfig also reloads the saved config text and the account, so both are
 * available at start-up. The typed getters and setters go through prefs(), and the account setter
 * stores the account as JSON so that the next initConfig can restore it. showMsg lets any thread
 * raise a toast by moving to the main looper.
 */
package com.lorvinex.comfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvinex.entity.DynamicConfig;
import com.lorvinex.entity.TTKAccount;
import com.lorvinex.file.RootFile;
import com.qpstv.app.R;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用配置：偏好设置中的键值、登录账号与会话、服务器下发的动态配置
 */
public class TTKVodConfig {

    private static final String PREFS = "ttkvod_config";
    private static final String CONFIG_KEY = "dynamic_config";
    private static final String LOGIN_ACCOUNT_KEY = "login_account_info";
    private static final String SESSION_KEY = "session_key";
    private static final String LOGIN_TYPE_KEY = "login_type";
    private static final String OPEN_ID_KEY = "open_id";
    private static final String ACCESS_TOKEN_KEY = "access_token";
    private static final String CACHE_REMOVED_SD_KEY = "cache_video_removed_sd";
    /**
     * This is only a prefix; getVideoCount appends the movie id, so movie 42 is stored under
     * "video_count_42".
     */
    private static final String VIDEO_COUNT_KEY = "video_count_";
    private static final String CHECK_IN_SERVER_KEY = "check_in_server";

    /** 应用版本名 */
    public static String version = "1.0";
    /** 是否显示广告（设置页可关闭） */
    public static boolean isShowAd = true;

    /**
     * Holds the application context rather than the caller's, so no Activity is kept alive; it is
     * null until initConfig runs.
     */
    private static Context mContext;
    /**
     * Null until initConfig restores a parsable saved copy or setDynamicConfig is called.
     */
    private static DynamicConfig mDynamicConfig;
    private static TTKAccount mLoginAccount;
    private static Handler mMainHandler;

    /**
     * Keeps the context, reads the version and restores the config saved by the last successful
     * load, so getDynamicConfig is not null before the next one arrives.
     */
    public static void initConfig(Context context) {
        mContext = context.getApplicationContext();
        mMainHandler = new Handler(Looper.getMainLooper());
        // If the package lookup throws or versionName is null, version keeps its default "1.0".
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            if (info.versionName != null)
                version = info.versionName;
        } catch (Exception e) {
        }
        // getStringByKey returns "" when the key is absent, so a first launch skips parsing and
        // leaves the config null.
        String saved = getStringByKey(CONFIG_KEY);
        if (!TextUtils.isEmpty(saved)) {
            try {
                mDynamicConfig = new Gson().fromJson(saved, DynamicConfig.class);
            } catch (Exception e) {
                // Unparsable saved text leaves the config null instead of failing start-up.
                mDynamicConfig = null;
            }
        }
        mLoginAccount = TTKAccount.toUserinfo(getStringByKey(LOGIN_ACCOUNT_KEY));
    }

    public static Context getConfigContext() {
        return mContext;
    }

    public static boolean isDebug() {
        return mContext != null && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** 服务器要求隐藏广告时为 true */
    public static boolean checkInServer() {
        return getBooleanByKey(CHECK_IN_SERVER_KEY);
    }

    public static void showMsg(Object msg) {
        // A null argument becomes the text "null" here, so it passes the null check of the
        // overload below.
        showMsg(String.valueOf(msg), Toast.LENGTH_SHORT);
    }

    public static void showMsg(final String msg, final int duration) {
        if (mContext == null || msg == null)
            return;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Toast accepts only LENGTH_SHORT or LENGTH_LONG, so a larger value such as 3000
                // is clamped to LENGTH_LONG.
                Toast.makeText(mContext, msg, duration > Toast.LENGTH_LONG ? Toast.LENGTH_LONG : duration).show();
            }
        };
        // On the main thread the toast shows at once; on any other thread it is posted to the
        // main-looper handler made in initConfig.
        if (Looper.myLooper() == Looper.getMainLooper())
            show.run();
        else
            mMainHandler.post(show);
    }

    // ------------------------------------------------------------------ 动态配置

    public static DynamicConfig getDynamicConfig() {
        return mDynamicConfig;
    }

    public static void setDynamicConfig(DynamicConfig config) {
        mDynamicConfig = config;
    }

    /** 动态配置的地址：应用设置中的服务器 */
    public static String getConfigUrl() {
        // The resource value is used as a prefix and no separator is added, so it has to end with
        // its own slash.
        return getServerUrl() + "index.php?c=config&a=index";
    }

    /** 偏好设置中保存配置原文的键 */
    public static String getConfigKey() {
        return CONFIG_KEY;
    }

    /** 热门搜索列表的地址 */
    public static String getSearchHotUrl() {
        return getServerUrl() + "index.php?c=search&a=hot";
    }

    private static String getServerUrl() {
        return mContext.getString(R.string.server_base_url);
    }

    /**
     * Parses the answer; a non-empty key keeps the text as the response cache that
     * XyHttpManage reads back under the same key.
     */
    public static <T> T pareData(String key, String json, Class<T> cls) {
        // A malformed answer throws from Gson to the caller and nothing is cached; null or empty
        // text yields null.
        T data = new Gson().fromJson(json, cls);
        // Only a parsed, non-null answer with a non-empty key is written, so a failed parse never
        // overwrites a good cache.
        if (data != null && !TextUtils.isEmpty(key)) {
            RootFile.wirteCacheFiles(key, json);
        }
        return data;
    }

    // ------------------------------------------------------------------ 登录账号

    public static TTKAccount getLoginAccount() {
        return mLoginAccount;
    }

    public static void setLoginAccount(TTKAccount account) {
        mLoginAccount = account;
        // Logging out stores "", the same value an absent key reads as, so initConfig sees both
        // states alike.
        setStringByKey(LOGIN_ACCOUNT_KEY, account == null ? "" : new Gson().toJson(account));
    }

    public static void setLoginUserNickname(String nickname) {
        // Does nothing when logged out; otherwise the whole account is written back, so the new
        // nickname survives a restart.
        if (mLoginAccount != null) {
            mLoginAccount.setNickname(nickname);
            setLoginAccount(mLoginAccount);
        }
    }

    /** 未登录时为 0 */
    public static int getUserId() {
        return mLoginAccount == null ? 0 : mLoginAccount.getId();
    }

    public static String getSessionKey() {
        return getStringByKey(SESSION_KEY);
    }

    public static void setSessionKey(String key) {
        setStringByKey(SESSION_KEY, key);
    }

    public static int getLoginType() {
        return getIntByKey(LOGIN_TYPE_KEY);
    }

    public static void setLoginType(int type) {
        setIntByKey(LOGIN_TYPE_KEY, type);
    }

    public static String getOpenId() {
        return getStringByKey(OPEN_ID_KEY);
    }

    public static void setOpenId(String openId) {
        setStringByKey(OPEN_ID_KEY, openId);
    }

    public static String getAccessToken() {
        return getStringByKey(ACCESS_TOKEN_KEY);
    }

    public static void setAccessToken(String token) {
        setStringByKey(ACCESS_TOKEN_KEY, token);
    }

    /** 每个请求的 user_param 头：用户、会话、设备与版本 */
    public static String getUserParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        // HashMap gives no fixed key order; when logged out with nothing stored, the header holds
        // uid 0, key "", device_id "" and the current version.
        params.put("uid", getUserId());
        params.put("key", getSessionKey());
        params.put("device_id", getStringByKey("device_id"));
        params.put("version", version);
        return new Gson().toJson(params);
    }

    // ------------------------------------------------------------------ 设备

    public static String getIMEI(Context context) {
        try {
            // getDeviceId can throw without the phone-state permission or return null or empty;
            // each of these cases falls through to ANDROID_ID.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            if (!TextUtils.isEmpty(id))
                return id;
        } catch (Exception e) {
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 网卡地址；noColon 为 true 时去掉冒号 */
    public static String getMacAddr(boolean noColon) {
        // Returned unchanged when no interface matches or the enumeration fails.
        String mac = "02:00:00:00:00:00";
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] addr = nif.getHardwareAddress();
                // Only the first interface whose name starts with wlan and that has a hardware
                // address is used.
                if (addr == null || addr.length == 0 || !nif.getName().startsWith("wlan"))
                    continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : addr)
                    sb.append(String.format("%02x:", b));
                // Drops the trailing colon: "1a:ff:" becomes "1a:ff", and noColon then gives
                // "1aff".
                mac = sb.substring(0, sb.length() - 1);
                break;
            }
        } catch (Exception e) {
        }
        return noColon ? mac.replace(":", "") : mac;
    }

    public static String getSmsAppkey() {
        return mContext.getString(R.string.sms_app_key);
    }

    public static String getSmsAppsecret() {
        return mContext.getString(R.string.sms_app_secret);
    }

    // ------------------------------------------------------------------ 缓存设置

    public static boolean isCacheVideoRemovedSD() {
        return getBooleanByKey(CACHE_REMOVED_SD_KEY);
    }

    public static void setCacheVideoRemovedSD(boolean removed) {
        setBooleanByKey(CACHE_REMOVED_SD_KEY, removed);
    }

    public static int getVideoCount(int movieId) {
        return getIntByKey(VIDEO_COUNT_KEY + movieId);
    }

    public static void setVideoCount(int movieId, int count) {
        setIntByKey(VIDEO_COUNT_KEY + movieId, count);
    }

    // ------------------------------------------------------------------ 偏好设置

    private static SharedPreferences prefs() {
        // Android returns the same instance for a given name, so fetching it on every call is
        // cheap.
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanByKey(String key) {
        return getBooleanByKey(key, false);
    }

    public static boolean getBooleanByKey(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void setBooleanByKey(String key, boolean value) {
        // apply writes to disk in the background, but the new value can be read from the same
        // preferences at once.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getIntByKey(String key) {
        return prefs().getInt(key, 0);
    }

    public static void setIntByKey(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getStringByKey(String key) {
        // A missing key reads as "", never null, and the isEmpty checks in initConfig rely on
        // this.
        return prefs().getString(key, "");
    }

    public static void setStringByKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLongByKey(String key) {
        return prefs().getLong(key, 0);
    }

    public static void setLongByKey(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}

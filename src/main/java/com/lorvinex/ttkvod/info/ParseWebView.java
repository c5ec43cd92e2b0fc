/*
 * Runs a parser script inside one hidden WebView and connects Java callers to it. The script is
 * downloaded from a configured URL, stored as a cache file and loaded from there. Callers store a
 * listener wrapper under a pdid, a keyword or a fixed key, then evaluate a JavaScript call; the
 * script answers through the outInterface bridge, whose methods post to the handler, look up the
 * matching wrapper and notify it. The script can also ask Java to run HTTP requests and to read or
 * write cache files, and HTTP results come back by calling a named script function. A console
 * error fails pending listeners, empties both maps and reloads the script.
 */
package com.lorvinex.ttkvod.info;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.FunctionUrls;
import com.lorvinex.entity.MovieItemSource;
import com.lorvinex.entity.SearchList;
import com.lorvinex.entity.TicketInfo;
import com.lorvinex.file.RootFile;
import com.lorvinex.http.ConfigManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.ParseRespone;
import com.lorvinex.tools.CheckNetState;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

public class ParseWebView {

    /**
     * Set by getInstance on first use; the WebView itself lives in the static webView field, so it
     * outlives any one caller.
     */
    public static ParseWebView mParseWebView;
    private Context context;
    /**
     * Key under which playerFloatAdRequest stores its wrapper in mVideoDataListeners, next to the
     * pdid keys.
     */
    public static final String PLAYER_FLOAT_ADKEY = "player456";

    public final boolean isTest = false;

    /**
     * Pending wrappers for parse answers, keyed by pdid or by the fixed keys PLAYER_FLOAT_ADKEY
     * and "ticket"; a new put with the same key replaces the waiting wrapper, and a console error
     * clears the whole map.
     */
    private ConcurrentHashMap<String, OnWebResponseListenerWrapper> mVideoDataListeners = new ConcurrentHashMap<>();

    /**
     * Pending wrappers for association search keyed by keyword; assoSearch clears it before
     * adding, so at most one search waits at a time.
     */
    private ConcurrentHashMap<String, OnWebResponseListenerWrapper> mSearchListeners = new ConcurrentHashMap(1);


    private static WebView webView;
    /**
     * Set when WebView creation throws or the remote script download fails; while it is set, load
     * takes the remote path and isWebError() retries.
     */
    private boolean isWebError;

    /**
     * Built with no arguments, so it posts to the looper of the thread that constructed this
     * object; bridge methods run on a WebView background thread and post here before touching
     * listeners or the WebView.
     */
    Handler handler = new Handler();

    OnForbinCommentListener onForbinCommentListener;

    /**
     * Either listener may be null; each bridge method checks the one it needs before calling it.
     */
    public static class OnWebResponseListenerWrapper {
        public OnWebResponseListenerWrapper(OnHttpResponseListener mHttpListener, OnJsErrorListener mJsListener) {
            this.mHttpListener = mHttpListener;
            this.mJsListener = mJsListener;
        }

        public OnHttpResponseListener mHttpListener;
        public OnJsErrorListener mJsListener;
    }

    public static final String FILE_NAME = "/parse.html";
    /**
     * Static flag that becomes true once a downloaded script has been written to the cache file;
     * load then opens that file instead of downloading, and update() sets it back to false.
     */
    private static boolean isReadCache;
    /**
     * Told after every page finish, including reloads after errors; nothing here removes an entry
     * once added.
     */
    static List<OnLoadSuccListener> onLoadSuccListeners;

    public static void addOnLoadSuccListener(OnLoadSuccListener onLoadSuccListener) {
        if (onLoadSuccListeners == null) {
            onLoadSuccListeners = new ArrayList<>();
        }
        onLoadSuccListeners.add(onLoadSuccListener);
    }

    public interface OnLoadSuccListener {
        void onLoadSucc();
    }

    private boolean isLoadSucc;

    public boolean isLoadSucc() {
        return isLoadSucc;
    }

    /**
     * Only reports that the WebView object exists, not that the script has loaded or run init.
     */
    public static boolean isWebParamsOk() {
        return webView != null;
    }

    /**
     * The Context passed on the first call is the one kept for the WebView and for resource
     * lookups; later arguments are ignored.
     */
    public static ParseWebView getInstance(Context context) {
        if (mParseWebView == null) {
            mParseWebView = new ParseWebView(context);
        }
        return mParseWebView;
    }

    /**
     * A reload started here is asynchronous, so the value returned is still the old error state.
     */
    public boolean isWebError() {
        if (isWebError) {
            load();
        }
        return isWebError;
    }

    public void testLocalStorage() {
        String js = "javascript:testLocalStorage()";
        loadJs(js);
    }

    /**
     * If creating the WebView throws, init is skipped and isWebError stays true, so later calls to
     * isWebError() try load again.
     */
    private ParseWebView(Context context) {
        try {
            this.context = context;

            webView = new WebView(context);
            init();
        } catch (Exception e) {
            e.printStackTrace();
            this.isWebError = true;
        }
    }

    String tempFuncation;
    ParseRespone tempParseRespone;

    /**
     * Configures settings, registers the bridge and both clients, and ends by calling load; it
     * also clears isWebError first.
     */
    public void init() {
        isWebError = false;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        // The script is loaded from a file but reaches the network and the cache only through
        // outInterface, so it gets no access to other files or origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // Makes WebParseInterface reachable from the page as window.outInterface; on API 17 and
        // above only its @JavascriptInterface methods are exposed.
        webView.addJavascriptInterface(new WebParseInterface(), "outInterface");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each page load the script's init gets the app version, the literal 1 and
                // the function URLs as JSON, escaped so it fits in a single-quoted string.
                FunctionUrls function_urls = TTKVodConfig.getDynamicConfig().getFunction_urls();
                Gson gson = new Gson();

                String js = "javascript:init('" + TTKVodConfig.version + "',1,'" + StringEscapeUtils.escapeJavaScript(gson.toJson(function_urls)) + "')";
                debugError("js = " + js);
                webView.loadUrl(js);
                // Stays true across later reloads, so calls made during a reload are sent straight
                // away.
                isLoadSucc = true;//主要代表init完成，未必完全load
                // Sends the comment check queued by isForbinComment before the page was ready,
                // then drops it so it runs only once.
                if (pendingForbinJs != null) loadJs(pendingForbinJs);
                pendingForbinJs = null;
                if (onLoadSuccListeners != null) {
                    for (OnLoadSuccListener onLoadSuccListener : onLoadSuccListeners) {
                        onLoadSuccListener.onLoadSucc();
                    }
                }
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                try {
                    super.onConsoleMessage(consoleMessage);
                    debugError("onConsoleMessage = " + consoleMessage.message() + " -> " + consoleMessage.messageLevel());
                    RootFile.wirteCacheFiles("parseLog.txt", consoleMessage.message(), false);
                    // On an ERROR message pending video and search listeners get onError, both
                    // maps are emptied, the message is saved to jsError.txt and the script is
                    // loaded again.
                    if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                        Iterator<String> iterator = mVideoDataListeners.keySet().iterator();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            mVideoDataListeners.get(key).mJsListener.onError();
                        }

                        iterator = mSearchListeners.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            mSearchListeners.get(key).mJsListener.onError();
                        }

                        mVideoDataListeners.clear();
                        mSearchListeners.clear();
                        RootFile.wirteCacheFiles("jsError.txt", consoleMessage.message(), false);
                        load();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true tells WebView the message was handled here.
                return true;
            }
        });

        load();
    }

    public interface OnJsErrorListener {
        void onError();
    }

    /**
     * A cached script is used only while isReadCache is set and no error is recorded; otherwise
     * the script is fetched, written to FILE_NAME in the cache directory and opened as a file URL.
     */
    public void load() {
        if (isReadCache && !isWebError) {
            debugError("加载web 本地js");
            webView.loadUrl("file:///" + RootFile.getXyCacheFiles() + FILE_NAME);
        } else {
            debugError("加载web 远程js");
            // Posted with zero delay, so the request is started from the handler's thread even
            // when load is reached from a bridge method such as update.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String rmote = context.getString(com.qpstv.app.R.string.parse_client_url);
                    ConfigManage.getInstance().requestParse(rmote, new OnHttpResponseListener() {
                        @Override
                        public void onSucces(Object object, boolean isOldApi) {
                            String json = object.toString();
                            RootFile.wirteCacheFiles(FILE_NAME, json, false);
                            webView.loadUrl("file:///" + RootFile.getXyCacheFiles() + FILE_NAME);
                            isReadCache = true;
                        }

                        @Override
                        public void onError(String error) {
                            // isReadCache is left as it was, but with isWebError set the next load
                            // downloads again.
                            isWebError = true;
                        }

                        @Override
                        public void onNetDisconnect() {
                            isWebError = true;
                        }
                    });
                }
            }, 0);
        }
    }

    public interface OnForbinCommentListener {
        void onForbinComm(int isForbin);
    }

    /**
     * Methods the script calls through outInterface; they run on a WebView background thread, not
     * the UI thread.
     */
    class WebParseInterface {
        public WebParseInterface() {
        }

        @JavascriptInterface
        public void clientCallback_parse(boolean isNeedDecode, final String pdid, final String message) {
            debugError("isNeedDecode = " + isNeedDecode);
            debugError("pdid = " + pdid);
            debugError("message = " + message);
            RootFile.wirteCacheFiles("parseLog1.txt", message, false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Object o = message;
                    BaseActivity.subLog(o.toString(), "parse web response");
                    try {
                        final MovieItemSource movieItemSource = MovieItemSource.analysis(message);

                        // deCodeId returns the id unchanged, so the key is the same pdid that
                        // request stored.
                        OnWebResponseListenerWrapper onWebResponseListenerWrapper = mVideoDataListeners.get(deCodeId(pdid));
                        if (movieItemSource == null) {
                            if (onWebResponseListenerWrapper != null && onWebResponseListenerWrapper.mJsListener != null)
                                onWebResponseListenerWrapper.mJsListener.onError();
                        } else {
                            if (onWebResponseListenerWrapper != null && onWebResponseListenerWrapper.mHttpListener != null) {
                                onWebResponseListenerWrapper.mHttpListener.onSucces(movieItemSource, false);
                            }
                        }
                        mVideoDataListeners.remove(deCodeId(pdid));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0);
        }

        @JavascriptInterface
        public void clientCallback_bannerAd(final int code, final String adData, final String adKey) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        debugError("code = " + code);
                        debugError("adData = " + adData);

                        // Code 1 reports success with a null payload to the wrapper under adKey
                        // and leaves the entry in place; other codes notify no one.
                        if (code == 1) {
                            if (mVideoDataListeners.get(adKey) != null && mVideoDataListeners.get(adKey).mHttpListener != null) {
                                mVideoDataListeners.get(adKey).mHttpListener.onSucces(null, false);
                            }

                        } else {
                            Gson gson = new Gson();
                        }
                    } catch (Exception e) {

                    }
                }
            }, 0);
        }

        @JavascriptInterface
        public void clientCallback_playerFloatAd(final int code, final String adData) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        debugError("code = " + code);
                        debugError("adData = " + adData);
                        if (code == 1) {
                        }
                    } catch (Exception e) {

                    }
                }
            }, 0);
        }


        @JavascriptInterface
        public void clientCallback_hideFreshAd(final int code, final int time) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) {
                    }
                }
            }, 0);
        }


        @JavascriptInterface
        public void clientCallback_isForbinComment(final int isForbin) {
            debugError("clientCallback_isForbinComment isForbin = " + isForbin);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (onForbinCommentListener != null) {
                        onForbinCommentListener.onForbinComm(isForbin);
                    }
                }
            }, 0);

        }

        @JavascriptInterface
        public void update() {
            isReadCache = false;
            load();
        }

        @JavascriptInterface
        public void log(String log) {
            debugError("client log = " + log);
        }

        @JavascriptInterface
        public void http(String url, String heads, final int timeout, String postData, final String function) {//http协议
            debugError("url = " + url);
            debugError("heads = " + heads);
            debugError("timeout = " + timeout);
            debugError("postData = " + postData);
            debugError("function = " + function);
            tempFuncation = function;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    OnHttpResponseListener onHttpResponseListener = new OnHttpResponseListener() {
                        @Override
                        public void onSucces(Object object, boolean isOldApi) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ParseRespone parseRespone = (ParseRespone) object;
                                        tempParseRespone = parseRespone;
                                        // Headers and body go through String.valueOf, so null
                                        // becomes "null", and are escaped for single quotes; a 200
                                        // reply gives, say, cb(false,200,'…','…').
                                        final String js = "javascript:" + function + "(" + tempParseRespone.isNetworkError() + "," + tempParseRespone.getStatusCode()
                                                + ",'" + StringEscapeUtils.escapeJavaScript(String.valueOf(tempParseRespone.getResHeaders())) + "'"
                                                + ",'" + StringEscapeUtils.escapeJavaScript(String.valueOf(tempParseRespone.getResBody())) + "')";
                                        RootFile.wirteCacheFiles("json2.txt", js, false);
                                        debugError("http = " + js);
                                        loadJs(js);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 0);
                        }

                        @Override
                        public void onError(String msg) {
                            // Both failure paths answer the script with cb(true,0,'','') through
                            // postHttpError.
                            postHttpError(function);
                        }

                        @Override
                        public void onNetDisconnect() {
                            postHttpError(function);
                        }
                    };

                    if (url.toLowerCase().startsWith("https"))
                        ConfigManage.getInstance().requestParseOkHttp(url, heads, postData, timeout, onHttpResponseListener);
                    else {
                        ConfigManage.getInstance().requestParseHttp(url, heads, postData, timeout, onHttpResponseListener);
                    }
                }
            }, 0);
        }

        @JavascriptInterface
        public String cacheRead(String key) {//读取本地缓存数据
            String data = RootFile.readCacheFiles(key);
            debugError("缓存内容 " + key + " = " + data);
            return data;
        }

        @JavascriptInterface
        public void cacheWrite(String key, String value) {//写入本地内容
            RootFile.wirteCacheFiles(key, value);
        }

        @JavascriptInterface
        public void clientCallback_assoSearch(final String keywords, final String jsonRet) {// 	联想搜索结果
            debugError("keywords = " + keywords);
            debugError("jsonRet = " + jsonRet);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SearchList searchList = TTKVodConfig.pareData("", jsonRet, SearchList.class);
                        OnWebResponseListenerWrapper onWebResponseListenerWrapper = mSearchListeners.get(keywords);
                        if (onWebResponseListenerWrapper != null) {
                            if (searchList == null || searchList.getS() != 1) {
                                if (onWebResponseListenerWrapper != null && onWebResponseListenerWrapper.mJsListener != null)
                                    onWebResponseListenerWrapper.mJsListener.onError();
                            } else {
                                if (onWebResponseListenerWrapper != null && onWebResponseListenerWrapper.mHttpListener != null) {
                                    onWebResponseListenerWrapper.mHttpListener.onSucces(searchList, false);
                                }
                            }
                            mSearchListeners.remove(keywords);
                        }
                    } catch (Exception e) {
                        OnWebResponseListenerWrapper onWebResponseListenerWrapper = mSearchListeners.get(keywords);
                        if (onWebResponseListenerWrapper != null && onWebResponseListenerWrapper.mJsListener != null) {
                            onWebResponseListenerWrapper.mJsListener.onError();
                            mSearchListeners.remove(keywords);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void clientCallback_boxCollect(final String message) {
            debugError("message = " + message);
            final OnWebResponseListenerWrapper onWebResponseListenerWrapper = mVideoDataListeners.get("ticket");
            final List<TicketInfo> normalList;
            try {
                Gson gson = new Gson();
                normalList = gson.fromJson(message, new TypeToken<List<TicketInfo>>() {
                }.getType());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (onWebResponseListenerWrapper != null && onWebResponseListenerWrapper.mHttpListener != null)
                            onWebResponseListenerWrapper.mHttpListener.onSucces(normalList, false);
                    }
                }, 0);
            } catch (Exception e) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (onWebResponseListenerWrapper != null && onWebResponseListenerWrapper.mJsListener != null)
                            onWebResponseListenerWrapper.mJsListener.onError();
                    }
                }, 0);
                e.printStackTrace();
            }
        }
    }

    /**
     * Identity mapping: the id the script returns is used as the map key as it is.
     */
    private String deCodeId(String pdid) {
        return pdid;
    }

    /**
     * Reports a failed request to the named script function with the error flag true, status 0 and
     * empty headers and body.
     */
    private void postHttpError(final String function) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadJs("javascript:" + function + "(true,0,'','')");
            }
        });
    }

    /**
     * @param playData
     * @param isRetry  判断是否是重试
     */
    public void request(PlayInfo playData, boolean isRetry, String parsetUrl, OnWebResponseListenerWrapper mListener) {
        // Offline: the success listener gets onNetDisconnect, nothing is stored and the script is
        // not called.
        if (!checkNetState(context)) {
            if (mListener != null && mListener.mHttpListener != null) {
                mListener.mHttpListener.onNetDisconnect();
            }
        } else {
            // Script parameters: pdid, play_data, source, ct, and optionally type (from parsetUrl)
            // and retry; a retry of pdid "42" adds "retry":"1" to the JSON.
            Map<String, String> map = new HashMap<>();
            map.put("pdid", playData.getPdid() + "");
            map.put("play_data", playData.getPlay_data());
            map.put("source", playData.getSource() + "");
            // Seconds since the epoch, cut to int.
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            map.put("ct", timestamp + "");
            if (!TextUtils.isEmpty(parsetUrl))
                map.put("type", parsetUrl);
            if (isRetry)
                map.put("retry", "1");
            JSONObject jsonParams = new JSONObject(map);
            String js = "javascript:parse('" + StringEscapeUtils.escapeJavaScript(jsonParams.toString()) + "','"
                    + StringEscapeUtils.escapeJavaScript(String.valueOf(TTKVodConfig.getUserParams())) + "')";
            // Stored before the script call so that an early answer finds it; a second request for
            // the same pdid replaces the first wrapper.
            mVideoDataListeners.put(playData.getPdid(), mListener);
            loadJs(js);
        }
    }

    /**
     * 播放器浮层广告
     *
     * @param mListener
     */
    public void playerFloatAdRequest(OnWebResponseListenerWrapper mListener) {
        String js = "javascript:PlayerFloatAd_Get('" + TTKVodConfig.getIMEI(context) + "')";
        // A fixed key, so a new request replaces the wrapper of an earlier one.
        mVideoDataListeners.put(PLAYER_FLOAT_ADKEY, mListener);
        loadJs(js);
    }

    public void assoSearch(final String keywords, OnWebResponseListenerWrapper mListener) {
        // Offline: onNetDisconnect is called and no search is sent.
        if (!checkNetState(context)) {
            if (mListener != null && mListener.mHttpListener != null) {
                mListener.mHttpListener.onNetDisconnect();
            }
        } else {
            // Dropping older entries means results for earlier keywords find no wrapper and are
            // ignored.
            this.mSearchListeners.clear();
            this.mSearchListeners.put(keywords, mListener);
            String js = "javascript:assoSearch('" + StringEscapeUtils.escapeJavaScript(keywords) + "')";
            debugError("js = " + js);
            loadJs(js);
        }
    }

    public void requestDownload(PlayInfo playData, OnWebResponseListenerWrapper mListener) {
        // Same as request with type "download" and no retry flag.
        request(playData, false, "download", mListener);
    }


    public void isForbinComment(int vid, final OnForbinCommentListener onForbinCommentListener) {
        // Replaces any earlier listener; the script gets the video id and the escaped MAC address.
        this.onForbinCommentListener = onForbinCommentListener;
        String js = "javascript:isForbinComment(" + vid + ",'" + StringEscapeUtils.escapeJavaScript(TTKVodConfig.getMacAddr(true)) + "')";
        // Before the page has run init the call would be lost: it is sent once init has run.
        if (isLoadSucc) loadJs(js); else pendingForbinJs = js;
    }

    /**
     * Holds one queued comment check; a second call before init replaces it.
     */
    private String pendingForbinJs;

    /**
     * Callers pass the "javascript:" prefix; evaluateJavascript (API 19 and above) reads it as a
     * statement label, and loadUrl on older versions needs it.
     */
    public void loadJs(final String js) {
        debugError("js = " + js);
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl(js);
        }
    }

    public void debugError(Object str) {
        // Logs only in debug builds; strings over 4000 characters go to BaseActivity.subLog
        // instead of Log.e.
        if (TTKVodConfig.isDebug()) {
            if (str instanceof String && String.valueOf(str).length() > 4000) {
                BaseActivity.subLog(String.valueOf(str), getClass().getSimpleName());
            } else {
                Log.e(getClass().getSimpleName(), String.valueOf(str));
            }
        }
    }

    /**
     * json string->HashMap
     */
    public static HashMap<String, String> toHashMap(String JSONStr) {

        // Invalid JSON yields an empty map; nested objects become their JSON text and JSON null
        // becomes "null".
        HashMap<String, String> data = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(JSONStr);

            Iterator<String> iterator = jsonObject.keys();
            String key = null;
            String value = null;

            while (iterator.hasNext()) {

                key = String.valueOf(iterator.next());
                value = String.valueOf(jsonObject.get(key));
                data.put(key, value);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;

    }

    public boolean checkNetState(Context context) {
        // Checked before request and assoSearch so offline callers get onNetDisconnect instead of
        // a script call.
        return CheckNetState.isNetworkAvailable(context);
    }

    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // Removes all whitespace, since \s* covers the other choices too: "a b\tc\n" gives
            // "abc"; null gives "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }


}

/*
 * Builds, signs and sends the HTTP requests behind a video app's screens: home page, catalogue
 * lists, detail pages, search, play and download sources, live TV, ratings, favourites and watch
 * history. It turns each response into an entity before passing it to the caller's listener. Most
 * methods follow one path: start from LorviNexUrl.getParamsMap, add the call's arguments (and for
 * some endpoints a ct timestamp with an MD5 sign), look up the action path in the shared
 * funcationHandler, build the URL, wrap the caller's listener in one that parses the raw string,
 * and submit the request through requestHttp or requestCacheHttp. Cached calls pass a cache key
 * that some methods trim to the action plus id, or blank out for pages after the first.
 * funcationHandler is assigned only inside getInstance, so getInstance must have run before any
 * request method is used.
 */
package com.lorvinex.http;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.DataNum;
import com.lorvinex.entity.FansData;
import com.lorvinex.entity.FavoriteMovies;
import com.lorvinex.entity.FindData;
import com.lorvinex.entity.FuncationHandler;
import com.lorvinex.entity.History;
import com.lorvinex.entity.HomeList;
import com.lorvinex.entity.IsFavorite;
import com.lorvinex.entity.ListData;
import com.lorvinex.entity.ListHistory;
import com.lorvinex.entity.LiveItem;
import com.lorvinex.entity.LiveList;
import com.lorvinex.entity.MovieData;
import com.lorvinex.entity.MovieDetail;
import com.lorvinex.entity.MovieIndex;
import com.lorvinex.entity.MovieItemSource;
import com.lorvinex.entity.MovieList;
import com.lorvinex.entity.NewsData;
import com.lorvinex.entity.SaveHistory;
import com.lorvinex.entity.SearchList;
import com.lorvinex.file.RootFile;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.TTKApplication;
import com.lorvinex.ttkvod.home.UserFragment;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.lorvinex.ttkvod.usercomment.MovieCommentListData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends its requests through helpers inherited from XyHttpManage (getStringRequest, requestHttp,
 * requestCacheHttp, requestGetHttp, requestGetCacheHttp, requestPostHttp, requestBaseEntity). This
 * class only assembles parameters, URLs and the parsing wrappers around listeners.
 */
public class MovieManage extends XyHttpManage {

    /**
     * Salt hashed after a page or id and the ct timestamp, joined with '|', to form the sign
     * parameter in getListUrl and liveItem. getPlaySource and getDownloadRource hash their own
     * literal salt instead.
     */
    public final static String SIGN = "YOUR_LIST_SIGN_SALT";

    /**
     * Keys of each JSON object that requestSaveHistory builds for one History entry. SH_DEVICE_ID
     * is also the preference key used to read the stored device id.
     */
    public final static String SH_DURATION = "duration";
    public final static String SH_POSITION = "position";
    public final static String SH_MOVIE_ID = "movie_id";
    public final static String SH_MOVIE_NAME = "movie_name";
    public final static String SH_HIS_TYPE = "his_type";
    public final static String SH_SOURCE_ID = "source_id";
    public final static String SH_SOURCE_NAME = "source_name";
    public final static String SH_SOURCE_MODEL = "source_model";
    public final static String SH_TAG_TIME = "tag_time";
    public final static String SH_NUM = "num";
    public final static String SH_DEVICE_TYPE = "device_type";
    public final static String SH_DEVICE_ID = "device_id";

    /**
     * Sent as device_type in every history entry that requestSaveHistory uploads.
     */
    public final static int DEVICE_ANDROID = 1;
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static MovieManage mMovieManage;
    /**
     * Holds the endpoint action paths from the dynamic config, grouped by area (index, item, list,
     * other, parser, tv, user). It is read once when the singleton is first built and is not
     * reloaded anywhere in this class.
     */
    private static FuncationHandler funcationHandler;

    public static MovieManage getInstance() {
        // The first call builds the instance from the application held in mApplication. Later
        // calls return that same object and keep the handler captured at that moment.
        if (mMovieManage == null) {
            mMovieManage = new MovieManage(mApplication);
            // The handler is loaded only here, together with the instance. An instance made
            // through the public constructor without a prior getInstance call would find this
            // static field unset.
            funcationHandler = TTKVodConfig.getDynamicConfig().getFunction_handler();

        }
        return mMovieManage;
    }

    public MovieManage(TTKApplication mApplication) {
        // Only hands the application to XyHttpManage. It does not touch funcationHandler.
        super(mApplication);
    }

    /**
     * 首页
     *
     * @param listener
     */
    public void homeIndex(final OnHttpResponseListener listener) {
        // Requests the home index using only the base parameters and the index action. The
        // response is parsed into MovieIndex. The full URL serves both as the key passed to
        // pareData and as the cache key.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.LIST_URLS, funcationHandler.getIndex().getIndex(), parmaMap);
        // Wraps the caller's listener so the raw string is parsed before delivery. Network errors
        // and disconnects are forwarded unchanged, and each forward is guarded against a null
        // listener.
        OnHttpResponseListener indexlistener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object src, boolean isCache) {
                try {
                    MovieIndex movie = TTKVodConfig.pareData(url, String.valueOf(src), MovieIndex.class);
                    if (listener != null)
                        listener.onSucces(movie, isCache);
                } catch (Exception e) {
                    // Any parse failure reaches the caller as onError with a fixed message instead
                    // of an exception. The stack trace is only printed.
                    if (listener != null) {
                        listener.onError("parse homeIndex error");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                if (listener != null) {
                    listener.onError(message);
                }
            }

            @Override
            public void onNetDisconnect() {
                if (listener != null)
                    listener.onNetDisconnect();
            }
        };
        LorviNexStringRequest lorviNexRequest = getStringRequest(url, indexlistener);
        // Volley's DefaultRetryPolicy grows the timeout by current × multiplier on each retry.
        // With multiplier 1 it doubles: the first try waits 10 s and the three retries wait 20, 40
        // and 80 s.
        int DEFAULT_TIMEOUT_MS = 10000;
        int DEFAULT_MAX_RETRIES = 3;
        lorviNexRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, 1));
        // The URL doubles as the cache key, so a later home request built with the same base
        // parameters matches the same entry.
        requestCacheHttp(lorviNexRequest, indexlistener, url);
    }

    /**
     * 详情页
     *
     * @param listener
     */
    public void movieInfo(int id, String fields, final OnHttpResponseListener listener) {
        // Loads one movie's detail, with the requested extra fields, and parses it into
        // MovieDetail.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("id", id);
        parmaMap.put("fields", fields);
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.ITEM_URLS, funcationHandler.getItem().getMovie_info(), parmaMap);
        // The cache key is the action path with the id appended, e.g. id 42 gives the path
        // followed by "42". It leaves out fields and the base parameters, so calls that differ
        // only in fields share one entry.
        final String cacheUrl = funcationHandler.getItem().getMovie_info() + id;//缓存忽略签名的参数
        OnHttpResponseListener indexlistener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object src, boolean isCache) {
                try {
                    // Uses the same trimmed key as requestCacheHttp, keeping parser and cache
                    // aligned on one entry per movie.
                    MovieDetail movie = TTKVodConfig.pareData(cacheUrl, String.valueOf(src), MovieDetail.class);
                    if (listener != null)
                        listener.onSucces(movie, isCache);
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("parse movieInfo error");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                if (listener != null) {
                    listener.onError(message);
                }
            }

            @Override
            public void onNetDisconnect() {
                if (listener != null)
                    listener.onNetDisconnect();
            }
        };
        LorviNexStringRequest lorviNexRequest = getStringRequest(url, indexlistener);

        // The request itself goes to the full signed URL, while caching uses only cacheUrl.
        requestCacheHttp(lorviNexRequest, indexlistener, cacheUrl);
    }

    /**
     * 点播/在家页面的电影列表
     *
     * @param listener
     */
    public void movieList(final Map<String, Object> paramsMap, final int type, final OnHttpResponseListener listener) {

        // Turns null values and the literal "全部" into empty strings before any URL is built. The
        // caller's map is changed in place, so the caller sees the cleared values afterwards.
        for (String key : paramsMap.keySet()) {
            if (paramsMap.get(key) == null || "全部".equals(paramsMap.get(key).toString())) {
                paramsMap.put(key, "");
            }
        }

        // Console output of the normalised parameters.
        System.out.print("paramsMap = " + paramsMap);
        String action = "";
        int actionid = LorviNexUrl.LIST_URLS;
        // Chooses the action and URL group that feed only the cache key s. Types 0 and 1 use the
        // list action under LIST_URLS, and type 2 uses the recommendation action under OTHER_URLS.
        // Any other type keeps an empty action with LIST_URLS.
        switch (type) {
            case 0:
                action = funcationHandler.getList().getDy_list();
                actionid = LorviNexUrl.LIST_URLS;
                break;
            case 1:
                action = funcationHandler.getList().getDy_list();
                actionid = LorviNexUrl.LIST_URLS;
                break;
            case 2://猜你喜欢
                action = funcationHandler.getOther().getRecommend_movie();
                actionid = LorviNexUrl.OTHER_URLS;
                break;
        }
        // The request URL is built from the list action before getListUrl below adds pagesize,
        // fields, ct and sign to the same map.
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.LIST_URLS, funcationHandler.getList().getDy_list(), paramsMap);
        // getListUrl changes paramsMap: it adds pagesize, fields, sign and ct. Those additions are
        // still present when s is built below.
        System.out.println("paramsMap url = " + getListUrl(paramsMap));
        // page must be an Integer if present, because the cast throws on any other type. A missing
        // page counts as 0, which is never cached.
        final int page = paramsMap.get("page") == null ? 0 : (Integer) paramsMap.get("page");
        // ct and sign change every second. Removing them keeps the cache key s identical across
        // calls for the same filters and page.
        paramsMap.remove("ct");
        paramsMap.remove("sign");
        final String s = LorviNexUrl.getParamActionUrl(actionid, action, paramsMap);//缓存忽略签名的参数
        OnHttpResponseListener indexlistener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object src, boolean isCache) {
                try {
                    // Only page 1 is parsed and cached under s. Any other page passes an empty
                    // key, so results past the first page are not tied to a cache entry.
                    MovieList movie = TTKVodConfig.pareData(page == 1 ? s : "", String.valueOf(src), MovieList.class);
                    if (listener != null)
                        listener.onSucces(movie, isCache);
                } catch (Exception e) {
                    // Unlike homeIndex, this wrapper calls the listener without a null check, so
                    // callers must pass a non-null listener.
                    listener.onError("parse homeIndex error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }

            @Override
            public void onNetDisconnect() {
                listener.onNetDisconnect();
            }
        };
        LorviNexStringRequest request = getStringRequest(url, indexlistener);
        // Same rule as in the parser: page 1 gets key s, every other page gets an empty key.
        requestCacheHttp(request, indexlistener, page == 1 ? s : "");

    }


    /**
     * Chooses between a pre-generated static list file and the signed dynamic list endpoint, based
     * on the filters in paramsMap. The map is updated in place with cleared values, pagesize 30,
     * fields, sign and ct.
     */
    public String getListUrl(final Map<String, Object> paramsMap) {

        for (String key : paramsMap.keySet()) {
            // Calls toString on every value, so paramsMap must hold no null values here. movieList
            // clears them before calling.
            if (paramsMap.get(key).toString().equals("全部")) {
                paramsMap.put(key, "");
            }
        }
        paramsMap.put("pagesize", 30);
        paramsMap.put("fields", "+actors,tag");
        String url;
        // ct is the current time in whole seconds, cast to int. The sign is the MD5 of page, ct
        // and SIGN joined by '|': page 2 with ct 5000 hashes "2|5000|" followed by SIGN, and a
        // missing page hashes "null|5000|…".
        int ct = (int) (System.currentTimeMillis() / 1000);
        String sign = RootFile.md5(paramsMap.get("page") + "|" + ct + "|" + SIGN);
        paramsMap.put("sign", sign);
        paramsMap.put("ct", ct);
        {

            // Reads the filters with defaults: a missing tag, area or pinyin becomes "", and a
            // missing year, order, page or type becomes 0. Present values must be String for tag
            // and area and Integer for year, order, page and type, or the casts throw.
            String tag = paramsMap.get("tag") == null ? "" : (String) paramsMap.get("tag");
            String area = paramsMap.get("area") == null ? "" : (String) paramsMap.get("area");
            int year = paramsMap.get("year") == null ? 0 : (Integer) paramsMap.get("year");
            String pinyin = paramsMap.get("pinyin") == null ? "" : String.valueOf(paramsMap.get("pinyin"));
            int order = paramsMap.get("order") == null ? 0 : (Integer) paramsMap.get("order");
            int page = paramsMap.get("page") == null ? 0 : (Integer) paramsMap.get("page");
            int type = paramsMap.get("type") == null ? 0 : (Integer) paramsMap.get("type");
            /**
             * 静态列表文件：static_cahce/list/type_page_tag_area_year_order.txt
             * 其余情况走接口
             */



            if (TextUtils.isEmpty(area) && TextUtils.isEmpty(tag) && year == 1 && TextUtils.isEmpty(pinyin) && order == 0) {

                // No tag, area or pinyin, year 1 and order 0 use the short static name
                // type_page.txt, e.g. type 2, page 3 gives static_cahce/list/2_3.txt under the
                // static base.
                url = LorviNexUrl.getRandomUrl(LorviNexUrl.STATIC_URLS) + "static_cahce/list/" + type + "_" + page + ".txt";
            } else if (TextUtils.isEmpty(area) && year == 1 && TextUtils.isEmpty(pinyin) && order == 0) {

                // A tag with no area, pinyin, year 1 and order 0 uses the long name. The empty
                // area leaves a doubled underscore: type 1, page 1, tag T gives 1_1_T__1_0.txt,
                // with T URL-encoded.
                url = LorviNexUrl.getRandomUrl(LorviNexUrl.STATIC_URLS) + "static_cahce/list/" + type + "_" + page + "_" + urlEncode(tag) + "_" + urlEncode(area) + "_" + year + "_" + order + (".txt");
            } else if ((area.equals("内地") || area.equals("美国") || area.equals("韩国")) && type == 2 && year == 1 && TextUtils.isEmpty(pinyin) && order == 0) {

                // For type 2, one of the three listed area literals with year 1, no pinyin and
                // order 0 also maps to a static file, with any tag encoded into the name.
                url = LorviNexUrl.getRandomUrl(LorviNexUrl.STATIC_URLS) + "static_cahce/list/" + type + "_" + page + "_" + urlEncode(tag) + "_" + urlEncode(area) + "_" + year + "_" + order + (".txt");
            } else if ((area.equals("内地") || area.equals("日本")) && (TextUtils.isEmpty(tag) || (!TextUtils.isEmpty(tag) && tag.equals("热血") && TextUtils.isEmpty(area))) && type ==3 && year == 1 && TextUtils.isEmpty(pinyin) && order == 0) {

                // For type 3 with one of the two listed areas, the area check means only an empty
                // tag can pass. Year must be 1, with no pinyin and order 0.
                url = LorviNexUrl.getRandomUrl(LorviNexUrl.STATIC_URLS) + "static_cahce/list/" + type + "_" + page + "_" + urlEncode(tag) + "_" + urlEncode(area) + "_" + year + "_" + order + (".txt");
            } else {

                // Every other combination goes to the dynamic list endpoint. The map now carries
                // the ct and sign added above.
                url = LorviNexUrl.getParamActionUrl(LorviNexUrl.LIST_URLS, funcationHandler.getList().getDy_list(), paramsMap);
            }
        }

        // The result reflects the map after the changes above, which stay in the caller's map.
        return url;
    }


    /**
     * Returns "" for null or empty text. Otherwise the text is form-encoded as UTF-8 (spaces
     * become '+'), and any encoding failure also yields "".
     */
    private String urlEncode(String text) {
        String s = "";
        if (TextUtils.isEmpty(text)) {
            return s;
        }
        try {
            s = URLEncoder.encode(text, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 获取首页数据（新闻）
     *
     * @param type 2预告片，其他为新闻
     * @param listener
     */
    public void getPhNewList(Map<String, Object> paramsMap, int type, final OnHttpResponseListener listener) {
        // type 2 requests the trailer list and any other type the news list. Both use the caller's
        // map as given and parse into NewsData through requestGetHttp.
        String url;
        if (type == 2)
            url = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, "index.php?c=trailer&a=list", paramsMap);
        else url = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, "index.php?c=news&a=list", paramsMap);
        requestGetHttp(NewsData.class, url, listener);
    }

    /**
     * 搜索列表，输入框搜索
     *
     * @param q
     * @param fields 需要额外显示的参数
     * @param type
     * @param action
     * @param listener
     */
    public void search(final String q, String fields, int type, final String action, final OnHttpResponseListener listener) {

        // A null or empty query returns without a request and without any listener callback, so
        // the caller must not wait for a reply in that case.
        if (!TextUtils.isEmpty(q)) {
            Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
            parmaMap.put("q", q);
            parmaMap.put("type", type);
            parmaMap.put("fields", fields);
            // The action path is supplied by the caller, not by funcationHandler. This lets one
            // method serve several search endpoints under SEARCH_URLS.
            final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.SEARCH_URLS, action, parmaMap);
            OnHttpResponseListener searchlistener = new OnHttpResponseListener() {

                @Override
                public void onSucces(Object src, boolean isCache) {
                    try {
                        SearchList search = TTKVodConfig.pareData(url, String.valueOf(src), SearchList.class);
                        if (listener != null)
                            listener.onSucces(search, isCache);
                    } catch (Exception e) {
                        listener.onError("parse SearchList error");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {
                    listener.onError(message);
                }

                @Override
                public void onNetDisconnect() {
                    listener.onNetDisconnect();
                }
            };
            LorviNexStringRequest request = getStringRequest(url, searchlistener);
            // Search results skip the cache: each query goes to the network.
            requestHttp(request, searchlistener);
        }
    }

    /**
     * 获取电影播放资源
     *
     * @param id       资源ID
     * @param retry
     * @param listener
     */
    public void getPlaySource(int id, boolean retry, final OnHttpResponseListener listener) {
        // An id of 0 only shows a message and returns, and the listener is never called.
        if (id == 0) {
            TTKVodConfig.showMsg("资源解析错误");
            return;
        }
        // Records the requested source id in a static field of MovieBaseActivity before the
        // request is sent.
        MovieBaseActivity.srouceId = id;
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();

        int ct = (int) (System.currentTimeMillis() / 1000);
        // Signed with a parse-specific salt literal rather than SIGN: the MD5 of id, ct and that
        // salt joined by '|'.
        String sign = RootFile.md5(id + "|" + ct + "|YOUR_PARSE_SIGN_SALT");
        parmaMap.put("ct", ct);
        parmaMap.put("sign", sign);
        // retry=1 is added only when retry is true. Otherwise the parameter is left out entirely.
        if (retry) {
            parmaMap.put("retry", 1);
        }
        parmaMap.put("id", id);
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.PARSER_URLS, funcationHandler.getParser().getMovie_source_parse(), parmaMap);
        OnHttpResponseListener listenerPlay = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object src, boolean isCache) {
                String source = String.valueOf(src);
                // Logs the raw response and writes it to the parseLog2.txt cache file before
                // parsing.
                BaseActivity.subLog(source.toString(), "parse response");

                RootFile.wirteCacheFiles("parseLog2.txt", String.valueOf(source), false);
                try {
                    // Parsed through MovieItemSource.analysis instead of pareData. Parse failures
                    // reach the listener as onError.
                    MovieItemSource movie = MovieItemSource.analysis(String.valueOf(source));
                    if (listener != null)
                        listener.onSucces(movie, isCache);
                } catch (Exception e) {
                    listener.onError("parse MovieItemSource error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }

            @Override
            public void onNetDisconnect() {
                listener.onNetDisconnect();
            }
        };
        LorviNexStringRequest request = getStringRequest(url, listenerPlay);
        // Source lookups are never cached, so each call goes to the network.
        requestHttp(request, listenerPlay);
    }

    /**
     * Same signed parser call as getPlaySource but with type=download and no retry flag, and
     * without writing the response to a file. An id of 0 again only shows a message and returns
     * without a callback.
     */
    public void getDownloadRource(int id, final OnHttpResponseListener listener) {

        if (id == 0) {
            TTKVodConfig.showMsg("资源解析错误");
            return;
        }
        MovieBaseActivity.srouceId = id;
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();

        int ct = (int) (System.currentTimeMillis() / 1000);
        String sign = RootFile.md5(id + "|" + ct + "|YOUR_PARSE_SIGN_SALT");
        parmaMap.put("ct", ct);
        parmaMap.put("sign", sign);
        parmaMap.put("type", "download");
        parmaMap.put("id", id);
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.PARSER_URLS, funcationHandler.getParser().getMovie_source_parse(), parmaMap);
        OnHttpResponseListener listenerPlay = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object src, boolean isCache) {
                String source = String.valueOf(src);


                BaseActivity.subLog(source.toString(), "parse response");
                try {
                    MovieItemSource movie = MovieItemSource.analysis(String.valueOf(source));
                    if (listener != null)
                        listener.onSucces(movie, isCache);
                } catch (Exception e) {
                    listener.onError("parse MovieItemSource error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }

            @Override
            public void onNetDisconnect() {
                listener.onNetDisconnect();
            }
        };
        LorviNexStringRequest request = getStringRequest(url, listenerPlay);
        requestHttp(request, listenerPlay);
    }

    /**
     * 直播列表
     *
     * @param listener
     */
    public void tvLive(final OnHttpResponseListener listener) {

        // The live channel list takes no parameters. getActionUrl builds the URL from the tv_live
        // action alone, and that URL is also the cache key.
        final String url = LorviNexUrl.getActionUrl(LorviNexUrl.TV_URLS, funcationHandler.getTv().getTv_live());
        OnHttpResponseListener livelistener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object src, boolean isCache) {
                try {
                    LiveList live = TTKVodConfig.pareData(url, String.valueOf(src), LiveList.class);
                    if (listener != null)
                        listener.onSucces(live, isCache);
                } catch (Exception e) {
                    listener.onError("parse LiveList error");
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }

            @Override
            public void onNetDisconnect() {
                listener.onNetDisconnect();
            }
        };
        LorviNexStringRequest request = getStringRequest(url, livelistener);
        requestCacheHttp(request, livelistener, url);
    }

    /**
     * 直播列表
     *
     * @param cate
     * @param listener
     */
    public void tvCateLive(String cate, final OnHttpResponseListener listener) {
        // Fetches the channel list for one category from a fixed action path rather than from
        // funcationHandler. The result is cached under the full URL.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("cate", cate);
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.TV_URLS, "index.php?c=tv&a=list", parmaMap);
        OnHttpResponseListener livelistener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object src, boolean isCache) {
                try {
                    LiveList live = TTKVodConfig.pareData(url, String.valueOf(src), LiveList.class);
                    if (listener != null)
                        listener.onSucces(live, isCache);
                } catch (Exception e) {
                    listener.onError("parse LiveList error");
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }

            @Override
            public void onNetDisconnect() {
                listener.onNetDisconnect();
            }
        };
        LorviNexStringRequest request = getStringRequest(url, livelistener);
        requestCacheHttp(request, livelistener, url);
    }

    /**
     * 获取某个直播资源的地址
     *
     * @param id
     * @param listener
     */
    public void liveItem(int id, final OnHttpResponseListener listener) {
        // An id of 0 is ignored without any callback. Any other id is signed with SIGN like the
        // list endpoint: the MD5 of id, ct and SIGN joined by '|'.
        if (id != 0) {
            Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
            parmaMap.put("id", id);
            int ct = (int) (System.currentTimeMillis() / 1000);
            String sign = RootFile.md5(id + "|" + ct + "|" + SIGN);
            parmaMap.put("ct", ct);
            parmaMap.put("sign", sign);
            final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.TV_URLS, funcationHandler.getTv().getTv_live_url(), parmaMap);
            OnHttpResponseListener livelistener = new OnHttpResponseListener() {

                @Override
                public void onSucces(Object src, boolean isCache) {
                    try {
                        LiveItem live = TTKVodConfig.pareData(url, String.valueOf(src), LiveItem.class);
                        if (listener != null)
                            listener.onSucces(live, isCache);
                    } catch (Exception e) {
                        listener.onError("parse LiveItem error");
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(String message) {
                    listener.onError(message);
                }

                @Override
                public void onNetDisconnect() {
                    listener.onNetDisconnect();
                }
            };
            LorviNexStringRequest request = getStringRequest(url, livelistener);

            // The timeout is 30 × 1000 × 6 = 180,000 ms (3 minutes) with one retry. Multiplier 1
            // doubles the wait for that retry to 6 minutes under Volley's DefaultRetryPolicy.
            int DEFAULT_TIMEOUT_MS = 30 * 1000 * 6;
            int DEFAULT_MAX_RETRIES = 1;
            request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, 1));
            // Sent with requestHttp, so stream addresses are not cached.
            requestHttp(request, livelistener);
        }
    }

    /**
     * 猜你喜欢的电影列表，仅第一页使用缓存
     *
     * @param listener
     */
    public void likeList(final int page, final OnHttpResponseListener listener) {

        // Fetches recommendations, 50 per page with actors and tag added to fields.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("page", page);
        parmaMap.put("pagesize", 50);
        parmaMap.put("fields", "+actors,tag");
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.OTHER_URLS, funcationHandler.getOther().getRecommend_movie(), parmaMap);
        // The full URL serves as the cache key, but only for page 1. Later pages pass an empty key
        // to both pareData and requestCacheHttp.
        final String s = url;
        OnHttpResponseListener indexlistener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object src, boolean isCache) {
                try {
                    MovieList movie = TTKVodConfig.pareData(page == 1 ? s : "", String.valueOf(src), MovieList.class);
                    if (listener != null)
                        listener.onSucces(movie, isCache);
                } catch (Exception e) {
                    listener.onError("parse homeIndex error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }

            @Override
            public void onNetDisconnect() {
                listener.onNetDisconnect();
            }
        };
        LorviNexStringRequest request = getStringRequest(url, indexlistener);
        requestCacheHttp(request, indexlistener, page == 1 ? s : "");
    }

    public void likeTag(int id) {
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("id", id);
        LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, "", parmaMap);
    }

    /**
     * 给电影打分
     *
     * @param mid
     * @param point
     * @param listener
     */
    public void point(int mid, int point, final OnHttpResponseListener listener) {

        // Submits a rating point for movie mid. requestBaseEntity handles the response, and
        // nothing is cached.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("mid", mid);
        parmaMap.put("point", point);
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.ITEM_URLS, funcationHandler.getItem().getGet_point(), parmaMap);
        requestBaseEntity(url, listener);
    }

    /**
     * 关注/取消关注电影
     *
     * @param mid
     * @param ac
     * @param listener
     */
    public void favoriteMovie(int mid, int ac, final OnHttpResponseListener listener) {
        // ac is passed as given and selects between follow and unfollow on the server. The
        // response is parsed as FansData.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("mid", mid);
        parmaMap.put("ac", ac);

        String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getAdd_favorite(), parmaMap);
        requestGetHttp(FansData.class, url, listener);
        // The favourite-change flag is set right after dispatch, whatever the server later
        // answers.
        UserFragment.saveIsFavChange();
    }

    /**
     * 删除关注的影片
     *
     * @param listener
     */
    public void deleteFavorite(String mid, final OnHttpResponseListener listener) {
        // The ids string goes into the mids parameter unchanged. As with favoriteMovie, the change
        // flag is set without waiting for the response.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("mids", mid);

        String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getCancel_favorite(), parmaMap);
        requestBaseEntity(url, listener);
        UserFragment.saveIsFavChange();
    }

    /**
     * 关注的影片列表
     *
     * @param listener
     */
    public void favoriteMovieList(final OnHttpResponseListener listener) {
        // Fetches the user's favourite list and parses it into FavoriteMovies. It uses
        // requestHttp, so the list is always fetched fresh.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("fileds", "");
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getGet_favorites(), parmaMap);
        OnHttpResponseListener indexlistener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object src, boolean isCache) {
                try {
                    FavoriteMovies movie = TTKVodConfig.pareData(url, String.valueOf(src), FavoriteMovies.class);
                    if (listener != null)
                        listener.onSucces(movie, isCache);
                } catch (Exception e) {
                    listener.onError("parse favoriteMovieList error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }

            @Override
            public void onNetDisconnect() {
                listener.onNetDisconnect();
            }
        };
        LorviNexStringRequest request = getStringRequest(url, indexlistener);
        requestHttp(request, indexlistener);
    }

    /**
     * 用户纠错
     *
     * @param type
     */
    public void movieReport(int mid, String type, final OnHttpResponseListener listener) {
        // Sends a correction report of the given type for movie mid to the movie_correct action.
        // requestBaseEntity handles the reply.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("mid", mid);
        parmaMap.put("type", type);
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.OTHER_URLS, funcationHandler.getOther().getMovie_correct(), parmaMap);
        requestBaseEntity(url, listener);
    }

    /**
     * 获取点击量和评论
     *
     * @param mids
     */
    public void movieDataNum(int[] mids, final OnHttpResponseListener listener) {
        // Joins the ids with commas and strips the trailing one: {3, 7} becomes "3,7". An empty
        // array sends an empty mids value.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        String sMid = "";

        for (int i = 0; i < mids.length; i++) {
            sMid += mids[i] + ",";
        }
        if (!TextUtils.isEmpty(sMid)) {
            sMid = sMid.substring(0, sMid.length() - 1);
        }
        parmaMap.put("mids", sMid);
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.ITEM_URLS, funcationHandler.getItem().getGet_play_count(), parmaMap);
        OnHttpResponseListener indexlistener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object src, boolean isCache) {
                try {
                    // Parsed into DataNum. Counts are fetched fresh through requestHttp rather
                    // than cached.
                    DataNum movie = TTKVodConfig.pareData(url, String.valueOf(src), DataNum.class);
                    if (listener != null)
                        listener.onSucces(movie, isCache);
                } catch (Exception e) {
                    listener.onError("parse favoriteMovieList error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }

            @Override
            public void onNetDisconnect() {
                listener.onNetDisconnect();
            }
        };
        LorviNexStringRequest request = getStringRequest(url, indexlistener);
        requestHttp(request, indexlistener);
    }


    /**
     * 详情页
     *
     * @param listener
     */
    public void movieInfo(int movieId, int maxid, final OnHttpResponseListener listener) {
        // Overload that calls the item index action with maxid and empty fields, and parses the
        // result into MovieData.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("id", movieId);
        parmaMap.put("maxid", maxid);
        parmaMap.put("fields", "");
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.ITEM_URLS, funcationHandler.getItem().getIndex(), parmaMap);
        // The cache key is the index action path with movieId appended, so requests that differ
        // only in maxid share one cache entry.
        final String cacheUrl = funcationHandler.getItem().getIndex() + movieId;//缓存忽略签名的参数
        OnHttpResponseListener indexlistener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object src, boolean isCache) {
                try {
                    MovieData movie = TTKVodConfig.pareData(cacheUrl, String.valueOf(src), MovieData.class);
                    if (listener != null)
                        listener.onSucces(movie, isCache);
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("parse movieInfo error");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                if (listener != null) {
                    listener.onError(message);
                }
            }

            @Override
            public void onNetDisconnect() {
                if (listener != null)
                    listener.onNetDisconnect();
            }
        };
        LorviNexStringRequest lorviNexRequest = getStringRequest(url, indexlistener);

        requestCacheHttp(lorviNexRequest, indexlistener, cacheUrl);
    }

    /**
     * Wraps a single entry in a one-element list and delegates to the batch version.
     */
    public void requestSaveHistory(History history, final OnHttpResponseListener listener) {
        List<History> hisList = new ArrayList<>();
        hisList.add(history);
        requestSaveHistory(hisList, listener);
    }

    /**
     * 保存播放历史
     *
     * @param hisList
     * @param listener
     */
    public void requestSaveHistory(List<History> hisList, final OnHttpResponseListener listener) {
        // Serialises each History into a JSON object under the SH_ keys and POSTs the array as the
        // data field. The device id is read once and shared by all entries.
        JSONArray hisArray = new JSONArray();
        try {
            String deviceId = TTKVodConfig.getStringByKey(SH_DEVICE_ID);
            for (History history : hisList) {
                JSONObject hisJson = new JSONObject();
                hisJson.put(SH_DURATION, history.getDuration());
                hisJson.put(SH_POSITION, history.getPosition());
                hisJson.put(SH_MOVIE_ID, history.getId());
                hisJson.put(SH_MOVIE_NAME, history.getMovie_name());
                // tag_time is the current time when the request is built, not a time stored in the
                // History object.
                hisJson.put(SH_TAG_TIME, ComputingTime.getCurDateTime());
                hisJson.put(SH_HIS_TYPE, history.getHis_type());
                hisJson.put(SH_SOURCE_ID, history.getSource_id());
                hisJson.put(SH_SOURCE_NAME, history.getSource_name());
                hisJson.put(SH_SOURCE_MODEL, history.getSource_model());
                hisJson.put(SH_DEVICE_TYPE, DEVICE_ANDROID);
                hisJson.put(SH_DEVICE_ID, deviceId);
                // The num field takes the History's extra1 value.
                hisJson.put(SH_NUM, history.getExtra1());
                hisArray.put(hisJson);
            }
        } catch (JSONException e) {
            // If building any entry fails, nothing is sent and the listener is never called.
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("data", hisArray.toString());
        // getActionUrl is used without the base parameter map. The payload travels only in the
        // POST body.
        String url = LorviNexUrl.getActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getSaveHistory());
        requestPostHttp(params, SaveHistory.class, url, listener);
    }

    /**
     * 更新播放记录
     *
     * @param listener
     */
    public void getUserHistory(final OnHttpResponseListener listener) {

        // Downloads the user's watch history for this device and parses it into ListHistory. It is
        // not cached.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("device_id", TTKVodConfig.getStringByKey(SH_DEVICE_ID));

        // The local history table is queried only for its row count. flag is 0 when the user
        // already has local rows and 1 otherwise.
        HistoryModel historyModel = new HistoryModel(getApplication(), TTKVodConfig.getUserId());
        // 本地已有历史记录时 flag=0，否则 flag=1
        parmaMap.put("flag", historyModel.find(null, null, null, null, null, "time desc", null).size() > 0 ? 0 : 1);
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getGetHistory(), parmaMap);
        OnHttpResponseListener hislistener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object src, boolean isCache) {
                try {
                    ListHistory movie = TTKVodConfig.pareData(url, String.valueOf(src), ListHistory.class);
                    if (listener != null)
                        listener.onSucces(movie, isCache);
                    // Stored only after parsing and listener delivery both succeed. If the
                    // listener throws, the catch below reports an error and this key stays unset.
                    TTKVodConfig.setBooleanByKey("flag" + TTKVodConfig.getUserId(), true);//flag保存
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("parse movieInfo error");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }

            @Override
            public void onNetDisconnect() {
                listener.onNetDisconnect();
            }
        };
        LorviNexStringRequest lorviNexRequest = getStringRequest(url, hislistener);

        requestHttp(lorviNexRequest, hislistener);
    }

    /**
     * 清空服务器历史记录
     *
     * @param ids
     * @param listener
     */
    public void clearHistory(String ids, int his_type, final OnHttpResponseListener listener) {

        // When no user is logged in, no request is made: the listener immediately receives a
        // BaseEntity with s=1, in the same call. The listener must be non-null in this branch.
        if (!UserHelper.isLogin(null, false)) {
            BaseEntity baseEntity = new BaseEntity();
            baseEntity.setS(1);
            listener.onSucces(baseEntity, false);
        } else {
            Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
            parmaMap.put("ids", ids);

            // ids must be non-null, because equals is called on it. The value "0" sends device_id
            // "0". Any other ids list sends the stored device id.
            if (ids.equals("0")) {//清空传device_id=0
                parmaMap.put("device_id", "0");
            } else {
                parmaMap.put("device_id", TTKVodConfig.getStringByKey("device_id"));
            }

            String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, "index.php?c=user&a=clearHistoryByIds", parmaMap);
            requestBaseEntity(url, listener);
        }
    }

    /**
     * 是否关注这个电影
     *
     * @param id
     * @param listener
     */
    public void isFavorite(int id, final OnHttpResponseListener listener) {

        // Asks whether movie id is followed and parses the answer into IsFavorite. It goes through
        // requestHttp, so the state is never served from cache.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("id", id);
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getIs_favorites(), parmaMap);
        OnHttpResponseListener isfavoritelistener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object src, boolean isCache) {
                try {
                    IsFavorite movie = TTKVodConfig.pareData(url, String.valueOf(src), IsFavorite.class);
                    if (listener != null)
                        listener.onSucces(movie, isCache);
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("parse IsFavorite error");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }

            @Override
            public void onNetDisconnect() {
                listener.onNetDisconnect();
            }
        };
        LorviNexStringRequest lorviNexRequest = getStringRequest(url, isfavoritelistener);

        requestHttp(lorviNexRequest, isfavoritelistener);
    }

    /**
     * 首页列表
     *
     * @param listener
     */
    public void requestHomeList(String url, final OnHttpResponseListener listener) {

        // The caller supplies the full URL, which serves as the request target, the key passed to
        // pareData and the cache key. The result is a HomeList.
        OnHttpResponseListener indexlistener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object src, boolean isCache) {
                try {
                    HomeList movie = TTKVodConfig.pareData(url, String.valueOf(src), HomeList.class);
                    if (listener != null)
                        listener.onSucces(movie, isCache);
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("parse IsFavorite error");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }

            @Override
            public void onNetDisconnect() {
                listener.onNetDisconnect();
            }
        };
        LorviNexStringRequest lorviNexRequest = getStringRequest(url, indexlistener);
        requestCacheHttp(lorviNexRequest, indexlistener, url);
    }

    /**
     * 获取导演和演员列表
     *
     * @param listener
     */
    public void getActorList(boolean isActor, String name, final OnHttpResponseListener listener) {

        // isActor chooses between the actor and director list actions. The name is passed as
        // given, and results are cached and parsed as MovieList.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("name", name);
        String action;
        if (isActor) {
            action = "index.php?c=index&a=actor";
        } else {
            action = "index.php?c=index&a=director";
        }
        String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.LIST_URLS, action, parmaMap);
        requestGetCacheHttp(MovieList.class, url, listener);
    }

    /**
     * 请求影片排行
     *
     * @param order 排序
     * @param type  类型
     * @param page  页码
     * @param listener
     */
    public void hotRank(int order, int type, int page, final OnHttpResponseListener listener) {
        // Starts from an empty HashMap instead of getParamsMap, so this URL carries only order,
        // type and page. The result is cached and parsed as MovieList.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("order", order);
        paramMap.put("type", type);
        paramMap.put("page", page);
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.LIST_URLS, funcationHandler.getIndex().getList(), paramMap);
        requestGetCacheHttp(MovieList.class, url, listener);
    }

    /**
     * 获取影片列表页（新闻）
     */
    public void requestNewsList(String url, final OnHttpResponseListener listener) {

        // Like requestHomeList, the caller's URL is both request and cache key. The response is
        // parsed into NewsData.
        OnHttpResponseListener indexlistener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object src, boolean isCache) {
                try {
                    NewsData newsData = TTKVodConfig.pareData(url, String.valueOf(src), NewsData.class);
                    if (listener != null)
                        listener.onSucces(newsData, isCache);
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("parse IsFavorite error");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }

            @Override
            public void onNetDisconnect() {
                listener.onNetDisconnect();
            }
        };
        LorviNexStringRequest lorviNexRequest = getStringRequest(url, indexlistener);
        requestCacheHttp(lorviNexRequest, indexlistener, url);
    }

    /**
     * 找片数据
     */
    public void getFindData(final OnHttpResponseListener listener) {
        // Passes a null parameter map to getParamActionUrl. The discovery data is cached and
        // parsed as FindData.
        String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, "index.php?c=other&a=discover", null);
        requestGetCacheHttp(FindData.class, url, listener);
    }

    /**
     * 根据片名获取影片ID
     */
    public void ticketGetIdByName(String names, final OnHttpResponseListener listener) {
        // The base parameters and the names value go in the POST body. The URL is built by
        // getActionUrl with no query parameters, and the reply is parsed as ListData.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("names", names);
        String url = LorviNexUrl.getActionUrl(LorviNexUrl.OTHER_URLS, "index.php?c=other&a=getIdByName");
        requestPostHttp(parmaMap, ListData.class, url, listener);
    }

    /**
     * 统计预告片和新闻信息的点击信息
     */
    public void trailerInfoAddView(final int type, int id) {
        // type 1 counts a trailer view and any other type a news view. The empty listener ignores
        // success, error and disconnect alike.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("id", id);
        String action;
        if (type == 1)
            action = "index.php?c=trailer&a=addView";
        else action = "index.php?c=news&a=addView";

        String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.OTHER_URLS, action, parmaMap);
        requestGetHttp(BaseEntity.class, url, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object src, boolean isCache) {

            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onNetDisconnect() {

            }
        });
    }

    /**
     * 预告片和新闻详情页
     */
    public void TrailerRecommendList(final int type, int id, final OnHttpResponseListener listener) {
        // type 1 asks for trailer recommendations and any other type for news recommendations,
        // both cached and parsed as NewsData.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("id", id);
        String action;
        if (type == 1)
            action = "index.php?c=trailer&a=recommendList";
        else action = "index.php?c=news&a=recommendList";

        String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.OTHER_URLS, action, parmaMap);
        requestGetCacheHttp(NewsData.class, url, listener);
    }

    /**
     * 获取电影吐槽
     *
     * @param mid
     * @param listener
     */
    public void getMovieGifList(int mid, final OnHttpResponseListener listener) {
        // Fetches the comment list for movie mid and caches it, parsed as MovieCommentListData.
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("mid", mid);

        String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.OTHER_URLS, "index.php?c=comment&a=getMovieGifList", parmaMap);
        requestGetCacheHttp(MovieCommentListData.class, url, listener);
    }


    /**
     * Requests the juquan item action for movieId and parses the reply into MovieData. Like the
     * detail calls, the cache key is the action literal with the id appended, so the signed
     * parameters never split the cache.
     */
    public void movieTribeInfo(int movieId, final OnHttpResponseListener listener) {
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("id", movieId);
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.ITEM_URLS, "index.php?c=item&a=juquan", parmaMap);
        final String cacheUrl = "index.php?c=item&a=juquan" + movieId;//缓存忽略签名的参数
        OnHttpResponseListener indexlistener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object src, boolean isCache) {
                try {
                    MovieData movie = TTKVodConfig.pareData(cacheUrl, String.valueOf(src), MovieData.class);
                    if (listener != null)
                        listener.onSucces(movie, isCache);
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("parse movieInfo error");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                if (listener != null) {
                    listener.onError(message);
                }
            }

            @Override
            public void onNetDisconnect() {
                if (listener != null)
                    listener.onNetDisconnect();
            }
        };
        LorviNexStringRequest lorviNexRequest = getStringRequest(url, indexlistener);

        requestCacheHttp(lorviNexRequest, indexlistener, cacheUrl);
    }
}

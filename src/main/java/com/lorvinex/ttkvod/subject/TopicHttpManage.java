/*
 * Builds and sends topic list and detail requests, and turns each raw string response into
 * HttpListData or HttpDetailData before handing it to the caller's listener. Every request method
 * follows one pattern. It builds a URL from LorviNexUrl.LIST_URLS, an action path taken from the
 * dynamic config's function handler, and optional parameters. It then wraps the caller's listener
 * in one that parses the data and passes the request, the wrapper and the URL to requestCacheHttp.
 * The instance and the function handler live in static fields that getInstance sets, so
 * getInstance has to run before any request.
 */
package com.lorvinex.ttkvod.subject;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.FuncationHandler;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.LorviNexStringRequest;
import com.lorvinex.http.LorviNexUrl;
import com.lorvinex.http.XyHttpManage;
import com.lorvinex.ttkvod.TTKApplication;

import java.util.Map;

public class TopicHttpManage extends XyHttpManage {

    /**
     * Read once, when getInstance first creates the instance; every request method dereferences it
     * to find its action path.
     */
    private static FuncationHandler funcationHandler;

    public static final int TOPIC_TYPE_ALL = 0;

    public static final int TOPIC_TYPE_MOVIE = 1;

    public static final int TOPIC_TYPE_TELEPLAY = 2;

    public static final int TOPIC_TYPE_ANIM = 3;

    /**
     * Creates the shared instance lazily; only on that first call does it capture the function
     * handler, so later changes to the dynamic config are not picked up here.
     */
    public static TopicHttpManage getInstance() {
        if (mMovieManage == null) {
            mMovieManage = new TopicHttpManage(mApplication);
            funcationHandler = TTKVodConfig.getDynamicConfig().getFunction_handler();
        }

        return mMovieManage;
    }

    /**
     * Public, but only getInstance sets funcationHandler, so an instance made this way still
     * depends on getInstance having run.
     */
    public TopicHttpManage(TTKApplication mApplication) {
        super(mApplication);

    }

    private static TopicHttpManage mMovieManage;

    /**
     * Requests the topic list from the list section's sp_list path, with no parameter map.
     */
    public void requestList(final OnHttpResponseListener listener) {

        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.LIST_URLS,
                funcationHandler.getList().getSp_list(), null);
        // Sits between the raw response and the caller: it parses the string, forwards the typed
        // result with the same isCache flag, and reports a parse failure as onError. A null
        // listener turns every callback into a no-op apart from the parse.
        OnHttpResponseListener onHttpResponseListener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object data, boolean isCache) {

                try {
                    HttpListData httpTopicList = (HttpListData) TTKVodConfig.pareData(url, String.valueOf(data),
                            HttpListData.class);
                    if (listener != null) {
                        listener.onSucces(httpTopicList, isCache);
                    }

                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("parse HttpListData error");
                    }
                    e.printStackTrace();
                }
            }

            // Errors and disconnects pass straight through to the caller when there is one.
            @Override
            public void onError(String msg) {
                if (listener == null) {
                    return;
                }
                listener.onError(msg);
            }

            @Override
            public void onNetDisconnect() {
                if (listener == null) {
                    return;
                }
                listener.onNetDisconnect();
            }

        };
        // requestCacheHttp gets the wrapper and the URL as well as the request, so every reply it
        // delivers is parsed the same way.
        LorviNexStringRequest ttkVodStringRequest = getStringRequest(url, onHttpResponseListener);
        requestCacheHttp(ttkVodStringRequest, onHttpResponseListener, url);

    }

    public void requestTopicList() {

    }

    /**
     * Asks for one detail by id from the list section's sp_detail path; the id goes into the
     * parameter map under "id".
     */
    public void requestDetail(int move_sp_id, final OnHttpResponseListener listener) {
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("id", move_sp_id);
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.LIST_URLS,
                funcationHandler.getList().getSp_detail(), parmaMap);
        OnHttpResponseListener onHttpResponseListener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object data, boolean isCache) {

                try {
                    HttpDetailData httpTopicList = (HttpDetailData) TTKVodConfig.pareData(url,
                            String.valueOf(data), HttpDetailData.class);
                    if (listener != null) {
                        listener.onSucces(httpTopicList, isCache);
                    }

                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("parse HttpDetailData error");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                if (listener == null) {
                    return;
                }
                listener.onError(msg);
            }

            @Override
            public void onNetDisconnect() {
                if (listener == null) {
                    return;
                }
                listener.onNetDisconnect();
            }

        };
        LorviNexStringRequest ttkVodStringRequest = getStringRequest(url, onHttpResponseListener);
        requestCacheHttp(ttkVodStringRequest, onHttpResponseListener, url);
    }

    /**
     * Requests one page of topics of the given type from the sp section's list path; type and page
     * go into the parameter map as "type" and "page".
     */
    public void requestSpList(int type, int page, final OnHttpResponseListener listener) {
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("type", type);
        parmaMap.put("page", page);
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.LIST_URLS,
                funcationHandler.getSp().getList(), parmaMap);

        OnHttpResponseListener onHttpResponseListener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object data, boolean isCache) {

                try {

                    HttpListData httpTopicList = (HttpListData) TTKVodConfig.pareData("",
                            String.valueOf(data), HttpListData.class);
                    if (listener != null) {
                        listener.onSucces(httpTopicList, isCache);
                    }

                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("parse HttpListData error");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                if (listener == null) {
                    return;
                }
                listener.onError(msg);
            }

            @Override
            public void onNetDisconnect() {
                if (listener == null) {
                    return;
                }
                listener.onNetDisconnect();
            }

        };

        LorviNexStringRequest ttkVodStringRequest = getStringRequest(url, onHttpResponseListener);
        requestCacheHttp(ttkVodStringRequest, onHttpResponseListener, url);
    }

    /**
     * Works like requestDetail but takes its path from the sp section's detail entry;
     * TopicDetailActivity uses this one.
     */
    public void requestSpDetail(int id, final OnHttpResponseListener listener) {
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("id", id);
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.LIST_URLS,
                funcationHandler.getSp().getDetail(), parmaMap);
        OnHttpResponseListener onHttpResponseListener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object data, boolean isCache) {

                try {
                    HttpDetailData httpTopicList = (HttpDetailData) TTKVodConfig.pareData(url,
                            String.valueOf(data), HttpDetailData.class);
                    if (listener != null) {
                        listener.onSucces(httpTopicList, isCache);
                    }

                } catch (Exception e) {
                    // A parse failure reaches the caller only as onError with a fixed message,
                    // never as a partly built object.
                    if (listener != null) {
                        listener.onError("parse HttpDetailData error");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                if (listener == null) {
                    return;
                }
                listener.onError(msg);
            }

            @Override
            public void onNetDisconnect() {
                if (listener == null) {
                    return;
                }
                listener.onNetDisconnect();
            }

        };

        LorviNexStringRequest ttkVodStringRequest = getStringRequest(url, onHttpResponseListener);
        requestCacheHttp(ttkVodStringRequest, onHttpResponseListener, url);
    }

    /**
     * Fetches hot topics from the sp section's hot path, passing a null parameter map.
     */
    public void requestSpHot(final OnHttpResponseListener listener) {
        Map<String, Object> parmaMap = null;
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.LIST_URLS,
                funcationHandler.getSp().getHot(), parmaMap);
        OnHttpResponseListener onHttpResponseListener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object data, boolean isCache) {

                try {
                    HttpListData httpTopicList = (HttpListData) TTKVodConfig.pareData(url,
                            String.valueOf(data), HttpListData.class);
                    if (listener != null) {
                        listener.onSucces(httpTopicList, isCache);
                    }

                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("parse HttpListData error");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                if (listener == null) {
                    return;
                }
                listener.onError(msg);
            }

            @Override
            public void onNetDisconnect() {
                if (listener == null) {
                    return;
                }
                listener.onNetDisconnect();
            }

        };

        LorviNexStringRequest ttkVodStringRequest = getStringRequest(url, onHttpResponseListener);
        requestCacheHttp(ttkVodStringRequest, onHttpResponseListener, url);
    }

}

/*
 * Builds the paged message requests for the message screens and turns their string responses into
 * typed lists. One shared instance is created on first use, and at that moment the endpoint action
 * names are read from the dynamic configuration. Each request fills the common parameter map, adds
 * a page position and a page size of 20, and builds the URL. It then wraps the caller's listener
 * so the raw response is parsed before the caller sees it. Parse failures become onError calls,
 * while errors and lost connections pass straight through.
 */
package com.lorvinex.ttkvod.message;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.FuncationHandler;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.LorviNexStringRequest;
import com.lorvinex.http.LorviNexUrl;
import com.lorvinex.http.XyHttpManage;
import com.lorvinex.ttkvod.TTKApplication;

import java.util.Map;

public class MessageHttpManage extends XyHttpManage {

    private static MessageHttpManage mMovieManage;
    /**
     * Holds the endpoint action names and is set only inside getInstance, so getInstance must run
     * before either request method is used.
     */
    private static FuncationHandler funcationHandler;

    /**
     * 获取MessageHttpManage
     *
     * @return MessageHttpManage
     */
    public static MessageHttpManage getInstance() {
        if (mMovieManage == null) {
            // mApplication is the static application reference of the base class, which this
            // static method can reach.
            mMovieManage = new MessageHttpManage(mApplication);
            funcationHandler = TTKVodConfig.getDynamicConfig().getFunction_handler();
        }
        return mMovieManage;
    }

    public MessageHttpManage(TTKApplication mApplication) {
        super(mApplication);
    }

    public void requestUpdateMsg(int page, final OnHttpResponseListener listener) {
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        parmaMap.put("page", page);
        parmaMap.put("pagesize", 20);
        // url is final so the wrapper below can hand it to pareData together with the response
        // text.
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.OTHER_URLS, funcationHandler.getOther().getGet_update_msg(), parmaMap);
        OnHttpResponseListener indexListener = new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                try {
                    Object entity = TTKVodConfig.pareData(url, String.valueOf(response), UpdateMsgList.class);
                    if (listener != null) {
                        listener.onSucces(entity, isCache);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("parse UpdateMsgList error");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onNetDisconnect() {
                if (listener != null) {
                    listener.onNetDisconnect();
                }
            }
        };
        LorviNexStringRequest request = getStringRequest(url, indexListener);
        requestCacheHttp(request, indexListener, url);
    }

    public void requestAnnouncement(int pageid, final OnHttpResponseListener listener) {
        Map<String, Object> parmaMap = LorviNexUrl.getParamsMap();
        // Announcements page by a cursor named pageid, not a page number. The activity sends 0 for
        // the newest page, or the id of the last announcement it loaded.
        parmaMap.put("pageid", pageid);
        parmaMap.put("pagesize", 20);
        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.OTHER_URLS, funcationHandler.getOther().getGet_ann(), parmaMap);
        OnHttpResponseListener indexListener = new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                try {
                    Object entity = TTKVodConfig.pareData(url, String.valueOf(response), SystemMsgList.class);
                    if (listener != null) {
                        listener.onSucces(entity, isCache);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("parse SystemMsgList error");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onNetDisconnect() {
                if (listener != null) {
                    listener.onNetDisconnect();
                }
            }
        };
        LorviNexStringRequest request = getStringRequest(url, indexListener);
        requestCacheHttp(request, indexListener, url);
    }
}

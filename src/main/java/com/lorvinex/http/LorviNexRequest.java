/*
 * Base for the app's Volley requests: it leaves body parsing to subclasses through
 * xyParseNetworkResponse, but first records the time from the server's Date header. It also
 * supplies the request headers and form parameters. Every request carries a user_param header from
 * TTKVodConfig plus any headers set with setHeaders. Parameters set with setParams become the
 * request's form parameters. In debug mode both headers and parameters are written to the log.
 */
package com.lorvinex.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.lorvinex.comfig.TTKVodConfig;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/***
 * 网络请求基类，数据解析交给子类
 *
 * @param <T>
 */
public abstract class LorviNexRequest<T> extends Request<T> {

    private final static String TAG = "LorviNexRequest";
    HashMap<String, String> mHeaders;
    public Map<String, String> params;
    /**
     * Starts true, so a request shows network error messages unless a caller switches them off
     * through setShowNetMsg.
     */
    boolean isShowNetMsg = true;//是否弹网络错误的消息

    public LorviNexRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    public boolean isShowNetMsg() {
        return isShowNetMsg;
    }

    public void setShowNetMsg(boolean isShowNetMsg) {
        this.isShowNetMsg = isShowNetMsg;
    }

    /***
     * 使用子类的
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        //保存服务器时间
        try {
            // The Date header is parsed with the legacy Date(String) constructor and stored in
            // milliseconds under the key testTime. When the header is absent or cannot be parsed,
            // the IllegalArgumentException is only logged, so parsing still goes on.
            long date = new Date(response.headers.get("Date")).getTime();
            TTKVodConfig.setLongByKey("testTime", date);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Date header missing or unparseable", e);
        }

        // Body parsing is delegated to the subclass whatever happened with the Date header.
        return xyParseNetworkResponse(response);
    }

    /**
     * 使用子类的
     *
     * @param response
     * @return Response
     */
    protected abstract Response<T> xyParseNetworkResponse(NetworkResponse response);

    @Override
    protected void deliverResponse(T response) {
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call, so the caller of getHeaders never receives mHeaders
        // itself.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("user_param", TTKVodConfig.getUserParams());
        // Custom headers are added after user_param, so a custom header with the same name
        // replaces it.
        if (mHeaders != null) {
            headers.putAll(mHeaders);
        }
        if (TTKVodConfig.isDebug()) {
            showHeaders(headers, getUrl());
        }
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        mHeaders = headers;
    }

    /**
     * 设置网络请求的参数
     *
     * @param params
     */
    public void setParams(Map<String, String> params) {
        // The reference is kept as given, not copied, so later changes the caller makes to the map
        // show up in the request.
        this.params = params;
        if (TTKVodConfig.isDebug()) {
            showParams(params, getUrl());
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Without setParams this falls back to Volley's default, which supplies no form
        // parameters.
        return params == null ? super.getParams() : params;
    }

    /***
     * 在debug模式下显示请求参数
     *
     * @param map
     * @param url
     */
    private void showParams(Map<String, String> map, String url) {
        Log.d(TAG, "-----------------HttpParams------------------");
        Log.d(TAG, "url ---- " + url);
        Set<String> keySet = map.keySet();
        for (String str : keySet) {
            Log.d(TAG, str + " -- " + map.get(str));
        }
        Log.d(TAG, "------------------------------------------------");
    }

    /**
     * debug模式下显示请求头
     *
     * @param map
     * @param url
     */
    private void showHeaders(Map<String, String> map, String url) {
        Log.d(TAG, "-------------------HttpHeaders-----------------");
        Log.d(TAG, "url -- " + url);
        Set<String> keySet = map.keySet();
        for (String str : keySet) {
            Log.d(TAG, str + " ---- " + map.get(str));
        }
        Log.d(TAG, "--------------------------------------------------");
    }
}

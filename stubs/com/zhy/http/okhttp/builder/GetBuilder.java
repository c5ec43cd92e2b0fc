/*
 * Stand-in for com.zhy.http.okhttp.builder.GetBuilder (okhttputils): collects the URL and headers
 * of a GET request and builds its RequestCall.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public class GetBuilder {
    private String url;
    private final Request.Builder builder = new Request.Builder().get();

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder addHeader(String key, String value) {
        builder.addHeader(key, value);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(builder.url(url).build());
    }
}

package com.lorvinex.http;

/**
 * Result of a request made for the parser page: network failure flag, HTTP status, and the
 * (already encoded) body and headers handed back to its JavaScript.
 */
public class ParseRespone {
    private boolean networkError;
    private int statusCode;
    private String resBody;
    private String resHeaders;

    public boolean isNetworkError() {
        return networkError;
    }

    public void setNetworkError(boolean networkError) {
        this.networkError = networkError;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getResBody() {
        return resBody;
    }

    public void setResBody(String resBody) {
        this.resBody = resBody;
    }

    public String getResHeaders() {
        return resHeaders;
    }

    public void setResHeaders(String resHeaders) {
        this.resHeaders = resHeaders;
    }
}

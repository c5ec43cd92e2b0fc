/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.Result: the outcome of one SDK
 * call. It carries what it is given: a data result (HTTP status, data, request id) or an error result
 * (status, request id, error code, message, and the throwable when no response was had).
 */
package com.alibaba.media;

public class Result<T> {
    private boolean success;
    private int httpStatus;
    private T data;
    private String requestId;
    private String code;
    private String message;
    private Throwable t;

    public static <T> Result<T> create(int httpStatus, T data) {
        return create(httpStatus, data, null);
    }

    public static <T> Result<T> create(int httpStatus, T data, String requestId) {
        Result<T> r = new Result<T>();
        r.success = true;
        r.httpStatus = httpStatus;
        r.data = data;
        r.requestId = requestId;
        return r;
    }

    public static <T> Result<T> create(int httpStatus, String requestId, String code, String message) {
        Result<T> r = new Result<T>();
        r.success = false;
        r.httpStatus = httpStatus;
        r.requestId = requestId;
        r.code = code;
        r.message = message;
        return r;
    }

    /** A failed call that got no response: status 0, the throwable's message. */
    public static <T> Result<T> create(Throwable t) {
        Result<T> r = create(0, null, "ClientError", t.getMessage());
        r.t = t;
        return r;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public T getData() {
        return data;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getT() {
        return t;
    }

    public void setT(Throwable t) {
        this.t = t;
    }
}

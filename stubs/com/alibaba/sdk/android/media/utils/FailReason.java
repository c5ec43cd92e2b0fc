/*
 * Stand-in for the Alibaba media (Wantu) Android SDK class com.alibaba.sdk.android.media.utils.FailReason:
 * why an upload failed (a message, and the cause when there is one).
 */
package com.alibaba.sdk.android.media.utils;

public class FailReason {
    private final String message;
    private final Throwable cause;

    public FailReason(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return cause == null ? message : message + ": " + cause;
    }
}

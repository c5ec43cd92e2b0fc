/*
 * Stand-in for the Alibaba media server SDK enum com.alibaba.media.trace.Code: the codes the upload
 * trace reports (a local error, or the prefix put before a remote HTTP status).
 */
package com.alibaba.media.trace;

public enum Code {
    LOCAL_ERROR("LocalError"),
    REMOTE_PREFIX("Remote");

    public final String value;

    Code(String value) {
        this.value = value;
    }
}

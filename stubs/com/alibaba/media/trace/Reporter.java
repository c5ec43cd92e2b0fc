/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.trace.Reporter: the upload trace.
 * Here it keeps the session (id, start time, key/values, operation timings) and on finish writes one
 * trace line to the log instead of sending it to the vendor.
 */
package com.alibaba.media.trace;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Reporter {
    /** Traced operations; the app's code names none itself. */
    public enum OP {
    }

    private static final Log LOG = LogFactory.getLog(Reporter.class);
    private static final Reporter INSTANCE = new Reporter();

    private String sessionId;
    private long startTime;
    private final Map<String, String> kvs = new LinkedHashMap<String, String>();
    private final Map<OP, Long> entered = new LinkedHashMap<OP, Long>();

    public static Reporter sharedInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        sessionId = UUID.randomUUID().toString();
        startTime = System.currentTimeMillis();
        kvs.clear();
        entered.clear();
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized void enter(OP op) {
        entered.put(op, System.currentTimeMillis());
    }

    public synchronized void release(OP op) {
        Long since = entered.get(op);
        if (since != null) {
            kvs.put(op + "Cost", String.valueOf(System.currentTimeMillis() - since));
        }
    }

    public synchronized void addKV(String key, String value) {
        kvs.put(key, value);
    }

    public synchronized void finish(String requestId, String uploadId, String message, String code, long uploadSize) {
        StringBuilder sb = new StringBuilder();
        sb.append("session=").append(sessionId).append(";uploadId=").append(uploadId).append(";requestId=").append(requestId)
                .append(";code=").append(code).append(";message=").append(message).append(";size=").append(uploadSize)
                .append(";cost=").append(System.currentTimeMillis() - startTime);
        for (Map.Entry<String, String> e : kvs.entrySet()) {
            sb.append(';').append(e.getKey()).append('=').append(e.getValue());
        }
        LOG.info(sb.toString());
    }
}

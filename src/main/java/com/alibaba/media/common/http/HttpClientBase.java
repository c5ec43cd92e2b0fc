/*
 * Runs SDK HTTP calls over one lazily built Apache HttpClient shared by every instance and
 * subclass, and turns each response into a Result. execute sends the request with a response
 * handler that reads the body; on 2xx it parses the JSON into the requested class, otherwise it
 * pulls requestId, code and message out of the error body, and it maps any thrown exception to a
 * local ClientError result. executeWithUploadTrace wraps execute for upload operations: it opens a
 * Reporter trace for the op and tags the request with the trace session id. After the call it
 * records an outcome code, a message, the upload policy and the request fields before finishing
 * the trace.
 */
package com.alibaba.media.common.http;

import com.alibaba.media.MediaConfiguration;
import com.alibaba.media.Result;
import com.alibaba.media.trace.Code;
import com.alibaba.media.trace.Reporter;
import com.alibaba.media.upload.BaseUploadRequest;
import com.alibaba.media.upload.MultipartCancelRequest;
import com.alibaba.media.upload.MultipartCompleteRequest;
import com.alibaba.media.upload.MultipartInitRequest;
import com.alibaba.media.upload.MultipartUploadRequest;
import com.alibaba.media.upload.UploadRequest;
import com.alibaba.media.utils.JSONUtil;

import java.io.IOException;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class HttpClientBase {
    private static final Log LOG = LogFactory.getLog(HttpClientBase.class);
    /**
     * Volatile, so the double-checked creation in getHttpClient hands a fully built client to
     * other threads.
     */
    private static volatile HttpClient httpClient;
    /**
     * Global switch read on every execute call; when false, each request asks the server to close
     * its connection.
     */
    public static boolean keepAlive = true;

    protected HttpClient getHttpClient() {
        if (null == httpClient) {
            synchronized (HttpClientBase.class) {
                if (null == httpClient) {
                    // Both the total and the per-route connection limits use
                    // MediaConfiguration.MAX_HTTP_CONNECTIONS, and automatic retries are disabled,
                    // so a failed request is not resent by the client.
                    httpClient = HttpClientBuilder.create().setMaxConnTotal(MediaConfiguration.MAX_HTTP_CONNECTIONS)
                            .setMaxConnPerRoute(MediaConfiguration.MAX_HTTP_CONNECTIONS)
                            .disableAutomaticRetries().build();
                }
            }
        }
        return httpClient;
    }

    /**
     * Reporter is a single shared instance, so the start, enter, release and finish calls here
     * must stay in this order around the one execute call; uploadSize is passed through to finish
     * unchanged.
     */
    protected <T> Result<T> executeWithUploadTrace(HttpRequestBase request, BaseUploadRequest baseUploadRequest, final Class<T> clazz, final Reporter.OP op, long uploadSize) {
        Reporter.sharedInstance().start();
        Reporter.sharedInstance().enter(op);
        // 设置uploadId
        String uploadId = Reporter.sharedInstance().getSessionId();
        // The trace session id is sent as X-Media-Session-Id and passed again to finish, so the
        // request and its trace record share one id.
        request.setHeader("X-Media-Session-Id", uploadId);
        Reporter.sharedInstance().addKV("uploadStartTime", String.valueOf(System.currentTimeMillis()));

        Result<T> result = execute(request, clazz);

        String code = null;

        String message = null;

        // In execute a Throwable is attached only in its catch block, so its presence marks a
        // local failure; otherwise the code is REMOTE_PREFIX plus the HTTP status, e.g. the prefix
        // followed by "200" on success or "404" on a not-found reply.
        if (result.getT() != null) {
            code = Code.LOCAL_ERROR.value;
        } else {
            code = Code.REMOTE_PREFIX.value + result.getHttpStatus();
        }

        if (result.getT() != null) {
            message = result.getT().getMessage();
        } else {
            message = result.getMessage();
        }

        // Semicolons are stripped from the message before it is handed to the Reporter.
        if (message != null) {
            message = message.replaceAll(";", "");
        } else {
            message = null;
        }

        // The operation is released right after the call and before the request fields are
        // recorded.
        Reporter.sharedInstance().release(op);

        if (baseUploadRequest != null) {
            if (baseUploadRequest.getUploadPolicy() != null) {
                Reporter.sharedInstance().addKV("namespace", baseUploadRequest.getUploadPolicy().getNamespace());
                Reporter.sharedInstance().addKV("policyName", baseUploadRequest.getUploadPolicy().getName());
                Reporter.sharedInstance().addKV("policyDir", baseUploadRequest.getUploadPolicy().getDir());
            }

            // These checks are separate ifs, so a request whose class matches several of these
            // types records the keys of each match.
            if (baseUploadRequest instanceof MultipartCancelRequest) {
                MultipartCancelRequest req = (MultipartCancelRequest) baseUploadRequest;
                Reporter.sharedInstance().addKV("multipartId", req.getId());
                Reporter.sharedInstance().addKV("multipartUploadId", req.getUploadId());
                Reporter.sharedInstance().addKV("dir", req.getDir());
                Reporter.sharedInstance().addKV("name", req.getName());
            }
            if (baseUploadRequest instanceof MultipartCompleteRequest) {
                MultipartCompleteRequest req = (MultipartCompleteRequest) baseUploadRequest;
                Reporter.sharedInstance().addKV("multipartId", req.getId());
                Reporter.sharedInstance().addKV("multipartUploadId", req.getUploadId());
                Reporter.sharedInstance().addKV("dir", req.getDir());
                Reporter.sharedInstance().addKV("name", req.getName());
            }
            if (baseUploadRequest instanceof MultipartInitRequest) {
                MultipartInitRequest req = (MultipartInitRequest) baseUploadRequest;
                Reporter.sharedInstance().addKV("dir", req.getDir());
                Reporter.sharedInstance().addKV("name", req.getName());
            }
            if (baseUploadRequest instanceof MultipartUploadRequest) {
                MultipartUploadRequest req = (MultipartUploadRequest) baseUploadRequest;
                Reporter.sharedInstance().addKV("dir", req.getDir());
                Reporter.sharedInstance().addKV("multipartId", req.getId());
                Reporter.sharedInstance().addKV("multipartUploadId", req.getUploadId());
                Reporter.sharedInstance().addKV("name", req.getName());
            }
            if (baseUploadRequest instanceof UploadRequest) {
                UploadRequest req = (UploadRequest) baseUploadRequest;
                Reporter.sharedInstance().addKV("dir", req.getDir());
                Reporter.sharedInstance().addKV("name", req.getName());
            }
        }

        Reporter.sharedInstance().finish(result.getRequestId(), uploadId, message, code, uploadSize);

        return result;
    }

    /**
     * Does not throw for transport or handler failures; those become a Result with status 0, code
     * "ClientError" and the exception attached.
     */
    protected <T> Result<T> execute(final HttpRequestBase request, final Class<T> clazz) {
        HttpClient client = getHttpClient();

        if (false == keepAlive) {
            request.setHeader("Connection", "close");
        }

        ResponseHandler<Result<T>> handler = new ResponseHandler<Result<T>>() {
            @Override
            public Result<T> handleResponse(final HttpResponse response) throws ClientProtocolException,
                    IOException {
                int status = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                String body = null;
                // The whole entity is read into a string here, which also consumes it so the
                // connection can be reused; a response without an entity leaves body null.
                if (null != entity) {
                    body = EntityUtils.toString(entity);
                }

                if (LOG.isDebugEnabled()) {
                    String message = "image http invoke, [url=%s, status=%d, body=%s, headers=%s]";
                    StringBuffer headerBuffer = new StringBuffer("");
                    for (Header header : request.getAllHeaders()) {
                        headerBuffer.append(header.getName()).append("=>").append(header.getValue()).append(";");
                    }
                    LOG.debug(String.format(message, request.getURI(), status, body, headerBuffer.toString()));
                }

                if (status >= 200 && status < 300) {
                    // A null or Void target class skips parsing the body into a value, but
                    // requestId is still taken from the body when it is a JSON object.
                    if (null == clazz || clazz == Void.class) {
                        return Result.create(status, null, getRequestIdQuietly(body));
                    } else {
                        return Result.create(status, JSONUtil.parseObjectQuitely(body, clazz),
                                getRequestIdQuietly(body));
                    }
                } else {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(body);
                    }
                    // Error bodies are read as a JSON map; "message" is preferred, and "msg" is
                    // used only when "message" is absent.
                    Map<String, Object> info = JSONUtil.parseObjectQuitely(body, Map.class);
                    String requestId = getValue(info, "requestId");
                    String code = getValue(info, "code");
                    String msg = getValue(info, "message");
                    if (null == msg) {
                        msg = getValue(info, "msg");
                    }
                    return Result.create(status, requestId, code, msg);
                }
            }
        };

        Result<T> result = null;

        try {
            result = client.execute(request, handler);
        } catch (Exception e) {
            // Status 0 marks a call that got no usable HTTP result, and the attached exception is
            // what executeWithUploadTrace reports as a local error.
            result = Result.create(0, null, "ClientError", e.getMessage());
            result.setT(e);
        } finally {
            try {
                // Releasing in finally returns the connection on every path; a failure while
                // releasing is ignored so it cannot replace the result.
                request.releaseConnection();
            } catch (Exception e) {
            }
        }
        return result;

    }

    /**
     * Any failure, such as a null body or one that is not a JSON object, is swallowed and gives
     * null.
     */
    private String getRequestIdQuietly(String json) {
        String result = null;
        try {
            result = JSON.parseObject(json).getString("requestId");
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Values become text through String.valueOf, so a numeric code 40 becomes "40"; a missing key
     * or a null map gives null, while a key mapped to JSON null gives the text "null".
     */
    private String getValue(Map<String, Object> kvs, String key) {
        return (null != kvs && kvs.containsKey(key)) ? String.valueOf(kvs.get(key)) : null;
    }
}

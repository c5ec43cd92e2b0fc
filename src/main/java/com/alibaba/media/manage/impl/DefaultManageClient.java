/*
 * Implements the media management client: each operation becomes a signed HTTP request against the
 * manage endpoint, and the parsed reply becomes a Result. Operations cover file and folder
 * queries, transcoding and snapshot jobs, content scans, feedback and remote fetch. Most methods
 * follow one sequence: build a versioned URI (often embedding an id from buildResourceId), take a
 * single Date, set the Date, Authorization and User-Agent headers, call the inherited execute,
 * then convert the data on success or copy the error code and message. Authorization normally
 * comes from getToken, which HMAC-SHA1-signs a newline-joined string of uri, date and sorted
 * parameters. The scan methods instead sign through AuthUtil with a millisecond timestamp, and the
 * nested File and Files types receive listing and lookup replies.
 */
package com.alibaba.media.manage.impl;

import com.alibaba.media.MediaConfiguration;
import com.alibaba.media.MediaDir;
import com.alibaba.media.MediaFile;
import com.alibaba.media.MultiScanResult;
import com.alibaba.media.Result;
import com.alibaba.media.common.AuthUtil;
import com.alibaba.media.common.EncodeUtil;
import com.alibaba.media.common.PagedList;
import com.alibaba.media.common.http.HttpClientBase;
import com.alibaba.media.manage.FileResource;
import com.alibaba.media.manage.GlobalFileResource;
import com.alibaba.media.manage.ManageClient;
import com.alibaba.media.manage.MediaEncodeRequest;
import com.alibaba.media.manage.MediaEncodeTask;
import com.alibaba.media.manage.PornFeedback;
import com.alibaba.media.manage.SnapshotRequest;
import com.alibaba.media.utils.DateUtils;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.codec.digest.DigestUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Default implementation of media resource manage client.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DefaultManageClient extends HttpClientBase implements ManageClient {

    // Separates an object path from its style suffix in generateSignedUrl; for example
    // "img/a.jpg@100w" splits into "img/a.jpg" and "100w", and the suffix is later re-prefixed
    // with this separator.
    private static final String OSS_STYLE_SEP = "@";

    // Version segment used in the URI of every non-scan call; the same string ends up inside the
    // signed uri, so the path sent and the path signed always agree.
    private static final String API_VERSION = MediaConfiguration.MANAGE_API_VERSION;

    // Version segment used only by the scanPorn and scanAdvertising endpoints.
    private static final String API_VERSION_3_1 = MediaConfiguration.MANAGE_API_VERSION_3_1;

    // Content type for the multipart text bodies of the scan requests: plain text in the
    // configured charset.
    private static final ContentType DEFAULT_TEXT = ContentType.create("text/plain", MediaConfiguration.CHARSET);

    // Supplies the default namespace for buildResourceId and the access and secret keys read by
    // getToken and the AuthUtil calls.
    private MediaConfiguration configuration;

    // Stores the configuration without checking it; a null value would only surface at the first
    // call that reads the namespace or the keys.
    public DefaultManageClient(MediaConfiguration configuration) {
        this.configuration = configuration;
    }

    // The resource id goes into the path, so the signature covers only uri and date, because the
    // params map stays empty.
    @Override
    public Result<Boolean> existsFile(String dir, String name) {
        String uri = String.format("/%s/files/%s/exists", API_VERSION, buildResourceId(dir, name));
        Map<String, String> params = new HashMap<String, String>();
        // One Date instance feeds both the header and the signature, and both format it with
        // formatRfc822Date, so the two strings match exactly.
        Date date = new Date();

        HttpGet get = new HttpGet(getApiUrl(uri));
        get.addHeader("Date", DateUtils.formatRfc822Date(date));
        get.addHeader("Authorization", getAuthorization(uri, date, params));
        get.addHeader("User-Agent", getUserAgent());
        Result<Map> r = execute(get, Map.class);
        if (r.isSuccess()) {
            // Any numeric "exists" value other than 1 yields false; the cast expects the parsed
            // value to be an Integer.
            return Result.create(r.getHttpStatus(), 1 == (Integer) r.getData().get("exists"));
        } else {
            // Failures keep the request id, code and message from execute so the caller can tell a
            // server error from a false answer.
            return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
        }
    }

    // The four values are carried twice: in the params map that is signed and in the query string
    // that is sent. The signature uses the bare uri without the query.
    @Override
    public Result<PagedList<MediaFile>> listFiles(String dir, int page, int pageSize) {
        String uri = String.format("/%s/files", API_VERSION);
        Map<String, String> params = new HashMap<String, String>();
        Date date = new Date();

        params.put("namespace", configuration.getNamespace());
        params.put("dir", dir);
        params.put("currentPage", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));

        // Only dir is URL-encoded in the query; the signed map holds it raw. For example, dir "a
        // b" is sent as "a+b" but signed as "dir=a b". The namespace is inserted without encoding.
        String paramUri = MessageFormat.format(
            "{0}?namespace={1}&dir={2}&currentPage={3}&pageSize={4}",uri, configuration.getNamespace(),
            urlEncode(dir), String.valueOf(page), String.valueOf(pageSize));
        HttpGet get = new HttpGet(getApiUrl(paramUri));
        get.addHeader("Date", DateUtils.formatRfc822Date(date));
        get.addHeader("Authorization", getAuthorization(uri, date, params));
        get.addHeader("User-Agent", getUserAgent());
        Result<Files> r = execute(get, Files.class);
        if (r.isSuccess()) {
            return Result.create(r.getHttpStatus(), r.getData().toMediaFiles(page, pageSize));
        } else {
            // A missing directory is reported as an empty page with total 0 rather than as an
            // error, so callers can page through it without special handling.
            if ("ResourceNotFound".equals(r.getCode())) {
                return Result.create(r.getHttpStatus(), new PagedList(page, pageSize, 0));
            }
            return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
        }
    }

    // A missing file yields a Result with null data and the HTTP status kept, not an error result,
    // so callers must check the data for null.
    @Override
    public Result<MediaFile> getFile(String dir, String name) {
        String uri = String.format("/%s/files/%s", API_VERSION, buildResourceId(dir, name));
        Map<String, String> params = new HashMap<String, String>();
        Date date = new Date();

        HttpGet get = new HttpGet(getApiUrl(uri));
        get.addHeader("Date", DateUtils.formatRfc822Date(date));
        get.addHeader("Authorization", getAuthorization(uri, date, params));
        get.addHeader("User-Agent", getUserAgent());

        // The reply is bound to the nested File type, which then maps its second-based stamps into
        // MediaFile dates.
        Result<File> r = execute(get, File.class);
        if (r.isSuccess()) {
            return Result.create(r.getHttpStatus(), r.getData().toMediaFile());
        } else {
            if ("ResourceNotFound".equals(r.getCode())) {
                return Result.create(r.getHttpStatus(), null);
            } else {
                return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
            }
        }
    }

    // Deleting a file that is already gone counts as success: ResourceNotFound returns the same
    // shape as a real deletion.
    @Override
    public Result<Void> deleteFile(String dir, String name) {

        String uri = String.format("/%s/files/%s", API_VERSION, buildResourceId(dir, name));
        Map<String, String> params = new HashMap<String, String>();
        Date date = new Date();

        HttpDelete delete = new HttpDelete(getApiUrl(uri));
        delete.addHeader("Date", DateUtils.formatRfc822Date(date));
        delete.addHeader("Authorization", getAuthorization(uri, date, params));
        delete.addHeader("User-Agent", getUserAgent());

        // A null target class is passed because no reply body is read.
        Result<?> r = execute(delete, null);
        if (!r.isSuccess()) {
            if ("ResourceNotFound".equals(r.getCode())) {
                return Result.create(r.getHttpStatus(), null);
            } else {
                return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
            }
        }
        return Result.create(r.getHttpStatus(), null);
    }

    // Passing null as the name leaves the third slot of the resource id array empty, so the id
    // addresses the folder itself.
    @Override
    public Result<Void> createDir(String dir) {
        String uri = String.format("/%s/folders/%s", API_VERSION, buildResourceId(dir, null));
        Map<String, String> params = new HashMap<String, String>();
        Date date = new Date();

        HttpPost post = new HttpPost(getApiUrl(uri));
        post.addHeader("Date", DateUtils.formatRfc822Date(date));
        post.addHeader("Authorization", getAuthorization(uri, date, params));
        post.addHeader("User-Agent", getUserAgent());

        // Only the status matters here; any failure, including an existing folder, comes back with
        // the server's code and message.
        Result<?> r = execute(post, null);
        if (!r.isSuccess()) {
            return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
        }
        return Result.create(r.getHttpStatus(), null);
    }

    // Same protocol as existsFile, but on the folders path with a folder-only resource id.
    @Override
    public Result<Boolean> existsDir(String dir) {
        String uri = String.format("/%s/folders/%s/exists", API_VERSION, buildResourceId(dir, null));
        Map<String, String> params = new HashMap<String, String>();
        Date date = new Date();

        HttpGet get = new HttpGet(getApiUrl(uri));
        get.addHeader("Date", DateUtils.formatRfc822Date(date));
        get.addHeader("Authorization", getAuthorization(uri, date, params));
        get.addHeader("User-Agent", getUserAgent());
        Result<Map> r = execute(get, Map.class);
        if (r.isSuccess()) {
            // Values other than 1 mean the folder does not exist.
            return Result.create(r.getHttpStatus(), 1 == (Integer) r.getData().get("exists"));
        } else {
            return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
        }
    }

    // Mirrors listFiles on the folders path and reuses the Files reply type, converting entries
    // with toMediaDirs instead of toMediaFiles.
    @Override
    public Result<PagedList<MediaDir>> listDirs(String dir, int page, int pageSize) {
        String uri = String.format("/%s/folders", API_VERSION);
        Map<String, String> params = new HashMap<String, String>();
        Date date = new Date();

        params.put("namespace", configuration.getNamespace());
        params.put("dir", dir);
        params.put("currentPage", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));


        // As in listFiles, dir is encoded only in the sent query, while the signature sees the raw
        // value from the params map.
        String paramUri = MessageFormat.format(
                "{0}?namespace={1}&dir={2}&currentPage={3}&pageSize={4}",uri, configuration.getNamespace(),
                urlEncode(dir), String.valueOf(page), String.valueOf(pageSize));
        HttpGet get = new HttpGet(getApiUrl(paramUri));
        get.addHeader("Date", DateUtils.formatRfc822Date(date));
        get.addHeader("Authorization", getAuthorization(uri, date, params));
        get.addHeader("User-Agent", getUserAgent());

        Result<Files> r = execute(get, Files.class);
        if (r.isSuccess()) {
            return Result.create(r.getHttpStatus(), r.getData().toMediaDirs(page, pageSize));
        } else {
            // A missing parent folder reads as an empty page with total 0.
            if ("ResourceNotFound".equals(r.getCode())) {
                return Result.create(r.getHttpStatus(), new PagedList(page, pageSize, 0));
            }
            return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
        }
    }

    // Like deleteFile, an absent folder is treated as already deleted.
    @Override
    public Result<Void> deleteDir(String dir) {
        String uri = String.format("/%s/folders/%s", API_VERSION, buildResourceId(dir, null));
        Map<String, String> params = new HashMap<String, String>();
        Date date = new Date();

        HttpDelete delete = new HttpDelete(getApiUrl(uri));
        delete.addHeader("Date", DateUtils.formatRfc822Date(date));
        delete.addHeader("Authorization", getAuthorization(uri, date, params));
        delete.addHeader("User-Agent", getUserAgent());

        Result<?> r = execute(delete, null);
        if (!r.isSuccess()) {
            if ("ResourceNotFound".equals(r.getCode())) {
                return Result.create(r.getHttpStatus(), null);
            } else {
                return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
            }
        }
        return Result.create(r.getHttpStatus(), null);
    }

    // The same NameValuePair objects feed both the form body and the signature, so every signed
    // value matches what is posted. A change to one list must be made to the other.
    @Override
    public Result<String> mediaEncode(MediaEncodeRequest request) {
        String uri = String.format("/%s/mediaEncode", API_VERSION);
        Date date = new Date();

        // Each optional resource becomes its resource id or a null value; getToken signs null as
        // an empty string, so an absent input is signed as "input=".
        NameValuePair input = new BasicNameValuePair("input", null == request.getInput() ? null : request.getInput().toResourceId());
        NameValuePair output = new BasicNameValuePair("output", null == request.getOutput() ? null : request.getOutput().toResourceId());
        NameValuePair watermark = new BasicNameValuePair("watermark", null == request.getWatermark() ? null : request.getWatermark().toResourceId());
        // Booleans are sent as "true" or "false".
        NameValuePair usePreset = new BasicNameValuePair("usePreset", String.valueOf(request.isUsePreset()));
        NameValuePair force = new BasicNameValuePair("force", String.valueOf(request.isForce()));
        NameValuePair notifyUrl = new BasicNameValuePair("notifyUrl", request.getNotifyUrl());
        NameValuePair encodeTemplate = new BasicNameValuePair("encodeTemplate", request.getEncodeTemplate());
        NameValuePair watermarkTemplate = new BasicNameValuePair("watermarkTemplate", request.getWatermarkTemplate());
        NameValuePair seek = new BasicNameValuePair("seek", request.getSeek());
        NameValuePair duration = new BasicNameValuePair("duration", request.getDuration());

        // EntityBuilder.setParameters builds a URL-encoded form body from the pairs.
        HttpEntity entity = EntityBuilder.create().setParameters(
            input, output, watermark, usePreset, force, notifyUrl, encodeTemplate, watermarkTemplate, seek, duration
        ).build();

        HttpPost post = new HttpPost(getApiUrl(uri));
        post.addHeader("Date", DateUtils.formatRfc822Date(date));
        post.addHeader("Authorization", getAuthorization(
            uri, date, input, output, watermark, usePreset, force, notifyUrl,
            encodeTemplate, watermarkTemplate, seek, duration
        ));
        post.addHeader("User-Agent", getUserAgent());
        post.setEntity(entity);

        Result<JSONObject> r = execute(post, JSONObject.class);
        if (r.isSuccess()) {
            // The job is asynchronous; only its task id is returned, to be polled with
            // getMediaEncodeResult.
            return Result.create(r.getHttpStatus(), r.getData().getString("taskId"));
        } else {
            return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
        }
    }

    @Override
    public Result<MediaEncodeTask> getMediaEncodeResult(String mediaEncodeTaskId) {
        // The task id is placed into the path as given, without encoding, and the identical string
        // is signed.
        String uri = String.format("/%s/mediaEncodeResult/%s", API_VERSION, mediaEncodeTaskId);
        Date date = new Date();

        HttpGet get = new HttpGet(getApiUrl(uri));
        get.addHeader("Date", DateUtils.formatRfc822Date(date));
        // No parameters are passed, so getToken skips its parameter loop and signs just uri and
        // date.
        get.addHeader("Authorization", getAuthorization(uri, date));
        get.addHeader("User-Agent", getUserAgent());

        Result<MediaEncodeTask> r= execute(get, MediaEncodeTask.class);
        if (r.isSuccess()) {
            return Result.create(r.getHttpStatus(), r.getData());
        } else {
            // An unknown task id yields null data rather than an error.
            if ("ResourceNotFound".equals(r.getCode())) {
                return Result.create(r.getHttpStatus(), null);
            } else {
                return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
            }
        }
    }

    // Joins the URLs with ";", for example ["u1", "u2"] becomes "u1;u2"; an empty array sends an
    // empty string. The URL list travels in a multipart body that this signature does not cover.
    public Result<MultiScanResult> scanPorn(String... picUrls) {
        String uri = String.format("/%s/scanPorn", API_VERSION_3_1);
        Date date = new Date();
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        StringBuffer sb = new StringBuffer("");
        for (int i=0; i < picUrls.length; i++) {
            sb.append(picUrls[i]);
            if (i != (picUrls.length -1)) {
                sb.append(";");
            }
        }

        builder.addTextBody("url", sb.toString(), DEFAULT_TEXT);

        HttpPost post = new HttpPost(getApiUrl(uri));

        // This endpoint takes epoch milliseconds instead of an RFC 822 date, and the very same
        // string is passed to authHeader, so header and signature agree.
        post.addHeader("Date", "" + date.getTime() );
        // The two null arguments are passed through to authHeader unchanged.
        post.addHeader("Authorization", AuthUtil.authHeader(
            uri, null, null, "" + date.getTime() , configuration.getAk(), configuration.getSk(), "ACL_TOP")
        );
        post.addHeader("User-Agent", getUserAgent());

        post.setEntity(builder.build());

        Result<MultiScanResult> r= execute(post, MultiScanResult.class);
        if (r.isSuccess()) {
            return Result.create(r.getHttpStatus(), r.getData());
        } else {
            return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
        }
    }

    // Each FileResource is turned into a resource id under the configured namespace; the ids are
    // joined with ";" in the same way as the URL variant.
    @Override
    public Result<MultiScanResult> scanPorn(FileResource... fileResources) {
        String uri = String.format("/%s/scanPorn", API_VERSION_3_1);
        Date date = new Date();

        StringBuffer sb = new StringBuffer("");
        for (int i=0; i < fileResources.length; i++) {
            sb.append(buildResourceId(fileResources[i].getDir(), fileResources[i].getName()));
            if (i != (fileResources.length-1)) {
                sb.append(";");
            }
        }
        String resourceId = sb.toString();

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // The joined ids go in a multipart field named resourceId, which is not part of the
        // signature.
        builder.addTextBody("resourceId", resourceId, DEFAULT_TEXT);

        HttpPost post = new HttpPost(getApiUrl(uri));

        post.addHeader("Date", "" + date.getTime() );
        post.addHeader("Authorization", AuthUtil.authHeader(
            uri, null, null, "" + date.getTime() , configuration.getAk(), configuration.getSk(), "ACL_TOP")
        );
        post.addHeader("User-Agent", getUserAgent());

        post.setEntity(builder.build());

        Result<MultiScanResult> r= execute(post, MultiScanResult.class);
        if (r.isSuccess()) {
            return Result.create(r.getHttpStatus(), r.getData());
        } else {
            return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
        }
    }

    // Unlike the other scan variants, this one posts a URL-encoded form and lets
    // AuthUtil.authRequest add the authorization headers itself.
    @Override
    public Result<MultiScanResult> scanAdvertising(FileResource... fileResources) {
        String uri = String.format("/%s/scanAdvertising", API_VERSION_3_1);
        StringBuffer sb = new StringBuffer("");
        for (int i=0; i < fileResources.length; i++) {
            sb.append(buildResourceId(fileResources[i].getDir(), fileResources[i].getName()));
            if (i != (fileResources.length-1)) {
                sb.append(";");
            }
        }
        String resourceId = sb.toString();
        NameValuePair nameValuePair = new BasicNameValuePair("resourceId",resourceId);

        HttpEntity entity = EntityBuilder.create().setParameters(nameValuePair).build();

        HttpPost post = new HttpPost(getApiUrl(uri));
        // The entity is attached before the request is handed to authRequest.
        post.setEntity(entity);
        try {
            AuthUtil.authRequest(post, configuration.getAk(), configuration.getSk(), true);
        } catch (IOException e) {
            // An IOException from signing becomes an error Result instead of propagating, so the
            // request is never sent.
            return Result.create(e);
        }

        post.addHeader("User-Agent", getUserAgent());

        Result<MultiScanResult> r= execute(post, MultiScanResult.class);
        if (r.isSuccess()) {
            return Result.create(r.getHttpStatus(), r.getData());
        } else {
            return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
        }
    }

    // Takes the namespace from each resource instead of the configuration, so one scan can span
    // several namespaces.
    @Override
    public Result<MultiScanResult> scanPorn(GlobalFileResource... fileResources) {
        String uri = String.format("/%s/scanPorn", API_VERSION_3_1);
        Date date = new Date();

        StringBuffer sb = new StringBuffer("");
        for (int i=0; i < fileResources.length; i++) {
            sb.append(buildResourceId(fileResources[i].getNamespace(), fileResources[i].getDir(), fileResources[i].getName()));
            if (i != (fileResources.length-1)) {
                sb.append(";");
            }
        }
        String resourceId = sb.toString();

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.addTextBody("resourceId", resourceId, DEFAULT_TEXT);

        HttpPost post = new HttpPost(getApiUrl(uri));

        post.addHeader("Date", "" + date.getTime() );
        post.addHeader("Authorization", AuthUtil.authHeader(
            uri, null, null, "" + date.getTime() , configuration.getAk(), configuration.getSk(), "ACL_TOP")
        );
        post.addHeader("User-Agent", getUserAgent());

        post.setEntity(builder.build());

        Result<MultiScanResult> r= execute(post, MultiScanResult.class);
        if (r.isSuccess()) {
            return Result.create(r.getHttpStatus(), r.getData());
        } else {
            return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
        }
    }

    // Uses the multipart body and authHeader signing of scanPorn, not the form-and-authRequest
    // path of the FileResource overload.
    @Override
    public Result<MultiScanResult> scanAdvertising(GlobalFileResource... fileResources) {
        String uri = String.format("/%s/scanAdvertising", API_VERSION_3_1);
        Date date = new Date();

        StringBuffer sb = new StringBuffer("");
        for (int i=0; i < fileResources.length; i++) {
            sb.append(buildResourceId(fileResources[i].getNamespace(), fileResources[i].getDir(), fileResources[i].getName()));
            if (i != (fileResources.length-1)) {
                sb.append(";");
            }
        }
        String resourceId = sb.toString();

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.addTextBody("resourceId", resourceId, DEFAULT_TEXT);

        HttpPost post = new HttpPost(getApiUrl(uri));

        // Millisecond timestamp again, shared by the header and the signature.
        post.addHeader("Date", "" + date.getTime() );
        post.addHeader("Authorization", AuthUtil.authHeader(
            uri, null, null, "" + date.getTime() , configuration.getAk(), configuration.getSk(), "ACL_TOP")
        );
        post.addHeader("User-Agent", getUserAgent());

        post.setEntity(builder.build());

        Result<MultiScanResult> r= execute(post, MultiScanResult.class);
        if (r.isSuccess()) {
            return Result.create(r.getHttpStatus(), r.getData());
        } else {
            return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
        }
    }

    // Each feedback object is serialized to JSON and sent under the repeated form key "feedback",
    // one pair per object, in argument order.
    @Override
    public Result<Void> feedBack(PornFeedback... pornFeedback) {
        String uri = String.format("/%s/feedback", API_VERSION);
        Date date = new Date();
        List<NameValuePair> feedBackList= new ArrayList<NameValuePair>();
        for (int i=0; i < pornFeedback.length; i++) {
            NameValuePair feedback = new BasicNameValuePair("feedback", JSON.toJSONString(pornFeedback[i]));
            feedBackList.add(feedback);
        }

        HttpEntity entity = EntityBuilder.create().setParameters(feedBackList).build();

        HttpPost post = new HttpPost(getApiUrl(uri));

        post.addHeader("Date", DateUtils.formatRfc822Date(date));
        // The list is folded into a map keyed by name before signing. When several pairs share
        // "feedback", only the last value reaches the signature, while the body carries all of
        // them.
        post.addHeader("Authorization", getAuthorization(uri, date, feedBackList));
        post.addHeader("User-Agent", getUserAgent());
        post.setEntity(entity);

        Result<?> r = execute(post, null);
        if (r.isSuccess()) {
            return Result.create(r.getHttpStatus(), null);
        } else {
            return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
        }
    }

    // Builds the same kind of form-plus-signature pair as mediaEncode, with input, output, time
    // and notifyUrl, and returns the task id for getSnapshotResult.
    @Override
    public Result<String> snapshot(SnapshotRequest request) {
        String uri = String.format("/%s/snapshot", API_VERSION);
        Date date = new Date();

        // Absent resources are sent as null values and signed as empty strings.
        NameValuePair input = new BasicNameValuePair("input", null == request.getInput() ? null : request.getInput().toResourceId());
        NameValuePair output = new BasicNameValuePair("output", null == request.getOutput() ? null : request.getOutput().toResourceId());
        NameValuePair time = new BasicNameValuePair("time", request.getTime());
        NameValuePair notifyUrl = new BasicNameValuePair("notifyUrl", request.getNotifyUrl());

        HttpEntity entity = EntityBuilder.create().setParameters(
            input, output, time, notifyUrl
        ).build();

        HttpPost post = new HttpPost(getApiUrl(uri));
        post.addHeader("Date", DateUtils.formatRfc822Date(date));
        post.addHeader("Authorization", getAuthorization(uri, date, input, output, time, notifyUrl));
        post.addHeader("User-Agent", getUserAgent());
        post.setEntity(entity);

        Result<JSONObject> r = execute(post, JSONObject.class);
        if (r.isSuccess()) {
            return Result.create(r.getHttpStatus(), r.getData().getString("taskId"));
        } else {
            return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
        }
    }

    @Override
    public Result<Void> getSnapshotResult(String taskId) {
        // The task id is used verbatim in the path and in the signed uri.
        String uri = String.format("/%s/snapshotResult/%s", API_VERSION, taskId);
        Date date = new Date();

        HttpGet get = new HttpGet(getApiUrl(uri));
        get.addHeader("Date", DateUtils.formatRfc822Date(date));
        get.addHeader("Authorization", getAuthorization(uri, date));
        get.addHeader("User-Agent", getUserAgent());

        // Success carries no payload; the Void type means only the status and error fields are
        // meaningful.
        Result<Void> r  = execute(get, Void.class);
        if (r.isSuccess()) {
            return Result.create(r.getHttpStatus(), r.getData());
        } else {
            // An unknown snapshot task yields null data rather than an error.
            if ("ResourceNotFound".equals(r.getCode())) {
                return Result.create(r.getHttpStatus(), null);
            } else {
                return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
            }
        }
    }

    // Asks the server to copy the content at a source URL into the target resource, embedding both
    // in the path.
    @Override
    public Result<Void> fetch(String from, GlobalFileResource to) {
        // URL-safe Base64 lets an arbitrary source URL, including its slashes and query, sit in a
        // single path segment.
        String s = EncodeUtil.encodeWithURLSafeBase64(from);
        // The target's own toResourceId is used, so its namespace comes from the
        // GlobalFileResource and not from the configuration.
        String uri = String.format("/%s/fetch/%s/to/%s", API_VERSION, s, to.toResourceId());
        Map<String, String> params = new HashMap<String, String>();
        Date date = new Date();

        HttpPost post = new HttpPost(getApiUrl(uri));
        post.addHeader("Date", DateUtils.formatRfc822Date(date));
        post.addHeader("Authorization", getAuthorization(uri, date, params));
        post.addHeader("User-Agent", getUserAgent());

        Result<?> r = execute(post, null);
        if (r.isSuccess()) {
            return Result.create(r.getHttpStatus(), null);
        } else {
            return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
        }
    }

    @Override
    public Result<Void> asyncFetch(String from, GlobalFileResource to) {
        // Base64 encode the source URL
        String s = EncodeUtil.encodeWithURLSafeBase64(from);
        // Same path as fetch with "/async" appended; success only means the request was accepted.
        String uri = String.format("/%s/fetch/%s/to/%s/async", API_VERSION, s, to.toResourceId());
        Map<String, String> params = new HashMap<String, String>();
        Date date = new Date();

        HttpPost post = new HttpPost(getApiUrl(uri));
        post.addHeader("Date", DateUtils.formatRfc822Date(date));
        post.addHeader("Authorization", getAuthorization(uri, date, params));
        post.addHeader("User-Agent", getUserAgent());

        Result<?> r = execute(post, null);
        if (r.isSuccess()) {
            return Result.create(r.getHttpStatus(), null);
        } else {
            return Result.create(r.getHttpStatus(), r.getRequestId(), r.getCode(), r.getMessage());
        }
    }

    // Builds the signed URL locally, without any HTTP call, so the Result status is 0. The
    // original, still-encoded uri is what appears in the URL.
    @Override
    public Result<String> generateSignedUrl(String domain, String uri, String signedKey, Long expired) {
        Result<String> result;
        //split off the style suffix
        String[] strArray = uri.split(OSS_STYLE_SEP);
        try {
            //decode uri
            String ossKey = URLDecoder.decode(strArray[0], "UTF-8");
            //obtain auth code
            String authKey = this.doGenerateAuthCode(ossKey,
                strArray.length > 1 ? OSS_STYLE_SEP + strArray[1] : null, signedKey, expired);
            String signedUrl = domain + "/" + uri + "?auth_key=" + authKey;

            result = Result.create(0, signedUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On failure the message is kept as the Result message, and the status stays 0.
            result = Result.create(0, null, null, e.getMessage());
        }
        return result;
    }

    /**
     * 生成CDN签名URL
     * @param ossKey OSS的Key
     * @param style 缩略图参数
     * @param cdnKey CDN的私钥
     * @param expired 授权过期时间(秒)
     */
    private String doGenerateAuthCode(String ossKey,String style,String cdnKey,Long expired) throws UnsupportedEncodingException {
        //计算 Url签名过期时间
        Long l = System.currentTimeMillis() / 1000 + expired;
        //将ossKey逐段encode
        if (ossKey.startsWith("/"))
            ossKey = ossKey.substring(1);
        // The key is re-encoded one segment at a time so the "/" separators survive; "img/a b.jpg"
        // becomes "/img/a+b.jpg", since URLEncoder turns a space into "+". The expired value must
        // be non-null, because it is unboxed in the expiry sum.
        String[] strings = ossKey.split("/");
        StringBuffer sb = new StringBuffer();
        for (String s : strings){
            String str1 = URLEncoder.encode(s,"UTF-8");
            if (sb.length()>0)
                sb.append("/");
            // The separator is only added once the buffer has content, which keeps a leading slash
            // from being doubled.
            sb.append(str1);
        }
        ossKey = "/"+sb.toString();
        //计算 auth_key
        String string = style != null ? ossKey+style : ossKey;
        // The hashed string is key, optional style, then "-expiry-0-0-secret". With the current
        // time at 1000 s and expired 3600, the expiry is 4600, giving
        // "/img/a.jpg-4600-0-0-secret".
        string += ("-"+l + "-0-0-" + cdnKey);
        String md5hash = DigestUtils.md5Hex(string);
        // The returned auth key is "expiry-0-0-md5hex", for example "4600-0-0-" followed by 32 hex
        // digits.
        String ret = l + "-0-0-" + md5hash;
        return ret;
    }

    // Wraps the checked encoding exception so callers, such as the listing methods building their
    // query, need no try block.
    protected String urlEncode(String value){
        try {
            return URLEncoder.encode(value, MediaConfiguration.CHARSET);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Encodes [namespace, dir, name] as a JSON array and then as URL-safe Base64, so it fits in a
    // single path segment. For example, ["ns","/a","b.jpg"] is serialized first and the JSON text
    // is encoded.
    protected String buildResourceId(String dir, String name) {
        List<String> jsonData = new ArrayList<String>();
        jsonData.add(configuration.getNamespace());
        jsonData.add(dir);
        jsonData.add(name);
        String jsonString = JSON.toJSONString(jsonData);
        return EncodeUtil.encodeWithURLSafeBase64(jsonString);
    }

    // Same encoding, but with a caller-supplied namespace instead of the configured one.
    protected String buildResourceId(String namespace, String dir, String name) {
        List<String> jsonData = new ArrayList<String>();
        jsonData.add(namespace);
        jsonData.add(dir);
        jsonData.add(name);
        String jsonString = JSON.toJSONString(jsonData);
        return EncodeUtil.encodeWithURLSafeBase64(jsonString);
    }

    // The "ACL_TOP " prefix names the signing scheme. Checked crypto exceptions, and the
    // IllegalArgumentException from getString2BeSigned, are rethrown as RuntimeException.
    protected String getAuthorization(String uri, Date date) {
        try {
            return "ACL_TOP " + getToken(uri, date, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // An empty map and a null map both sign just uri and date.
    protected String getAuthorization(String uri, Date date, Map<String, String> params) {
        try {
            return "ACL_TOP " + getToken(uri, date, params);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Pairs are copied into a map by name, so duplicate names keep the last value. Null values are
    // later signed as empty strings.
    protected String getAuthorization(String uri, Date date, NameValuePair... pairs) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            if (null != pairs) {
                for (NameValuePair pair : pairs) {
                    params.put(pair.getName(), pair.getValue());
                }
            }

            return "ACL_TOP " + getToken(uri, date, params);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // List form of the pair overload, used by feedBack; it keeps the same last-wins behaviour for
    // repeated names.
    protected String getAuthorization(String uri, Date date, List<NameValuePair> pairList) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            if (null != pairList) {
                for (NameValuePair pair : pairList) {
                    params.put(pair.getName(), pair.getValue());
                }
            }
            return "ACL_TOP " + getToken(uri, date, params);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String getUserAgent() {
        return "ALIMEDIASDK_JAVA_TAE/" + MediaConfiguration.SDK_VERSION;
    }

    // Plain concatenation, so every uri must begin with "/".
    private String getApiUrl(String uri) {
        return MediaConfiguration.MANAGE_ENDPOINT + uri;
    }

    // The token is URL-safe Base64 of "accessKey:" followed by the HMAC-SHA1 of the signing string
    // under the secret key. A null parameter value is signed as "", so "notifyUrl" with no value
    // contributes "notifyUrl=".
    private String getToken(String uri, Date date, Map<String, String> params) throws NoSuchAlgorithmException, InvalidKeyException {
        List<Parameter> parameterList = new ArrayList<Parameter>();
        if (null != params) {

            for (Map.Entry<String, String> e : params.entrySet()) {
                Parameter parameter = new Parameter(e.getKey(), null == e.getValue() ? "" : e.getValue());
                parameterList.add(parameter);
            }
        }
        String string2BeSigned = getString2BeSigned(uri, date, parameterList);

        return EncodeUtil.encodeWithURLSafeBase64(configuration.getAk() + ":" +
                EncodeUtil.encodeWithHmacSha1(string2BeSigned, configuration.getSk()));
    }

    // Produces lines "uri=…", "date=…", then every other parameter sorted by key. For listFiles
    // that gives uri, date, currentPage, dir, namespace, pageSize, joined with "\n" and with no
    // trailing newline.
    private String getString2BeSigned(String uri, Date date, List<Parameter> parameterList){
        String date2BeSigned;
        boolean hasDate = false;

        if (null != date) {
            date2BeSigned = DateUtils.formatRfc822Date(date);
        } else {
            date2BeSigned = null;
        }

        if (null != date2BeSigned) {
            hasDate = true;
        }

        TreeSet<Parameter> parameterTreeSet = new TreeSet<Parameter>();

        for (Parameter parameter : parameterList) {
            // A parameter named "date" replaces the formatted header date in the signature and is
            // kept out of the sorted list, so it appears only once.
            if (parameter.getKey().equals("date")) {
                date2BeSigned = parameter.getValue();
                hasDate = true;
            } else {
                parameterTreeSet.add(parameter);
            }
        }

        // A signature needs either a Date argument or a "date" parameter.
        if (!hasDate) {
            throw new IllegalArgumentException("date 参数是必需的");
        }

        StringBuilder sb = new StringBuilder("");
        sb.append("uri").append("=").append(uri).append("\n");
        sb.append("date").append("=").append(date2BeSigned).append("\n");

        for(Parameter parameter : parameterTreeSet) {
            sb.append(parameter.getKey()).append("=").append(parameter.getValue()).append("\n");
        }

        // drop the trailing newline
        if (sb.length() > 2) {
            // There are always at least the uri and date lines, so the final "\n" is always
            // removed here.
            sb.delete(sb.length() - 1, sb.length());
        }

        return sb.toString();
    }

    // A key/value pair kept in a TreeSet so that parameters reach the signing string in key order;
    // equality and hash use both fields.
    private static class Parameter implements Serializable, Comparable<Parameter> {

        private static final long serialVersionUID = 1L;

        private String key;

        private String value;

        public Parameter(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public int compareTo(Parameter o) {
            // String.compareTo orders by UTF-16 code units, so uppercase keys sort before
            // lowercase ones. Keys here come from a map and are distinct, so this first comparison
            // decides the order.
            int keyCompareResult = this.getKey().compareTo(o.getKey());

            if (keyCompareResult == 0) {
                keyCompareResult = this.getValue().compareTo(o.getKey());
            }
            return keyCompareResult;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Parameter parameter = (Parameter) o;

            if (key != null ? !key.equals(parameter.key) : parameter.key != null) return false;
            if (value != null ? !value.equals(parameter.value) : parameter.value != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = key != null ? key.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }
    }

    // Receives one entry of a lookup or listing reply. The stamps are seconds, and the folder
    // mapping reads path while the file mapping reads dir.
    public static class File implements Serializable{

        private static final long serialVersionUID = 1L;

        private String dir;

        private String path;

        private String name;

        private String url;

        private String mimeType;

        private long   size;

        private long   createStamp;

        private long   modifyStamp;

        /**
         * Folder entries take their dir from path, not from the dir field.
         */
        public MediaDir toMediaDir() {
            MediaDir dir = new MediaDir();
            dir.setDir(getPath());
            dir.setName(getName());
            // Seconds become milliseconds; a stamp of 1500 gives new Date(1500000).
            dir.setCreateDate(new Date(getCreateStamp() * 1000));
            dir.setModifyDate(new Date(getModifyStamp() * 1000));
            return dir;
        }

        /**
         * Copies the reply fields one to one, converting the two stamps from seconds to
         * milliseconds.
         */
        public MediaFile toMediaFile() {
            MediaFile f = new MediaFile();
            f.setDir(getDir());
            f.setName(getName());
            f.setUrl(getUrl());
            f.setMimeType(getMimeType());
            f.setSize(getSize());
            f.setCreateDate(new Date(getCreateStamp() * 1000));
            f.setModifyDate(new Date(getModifyStamp() * 1000));
            return f;
        }

        public String getDir() {
            return dir;
        }

        public void setDir(String dir) {
            this.dir = dir;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public long getCreateStamp() {
            return createStamp;
        }

        public void setCreateStamp(long createStamp) {
            this.createStamp = createStamp;
        }

        public long getModifyStamp() {
            return modifyStamp;
        }

        public void setModifyStamp(long modifyStamp) {
            this.modifyStamp = modifyStamp;
        }
    }

    // Receives a listing reply: totalCount is the server's overall count and result holds the
    // current page. The defaults make a reply without these fields read as an empty page with
    // total 0.
    public static class Files implements Serializable {

        private static final long serialVersionUID = 1L;

        private int totalCount = 0;

        private List<File> result = new ArrayList<File>();

        /**
         * The page size and number come from the request, and the total from the reply; each entry
         * is converted in the order the server returned it.
         */
        public PagedList<MediaDir> toMediaDirs(int page, int pageSize) {
            PagedList<MediaDir> pl = new PagedList<MediaDir>(page, pageSize, getTotalCount());
            for (File f : result) {
                pl.add(f.toMediaDir());
            }
            return pl;
        }

        public PagedList<MediaFile> toMediaFiles(int page, int pageSize) {
            PagedList<MediaFile> pl = new PagedList<MediaFile>(page, pageSize, getTotalCount());
            for (File f : result) {
                pl.add(f.toMediaFile());
            }
            return pl;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public List<File> getResult() {
            return result;
        }

        public void setResult(List<File> result) {
            this.result = result;
        }
    }

}

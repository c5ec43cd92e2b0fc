/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.upload.impl.DefaultUploadTokenClient:
 * signs an upload policy with the configured keys. The policy (namespace taken from the policy, else
 * from the configuration) is written as JSON and URL-safe Base64 encoded, signed with HMAC-SHA1 keyed
 * by the secret key, and the token is "UPLOAD_AK_TOP " + URL-safe Base64 of "ak:encodedPolicy:sign".
 */
package com.alibaba.media.upload.impl;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.media.MediaConfiguration;
import com.alibaba.media.MediaException;
import com.alibaba.media.common.EncodeUtil;
import com.alibaba.media.upload.UploadPolicy;
import com.alibaba.media.upload.UploadTokenClient;

public class DefaultUploadTokenClient implements UploadTokenClient {
    private final MediaConfiguration configuration;

    public DefaultUploadTokenClient(MediaConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public String getUploadToken(UploadPolicy policy) {
        JSONObject json = new JSONObject(true);
        json.put("namespace", policy.getNamespace() != null ? policy.getNamespace() : configuration.getNamespace());
        if (policy.getDir() != null) {
            json.put("dir", policy.getDir());
        }
        if (policy.getName() != null) {
            json.put("name", policy.getName());
        }
        json.put("insertOnly", policy.getInsertOnly());
        json.put("expiration", policy.getExpiration());
        String encodedPolicy = EncodeUtil.encodeWithURLSafeBase64(json.toJSONString());
        try {
            String sign = EncodeUtil.encodeWithHmacSha1(encodedPolicy, configuration.getSk());
            return "UPLOAD_AK_TOP " + EncodeUtil.encodeWithURLSafeBase64(configuration.getAk() + ":" + encodedPolicy + ":" + sign);
        } catch (Exception e) {
            throw new MediaException("upload token signing failed", e);
        }
    }
}

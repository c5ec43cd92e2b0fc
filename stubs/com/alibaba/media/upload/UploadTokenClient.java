/*
 * Stand-in for the Alibaba media server SDK interface com.alibaba.media.upload.UploadTokenClient:
 * makes an upload token for a policy.
 */
package com.alibaba.media.upload;

public interface UploadTokenClient {
    String getUploadToken(UploadPolicy policy);
}

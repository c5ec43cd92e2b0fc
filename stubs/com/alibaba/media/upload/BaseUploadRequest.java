/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.upload.BaseUploadRequest: what
 * every upload request has, its upload policy.
 */
package com.alibaba.media.upload;

public class BaseUploadRequest {
    private UploadPolicy uploadPolicy;

    public UploadPolicy getUploadPolicy() {
        return uploadPolicy;
    }
}

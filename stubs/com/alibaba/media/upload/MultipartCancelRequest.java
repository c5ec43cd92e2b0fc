/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.upload.MultipartCancelRequest: one step of a
 * multipart upload, naming the multipart id, upload id, folder and file name.
 */
package com.alibaba.media.upload;

public class MultipartCancelRequest extends BaseUploadRequest {
    private String id;
    private String uploadId;
    private String dir;
    private String name;

    public String getId() {
        return id;
    }

    public String getUploadId() {
        return uploadId;
    }

    public String getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }
}

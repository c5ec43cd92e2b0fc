/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.upload.UploadRequest: an upload request
 * naming the target folder and file name.
 */
package com.alibaba.media.upload;

public class UploadRequest extends BaseUploadRequest {
    private String dir;
    private String name;

    public String getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }
}

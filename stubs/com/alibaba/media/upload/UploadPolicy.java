/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.upload.UploadPolicy: the rules an
 * upload token grants (namespace, folder, name, insert-only flag, expiry in ms, -1 for never).
 */
package com.alibaba.media.upload;

public class UploadPolicy {
    private String namespace;
    private String name;
    private String dir;
    private int insertOnly;
    private long expiration;

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public String getDir() {
        return dir;
    }

    public int getInsertOnly() {
        return insertOnly;
    }

    public void setInsertOnly(int insertOnly) {
        this.insertOnly = insertOnly;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }
}

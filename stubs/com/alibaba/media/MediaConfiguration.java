/*
 * Stand-in for the Alibaba media (Wantu) server SDK class com.alibaba.media.MediaConfiguration: the
 * account settings (access key, secret key, namespace) and the fixed settings the SDK code reads.
 * Written from its callers; the manage endpoint points at the local host, no outside service is called.
 */
package com.alibaba.media;

public class MediaConfiguration {
    /** Connection limit of the shared HttpClient (total and per route). */
    public static final int MAX_HTTP_CONNECTIONS = 100;
    public static final String MANAGE_API_VERSION = "3.0";
    public static final String MANAGE_API_VERSION_3_1 = "3.1";
    public static final String CHARSET = "UTF-8";
    public static final String SDK_VERSION = "2.0.0";
    /**
     * Base of the manage API: the local replacement (stubs/mediamanage), since the vendor's service
     * is not reachable; the system property media.manage.endpoint names another address.
     */
    public static final String MANAGE_ENDPOINT = System.getProperty("media.manage.endpoint", "http://127.0.0.1:18090");

    private String ak;
    private String sk;
    private String namespace;

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public String getSk() {
        return sk;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }
}

/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.manage.GlobalFileResource: a file
 * named with its own namespace. Its resource id is the URL-safe Base64 of the JSON array
 * [namespace, dir, name], the same form DefaultManageClient.buildResourceId makes.
 */
package com.alibaba.media.manage;

import com.alibaba.fastjson.JSON;
import com.alibaba.media.common.EncodeUtil;

import java.util.Arrays;

public class GlobalFileResource {
    private String namespace;
    private String dir;
    private String name;

    public GlobalFileResource() {
    }

    public GlobalFileResource(String namespace, String dir, String name) {
        this.namespace = namespace;
        this.dir = dir;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }

    public String toResourceId() {
        return EncodeUtil.encodeWithURLSafeBase64(JSON.toJSONString(Arrays.asList(namespace, dir, name)));
    }
}

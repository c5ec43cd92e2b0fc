/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.utils.JSONUtil: parses JSON with
 * fastjson into a class, giving null instead of throwing on bad or missing text.
 */
package com.alibaba.media.utils;

import com.alibaba.fastjson.JSON;

public class JSONUtil {
    public static <T> T parseObjectQuitely(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Throwable e) {
            return null;
        }
    }
}

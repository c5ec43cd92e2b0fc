/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.manage.MediaEncodeTask: the body
 * of an encode-result reply, parsed by fastjson. No caller reads a field of it.
 */
package com.alibaba.media.manage;

public class MediaEncodeTask {
}

/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.MultiScanResult: the body of a
 * scan reply, parsed by fastjson. No caller reads a field of it.
 */
package com.alibaba.media;

public class MultiScanResult {
}

/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.manage.PornFeedback: one feedback
 * item, sent as its fastjson form. No caller sets or reads a field of it.
 */
package com.alibaba.media.manage;

public class PornFeedback {
}

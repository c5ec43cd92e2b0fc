/*
 * Stand-in for cn.jpush.android.api.JPushMessage (JPush push SDK): the result of an alias/tag
 * operation. No push service here, so none is ever made; callers only print it.
 */
package cn.jpush.android.api;

public class JPushMessage {
}

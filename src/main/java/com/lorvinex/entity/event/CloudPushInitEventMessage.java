/*
 * Fieldless message; its arrival alone is the whole signal.
 */
package com.lorvinex.entity.event;

/**
 * 推送初始化结束的消息
 */
public class CloudPushInitEventMessage {
    public CloudPushInitEventMessage(){
    }
}

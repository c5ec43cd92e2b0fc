/*
 * Fieldless message; posting it is the whole notification.
 */
package com.lorvinex.entity.event;

/**
 * 新金币通知
 */
public class ShowGoldEventMessage {
    public ShowGoldEventMessage(){
    }
}

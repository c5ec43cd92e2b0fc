/*
 * Carries no fields; receivers act on the message type alone.
 */
package com.lorvinex.entity.event;

/**
 * 判断本地是否有红包
 */
public class CheckShowRedpackegMessage {
    public CheckShowRedpackegMessage(){
    }
}

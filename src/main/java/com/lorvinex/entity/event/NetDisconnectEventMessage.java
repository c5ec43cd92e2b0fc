/*
 * Fieldless message; receivers react to its type, with no payload.
 */
package com.lorvinex.entity.event;

public class NetDisconnectEventMessage {
    public NetDisconnectEventMessage(){
    }
}

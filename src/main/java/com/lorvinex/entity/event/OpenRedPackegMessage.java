/*
 * Fieldless message; only the message type itself carries meaning.
 */
package com.lorvinex.entity.event;

public class OpenRedPackegMessage {
    public OpenRedPackegMessage(){
    }
}

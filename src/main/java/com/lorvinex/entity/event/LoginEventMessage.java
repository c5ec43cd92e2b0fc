/*
 * Message carrying one final isLogin flag, fixed at construction.
 */
package com.lorvinex.entity.event;

public class LoginEventMessage {
    public final boolean isLogin;

    public LoginEventMessage(boolean isLogin) {
        this.isLogin = isLogin;
    }
}

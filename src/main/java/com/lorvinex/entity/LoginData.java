/*
 * Wraps a login response whose payload LoginDataD holds one TTKAccount. The account is exposed
 * through getUserInfo and setUserInfo, while the field itself is spelled userinfo.
 */
package com.lorvinex.entity;

public class LoginData extends BaseEntity {
    LoginDataD d;

    public LoginDataD getD() {
        return this.d;
    }

    public void setD(LoginDataD d) {
        this.d = d;
    }

    public static class LoginDataD {
        TTKAccount userinfo;

        public TTKAccount getUserInfo() {
            return this.userinfo;
        }

        public void setUserInfo(TTKAccount userInfo) {
            this.userinfo = userInfo;
        }
    }
}

/*
 * Response holder whose d payload is a TTKAccount, returned as stored.
 */
package com.lorvinex.entity;

public class UserDataRes extends BaseEntity {
    TTKAccount d;

    public TTKAccount getD() {
        return d;
    }

    public void setD(TTKAccount d) {
        this.d = d;
    }
}

/*
 * PushBody subtype holding one commid; PushMessage parses comment extras into it.
 */
package com.lorvinex.entity.push;

public class CommentPushBody extends PushBody {

    private int commid;

    public int getCommid() {
        return commid;
    }

    public void setCommid(int commid) {
        this.commid = commid;
    }
}

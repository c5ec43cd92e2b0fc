/*
 * Holds a single int type and, unlike the bodies, doesn't extend PushBody.
 */
package com.lorvinex.entity.push;

public class AddCommentPush  {

    int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

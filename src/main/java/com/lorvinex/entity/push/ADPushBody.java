/*
 * PushBody subtype holding one int time, which its only constructor requires.
 */
package com.lorvinex.entity.push;

public class ADPushBody extends PushBody {
    private int mTime;

    public ADPushBody(int time){
        this.mTime = time;
    }

    public int getTime() {
        return mTime;
    }

    public void setTime(int mTime) {
        this.mTime = mTime;
    }
}

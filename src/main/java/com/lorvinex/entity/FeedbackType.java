package com.lorvinex.entity;

/**
 * One feedback reason: its text and the value sent for it.
 */
public class FeedbackType {

    String str;
    String val;

    public String getStr() {
        return str;
    }

    public String getVal() {
        return val;
    }

}

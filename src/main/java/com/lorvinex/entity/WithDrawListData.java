package com.lorvinex.entity;

/**
 * Holds the withdrawal record type that WithDrawInfoData answers with; nothing reads its members.
 */
public class WithDrawListData {

    public static class WithDrawInfo {
    }
}

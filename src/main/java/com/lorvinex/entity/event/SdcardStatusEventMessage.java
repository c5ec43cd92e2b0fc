package com.lorvinex.entity.event;

/**
 * Both flags are final and independent. No combination is rejected.
 */
public class SdcardStatusEventMessage {
    public final boolean isSdcardMounted;
    public final boolean isCacheInSdcard;

    /**
     * @param isSdcardMounted if is sdcard mounted
     * @param isCacheInSdcard if cache is in sdcard
     */
    public SdcardStatusEventMessage(boolean isSdcardMounted, boolean isCacheInSdcard) {
        this.isSdcardMounted = isSdcardMounted;
        this.isCacheInSdcard = isCacheInSdcard;
    }
}

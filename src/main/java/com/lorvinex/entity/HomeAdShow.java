/*
 * Pairs an ad id with an integer that selects which kind of ad to show, with the constants 3 and 4
 * as the defined choices. type is not set by the constructor, so it stays 0 until setType is
 * called.
 */
package com.lorvinex.entity;

/**
 * 要显示百度 还是广点通的
 */
public class HomeAdShow {
    public static final int BAIDU_NATIVE = 3;
    public static final int GDT_NATIVE = 4;
    String adId;
    int isWhatAd;
    int type;

    public HomeAdShow(int isWhatAd, String adId) {
        type = type;
        this.isWhatAd = isWhatAd;
        this.adId = adId;
    }

    public String getAdId() {
        return this.adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getIsWhatAd() {
        return this.isWhatAd;
    }

    public void setIsWhatAd(int isWhatAd) {
        this.isWhatAd = isWhatAd;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

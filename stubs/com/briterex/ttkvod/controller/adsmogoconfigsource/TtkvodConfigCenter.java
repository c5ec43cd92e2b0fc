/*
 * Stand-in for com.briterex.ttkvod.controller.adsmogoconfigsource.TtkvodConfigCenter (ad-mediation
 * framework, not part of this source): the ad placement settings, its type (2 banner, 128 full
 * screen) and banner size (0 banner, 1 full banner, 2 leaderboard, 3 smart banner).
 */
package com.briterex.ttkvod.controller.adsmogoconfigsource;

public class TtkvodConfigCenter {
    private int adType;
    private int adSize;

    public int getAdType() {
        return adType;
    }

    public int getAdSize() {
        return adSize;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAdSize(int adSize) {
        this.adSize = adSize;
    }
}

/*
 * Stand-in for com.briterex.ttkvod.itl.TtkvodInterstitialCore (ad-mediation framework, not part of
 * this source): the interstitial placement, which counts clicks.
 */
package com.briterex.ttkvod.itl;

import com.briterex.ttkvod.model.obj.Ration;

public interface TtkvodInterstitialCore {
    void countClick(Ration ration);
}

/*
 * Stand-in for com.briterex.ttkvod.model.obj.Ration (the ad-mediation framework the AdMob adapters
 * plug into, not part of this source): one ad network entry, its ad unit key and its network type.
 */
package com.briterex.ttkvod.model.obj;

public class Ration {
    public String key;
    public int type;
}

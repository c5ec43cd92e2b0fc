/*
 * Declares three no-argument callbacks, named for an ad starting, stopping or failing.
 */
package com.lorvinex.ttkvod.play.ad;

public interface AdLoadListener {
    void onAdStop();

    void onAdStart();
    
    void onAdError();
}

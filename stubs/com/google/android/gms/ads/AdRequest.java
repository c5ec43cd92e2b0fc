/*
 * Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK): an ad request. No ad
 * service here: every request ends with ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** Error code of a request no ad was found for. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

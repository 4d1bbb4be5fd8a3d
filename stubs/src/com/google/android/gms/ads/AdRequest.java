// Stand-in for the Mobile Ads SDK's AdRequest (com.google.android.gms.ads, not served here).
package com.google.android.gms.ads;

/**
 * A request for an ad. This ad network needs nothing in it.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

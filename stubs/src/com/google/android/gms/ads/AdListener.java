// Stand-in for the Mobile Ads SDK's AdListener (com.google.android.gms.ads, not served here).
package com.google.android.gms.ads;

/**
 * Receives an ad's events; every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}

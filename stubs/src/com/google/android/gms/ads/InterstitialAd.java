// Stand-in for the Mobile Ads SDK's InterstitialAd (com.google.android.gms.ads, not served here).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. A load always succeeds; show() opens the ad and then closes it. Every event
 * is posted to the main thread and goes to the listener set at that time, so a listener set right
 * after loadAd or show still gets it.
 */
public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Starts a load unless one is already running; a loaded ad is replaced by the new one.
     */
    public void loadAd(AdRequest adRequest) {
        if (loading) {
            return;
        }
        loading = true;
        loaded = false;
        post(() -> {
            loading = false;
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    /**
     * Shows a loaded ad once: it is no longer loaded, then opens and closes. Without a loaded ad
     * nothing happens.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(() -> {
            if (adListener != null) {
                adListener.onAdOpened();
            }
        });
        post(() -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        });
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

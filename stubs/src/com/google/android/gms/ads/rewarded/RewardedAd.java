// Stand-in for the Mobile Ads SDK's RewardedAd (com.google.android.gms.ads.rewarded, not served here).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;

/**
 * A rewarded ad. A load always succeeds; a loaded ad can be shown once: it opens, grants a reward
 * of 1 and then closes. A viewer who closes it early gets no reward. Every callback is posted to
 * the main thread.
 */
public class RewardedAd {

    private static boolean watchedToEnd = true;

    /**
     * For tests only: when false, the viewer closes every ad shown before its end. No app code
     * sets this.
     */
    public static void setWatchedToEndForTests(boolean value) {
        watchedToEnd = value;
    }

    private final String adUnitId;
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest adRequest, RewardedAdLoadCallback callback) {
        post(() -> {
            loaded = true;
            shown = false;
            callback.onRewardedAdLoaded();
        });
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            // The codes are the SDK's: 1 for an ad already shown, 2 for an ad not loaded.
            AdError error = shown
                    ? new AdError(1, "The rewarded ad has already been shown.", "com.google.android.gms.ads")
                    : new AdError(2, "The rewarded ad is not ready.", "com.google.android.gms.ads");
            post(() -> callback.onRewardedAdFailedToShow(error));
            return;
        }
        loaded = false;
        shown = true;
        post(callback::onRewardedAdOpened);
        if (watchedToEnd) {
            post(() -> callback.onUserEarnedReward(() -> 1));
        }
        post(callback::onRewardedAdClosed);
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

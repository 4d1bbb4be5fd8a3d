// Stand-in for the Mobile Ads SDK's LoadAdError (com.google.android.gms.ads, not served here).
package com.google.android.gms.ads;

/**
 * The error an ad load fails with.
 */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}

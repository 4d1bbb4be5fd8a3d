// Stand-in for the Mobile Ads SDK's InitializationStatus (com.google.android.gms.ads.initialization, not served here).
package com.google.android.gms.ads.initialization;

/**
 * What MobileAds.initialize reports when it completes. This ad network has no adapters to list.
 */
public class InitializationStatus {
}

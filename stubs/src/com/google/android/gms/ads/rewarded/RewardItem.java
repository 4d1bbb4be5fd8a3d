// Stand-in for the Mobile Ads SDK's RewardItem (com.google.android.gms.ads.rewarded, not served here).
package com.google.android.gms.ads.rewarded;

/**
 * The reward a watched rewarded ad grants.
 */
public interface RewardItem {

    int getAmount();
}

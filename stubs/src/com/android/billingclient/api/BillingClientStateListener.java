// Stand-in for Play Billing's BillingClientStateListener (com.android.billingclient.api; no served version has Purchase.getSku()).
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

// Stand-in for Play Billing's BillingResult (com.android.billingclient.api; no served version has Purchase.getSku()).
package com.android.billingclient.api;

/**
 * The outcome of a billing call: a BillingClient.BillingResponseCode.
 */
public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}

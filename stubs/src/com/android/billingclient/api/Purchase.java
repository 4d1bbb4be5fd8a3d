// Stand-in for Play Billing's Purchase (com.android.billingclient.api; no served version has getSku()).
package com.android.billingclient.api;

/**
 * A completed purchase of one product.
 */
public class Purchase {

    /** Purchase states, as the store numbers them. */
    public static final class PurchaseState {
        /**
         * This stub defines only PURCHASED, whereas Play Billing's PurchaseState also has
         * UNSPECIFIED_STATE and PENDING.
         */
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    private final String sku;
    private final String packageName;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final int purchaseState;
    private final boolean acknowledged;

    /**
     * This stub builds a purchase from its fields, whereas Play Billing's public constructor
     * parses the purchase JSON and its signature.
     */
    Purchase(String sku, String packageName, String orderId, String purchaseToken, long purchaseTime,
             int purchaseState, boolean acknowledged) {
        this.sku = sku;
        this.packageName = packageName;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public String getSku() {
        return sku;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}

// Test code only: the one store answer that the billing stand-in never gives, a paid purchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.UUID;

public final class PaidPurchase {

    private PaidPurchase() {
    }

    /** Tells the listener that the product was bought: OK with one PURCHASED, unacknowledged purchase. */
    public static void deliver(PurchasesUpdatedListener listener, String sku, String packageName) {
        long now = System.currentTimeMillis();
        Purchase purchase = new Purchase(sku, packageName, "GPA." + now, UUID.randomUUID().toString(), now,
                Purchase.PurchaseState.PURCHASED, false);
        listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase));
    }
}

// Stand-in for Play Billing's BillingClient (com.android.billingclient.api; no served version has Purchase.getSku()).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A plain store. Setup succeeds, product details come from a catalogue of three one-time
 * products, and a purchase flow is answered unpaid (USER_CANCELED, no purchase) unless a test has
 * switched the store to paid. Every answer is posted to the main thread.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    /** Product id to its description and price. */
    private static final Map<String, String[]> CATALOGUE = new LinkedHashMap<>();

    static {
        CATALOGUE.put("item_one", new String[]{"Premium for one month", "$4.99"});
        CATALOGUE.put("item_two", new String[]{"Premium for six months", "$19.99"});
        CATALOGUE.put("item_three", new String[]{"Premium for twelve months", "$29.99"});
    }

    private static boolean paid = false;

    /**
     * For tests only: when true, a purchase flow answers OK with a PURCHASED purchase of the asked
     * product. No app code sets this.
     */
    public static void setPaidForTests(boolean value) {
        paid = value;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * Answers the asked ids that the catalogue has, in the order asked.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String[] entry = CATALOGUE.get(sku);
            if (entry != null) {
                found.add(new SkuDetails(sku, entry[0], entry[1]));
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /**
     * Launches the flow (answered OK) and later reports its end to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (paid) {
            long now = System.currentTimeMillis();
            Purchase purchase = new Purchase(params.getSkuDetails().getSku(), context.getPackageName(),
                    "GPA." + now, UUID.randomUUID().toString(), now, Purchase.PurchaseState.PURCHASED, false);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases));
        } else {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        post(() -> responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), token));
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /** Pending purchases are accepted; this store never makes one. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}

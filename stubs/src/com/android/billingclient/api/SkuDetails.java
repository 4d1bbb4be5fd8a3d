// Stand-in for Play Billing's SkuDetails (com.android.billingclient.api; no served version has Purchase.getSku()).
package com.android.billingclient.api;

/**
 * One product as the store lists it.
 */
public class SkuDetails {

    private final String sku;
    private final String description;
    private final String price;

    SkuDetails(String sku, String description, String price) {
        this.sku = sku;
        this.description = description;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}

/*
 * Stand-in for the Play Billing library (1.x API), which no registry serves: only the members the
 * app calls. SKU details come from the catalog file named by the setting "billing.catalog" (a system
 * property, by default stubs/data/play-catalog.json). A purchase is answered unpaid.
 */
package com.android.billingclient.api;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String purchaseToken;

    public Purchase(String orderId, String sku, String purchaseToken) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}

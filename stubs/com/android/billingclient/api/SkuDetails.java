/*
 * Stand-in for the Play Billing library (1.x API), which no registry serves: only the members the
 * app calls. SKU details come from the catalog file named by the setting "billing.catalog" (a system
 * property, by default stubs/data/play-catalog.json). A purchase is answered unpaid.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    /** The formatted price, e.g. "$4.99". */
    public String getPrice() {
        return price;
    }
}

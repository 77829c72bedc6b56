/*
 * Stand-in for the Play Billing library (1.x API), which no registry serves: only the members the
 * app calls. SKU details come from the catalog file named by the setting "billing.catalog" (a system
 * property, by default stubs/data/play-catalog.json). A purchase is answered unpaid.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The stand-in pays nothing, so it keeps none of the flow's parameters. */
    public static class Builder {
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}

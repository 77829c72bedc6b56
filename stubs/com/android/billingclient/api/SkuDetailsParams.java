/*
 * Stand-in for the Play Billing library (1.x API), which no registry serves: only the members the
 * app calls. SKU details come from the catalog file named by the setting "billing.catalog" (a system
 * property, by default stubs/data/play-catalog.json). A purchase is answered unpaid.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    final List<String> skus;

    private SkuDetailsParams(List<String> skus) {
        this.skus = skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus;

        public Builder setSkusList(List<String> skus) {
            this.skus = skus;
            return this;
        }

        /** Every SKU in the catalog is a subscription, so the type is not kept. */
        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skus);
        }
    }
}

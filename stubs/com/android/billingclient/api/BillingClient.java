/*
 * Stand-in for the Play Billing library (1.x API), which no registry serves: only the members the
 * app calls. SKU details come from the catalog file named by the setting "billing.catalog" (a system
 * property, by default stubs/data/play-catalog.json). A purchase is answered unpaid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers on the calling thread. A billing flow ends with BillingResponse.ERROR and no purchases:
 * nothing can be paid here.
 */
public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int ERROR = 6;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Gives the catalog's details of the asked SKUs, in the order asked; SKUs
     * the catalog lacks are left out. An unreadable catalog answers ERROR.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            String path = System.getProperty("billing.catalog", "stubs/data/play-catalog.json");
            JSONArray catalog = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            for (String sku : params.skus) {
                for (int i = 0; i < catalog.length(); i++) {
                    JSONObject item = catalog.getJSONObject(i);
                    if (sku.equals(item.getString("sku"))) {
                        details.add(new SkuDetails(sku, item.getString("price")));
                    }
                }
            }
        } catch (Exception e) {
            responseListener.onSkuDetailsResponse(BillingResponse.ERROR, null);
            return;
        }
        responseListener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(BillingResponse.ERROR, null);
        return BillingResponse.OK;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}

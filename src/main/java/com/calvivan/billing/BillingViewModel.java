/*
 * Wraps Play Billing for subscriptions. whenConnected lazily builds one BillingClient, with this
 * model as its purchases listener, and runs a request as soon as that client is ready, connecting
 * first when needed. getSubscriptionProducts and purchaseProduct are such requests. Purchase
 * results come back through onPurchasesUpdated into whichever LiveData purchaseProduct installed
 * last. deInit drops the client so the next request builds a new one.
 */
package com.calvivan.billing;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Subscriptions through Play Billing. It connects on demand, and every purchases update, null
 * included, is posted to the purchase LiveData of the latest purchase.
 */
public class BillingViewModel extends ViewModel implements PurchasesUpdatedListener {

    /**
     * This is replaced on every purchaseProduct call, so a caller must fetch it again through
     * getPurchaseLiveData after starting a purchase; this code never posts to an older instance
     * again.
     */
    private MutableLiveData<List<Purchase>> purchaseLiveData = new MutableLiveData<>();
    /**
     * Null until the first request, and again after deInit.
     */
    private BillingClient billingClient;

    public void getSubscriptionProducts(Context context, SkuDetailsResponseListener listener, List<String> skus) {
        whenConnected(context, () -> billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(SkuType.SUBS)
                .build(), listener));
    }

    /**
     * Each purchase answers on a LiveData of its own, so what observes it gets neither an earlier
     * purchase's answer nor the answers of later purchases.
     */
    public void purchaseProduct(Context context, String productId, Activity activity) {
        // Swapped in before the flow launches, so the flow's answer lands here and not on the
        // previous purchase's LiveData.
        purchaseLiveData = new MutableLiveData<>();
        whenConnected(context, () -> billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSku(productId)
                .setType(SkuType.SUBS)
                .build()));
    }

    public LiveData<List<Purchase>> getPurchaseLiveData() {
        return purchaseLiveData;
    }

    /**
     * Ends the connection; the next request connects again.
     */
    public void deInit(Context context) {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // postValue may be called from any thread. The response code is not looked at, so a
        // canceled or failed flow posts whatever list it carries, which can be null.
        purchaseLiveData.postValue(purchases);
    }

    private void whenConnected(Context context, Runnable request) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context).setListener(this).build();
        }
        // An already connected client runs the request at once, with no new connection.
        if (billingClient.isReady()) {
            request.run();
            return;
        }
        // Only an OK setup runs the request; any other code leaves it unrun, and the caller's
        // listener is never called.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingResponse.OK) {
                    request.run();
                }
            }

            // Nothing is done here; the client stays non-null, and the next whenConnected finds it
            // not ready and starts a connection again.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}

/*
 * Declares the backend endpoints as Retrofit calls, relative to the base URL that ApiManager
 * supplies. Each method returns a Call that does nothing until the caller enqueues or executes it.
 */
package com.calvivan.service;

import com.calvivan.service.model.base.EntityData;
import com.calvivan.service.model.request.ReceiptModel;
import com.calvivan.service.model.response.Product;
import com.calvivan.service.model.response.StripeProduct;
import com.calvivan.service.model.response.Subscription;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's backend.
 */
public interface ApiInterface {

    /**
     * appId goes in the query string; the list arrives wrapped in EntityData.
     */
    @GET("products/active")
    Call<EntityData<List<Product>>> getActiveProducts(@Query("appId") String appId);

    /**
     * Unlike the other endpoints, this answer is a bare list with no EntityData wrapper.
     */
    @GET("products/stripe")
    Call<List<StripeProduct>> getStripeProducts();

    /**
     * Answers the subscription the receipt bought, or an error answer for an unknown product.
     */
    @POST("subscriptions")
    Call<EntityData<Subscription>> sendSubscription(@Body ReceiptModel receipt);

    /**
     * Takes no arguments; the backend decides whose subscription to return.
     */
    @GET("subscriptions/current")
    Call<EntityData<Subscription>> getCurrentSubscription();
}

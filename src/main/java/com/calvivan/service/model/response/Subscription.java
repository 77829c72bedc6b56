package com.calvivan.service.model.response;

/**
 * The subscription the backend holds for this user.
 */
public class Subscription {
    public String productId;
    public PaymentType paymentType;
}

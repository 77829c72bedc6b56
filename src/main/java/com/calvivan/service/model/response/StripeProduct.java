package com.calvivan.service.model.response;

public class StripeProduct {
    public String id;
    /** In cents: 499 is 4.99. */
    public int amount;
}

package com.calvivan.service.model.response;

/**
 * A plan offered by the backend. displayOrder 0, 1 and 2 place it on the P1, P2 and P3 cards;
 * price is filled in on the device from the Stripe list.
 */
public class Product {
    public String productId;
    public PaymentType paymentType;
    public int displayOrder;
    public int periodDuration;
    public ProductPeriod period;
    public String description;
    public boolean trial;
    public String price;
}

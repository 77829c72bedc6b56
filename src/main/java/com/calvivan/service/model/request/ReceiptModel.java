package com.calvivan.service.model.request;

import com.calvivan.service.model.response.PaymentType;

/**
 * A purchase sent to the backend: the Play purchase token or the Stripe card token.
 */
public class ReceiptModel {
    public String PurchaseToken;
    public String productId;
    public PaymentType paymentType;
}

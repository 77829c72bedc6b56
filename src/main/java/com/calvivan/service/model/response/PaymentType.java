/*
 * Payment channel carried by products, receipts and subscriptions.
 */
package com.calvivan.service.model.response;

public enum PaymentType {
    InApp,
    Stripe
}

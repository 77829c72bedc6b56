/*
 * Stand-in for the Stripe Android client, whose service cannot be reached here: only the members
 * that DialogStripe calls. Every token request is declined, so nothing is paid.
 */
package com.stripe.android.model;

public class Card {
    public final String number;
    public final String expMonth;
    public final String expYear;
    public final String cvc;

    public Card(String number, String expMonth, String expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }
}

/*
 * Stand-in for the Stripe Android client, whose service cannot be reached here: only the members
 * that DialogStripe calls. Every token request is declined, so nothing is paid.
 */
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Card;

public class Stripe {

    public Stripe(Context context) {
    }

    /**
     * Answers on the calling thread, always with a decline.
     */
    public void createToken(Card card, TokenCallback callback) {
        callback.onError(new Exception("Your card was declined."));
    }
}

/*
 * Stand-in for the Stripe Android client, whose service cannot be reached here: only the members
 * that DialogStripe calls. Every token request is declined, so nothing is paid.
 */
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
    void onError(Exception error);

    void onSuccess(Token token);
}

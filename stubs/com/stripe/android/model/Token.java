/*
 * Stand-in for the Stripe Android client, whose service cannot be reached here: only the members
 * that DialogStripe calls. Every token request is declined, so nothing is paid.
 */
package com.stripe.android.model;

/** A card token; the stand-in never makes one. */
public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

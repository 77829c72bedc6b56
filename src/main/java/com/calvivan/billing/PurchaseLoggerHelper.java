package com.calvivan.billing;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs paywall events to Firebase Analytics.
 */
public class PurchaseLoggerHelper {

    public static void log(String event, Context context) {
        log(event, context, null);
    }

    /**
     * The source, when given, goes with the event as its "source" parameter.
     */
    public static void log(String event, Context context, String source) {
        Bundle params = new Bundle();
        if (source != null) {
            params.putString("source", source);
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }
}

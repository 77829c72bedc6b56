/*
 * Stores two values in the private preferences file "subscription": the chosen email, and the
 * latest subscription the backend reported, saved as JSON. getFromService writes that subscription
 * before handing the answer on. It forwards error answers and failures unchanged, so an optional
 * caller callback sees the same three outcomes as a direct request.
 */
package com.calvivan.subscription;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvivan.service.ApiManager;
import com.calvivan.service.model.base.BaseCallback;
import com.calvivan.service.model.base.EntityData;
import com.google.gson.Gson;

/**
 * Keeps on the device the email used for Stripe and the subscription the backend holds.
 */
public class SubscriptionManager {

    /**
     * The file name and the subscription key share the same text but live in separate namespaces.
     */
    private static final String PREFERENCES = "subscription";
    private static final String KEY_EMAIL = "selected_email";
    private static final String KEY_SUBSCRIPTION = "subscription";

    public static String getSelectedEmail(Context context) {
        // Null when no email has been set.
        return preferences(context).getString(KEY_EMAIL, null);
    }

    public static void setSelectedEmail(Context context, String email) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a read right after sees the new email.
        preferences(context).edit().putString(KEY_EMAIL, email).apply();
    }

    /**
     * Asks the backend for the current subscription and stores it. The callback, when given, gets
     * the answer afterwards.
     */
    public static void getFromService(Context context, BaseCallback callback) {
        ApiManager.getApiInterface().getCurrentSubscription().enqueue(new BaseCallback() {
            @Override
            public void successCode(Object o) {
                // Only data is kept, not the message; Gson writes a null data as the text "null".
                String subscription = new Gson().toJson(((EntityData<?>) o).data);
                // Written before the callback runs, so the callback can already read the new
                // value.
                preferences(context).edit().putString(KEY_SUBSCRIPTION, subscription).apply();
                if (callback != null) {
                    callback.successCode(o);
                }
            }

            @Override
            public void otherCode(Object o) {
                // An error answer leaves the stored subscription as it was.
                if (callback != null) {
                    callback.otherCode(o);
                }
            }

            @Override
            public void failure(Throwable t) {
                if (callback != null) {
                    callback.failure(t);
                }
            }
        });
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

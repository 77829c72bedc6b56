/*
 * JUnit rule plus static helpers shared by the paywall tests. before writes products, Stripe
 * products and a Play catalog into a fresh temporary folder, starts the backend on a free port
 * over it, and points the app at both through the backend.url and billing.catalog system
 * properties; after stops the server. Tests may rewrite the files between requests, as the backend
 * reads them on each one. open, tap and await drive the screen on Robolectric's main looper.
 */
package com.calvivan.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/**
 * Test helper: the backend stand-in on a free port for each test, over data files the test may
 * rewrite, a Play catalog, and the screen opened as the app opens it.
 */
public class Paywall extends ExternalResource {

    /**
     * displayOrder puts monthly on card 1, six months (the only trial) on card 2 and annual, paid
     * through Stripe, on card 3.
     */
    static final String PRODUCTS = "["
            + product("premium_monthly", "InApp", 0, 1, "Monthly", "Every month", false) + ","
            + product("premium_six_months", "InApp", 1, 6, "Monthly", "Every 6 months", true) + ","
            + product("premium_annual", "Stripe", 2, 1, "Annual", "Every year", false) + "]";
    /**
     * The tests expect each amount shown divided by 100 with a trailing $: 499 as 4.99$.
     */
    static final String STRIPE = "[{\"id\":\"premium_monthly\",\"amount\":499},"
            + "{\"id\":\"premium_six_months\",\"amount\":1999},{\"id\":\"premium_annual\",\"amount\":2999}]";
    static final String CATALOG = "[{\"sku\":\"premium_monthly\",\"price\":\"$4.99\"},"
            + "{\"sku\":\"premium_six_months\",\"price\":\"$19.99\"},{\"sku\":\"premium_annual\",\"price\":\"$99.99\"}]";

    Path data;
    Backend backend;

    static String product(String id, String paymentType, int displayOrder, int duration, String period,
                          String description, boolean trial) {
        // A null payment type becomes a bare JSON null and any other a quoted string; no value is
        // escaped, so none may hold quotes or backslashes.
        return String.format("{\"productId\":\"%s\",\"paymentType\":%s,\"displayOrder\":%d,\"periodDuration\":%d,"
                        + "\"period\":\"%s\",\"description\":\"%s\",\"trial\":%b}", id,
                paymentType == null ? "null" : "\"" + paymentType + "\"", displayOrder, duration, period, description, trial);
    }

    @Override
    protected void before() throws IOException {
        data = Files.createTempDirectory("paywall");
        write("products.json", PRODUCTS);
        write("stripe-products.json", STRIPE);
        write("play-catalog.json", CATALOG);
        backend = Backend.start(0, data);
        // after does not clear these properties; the next test's before overwrites them, undoing a
        // test that repointed backend.url.
        System.setProperty("backend.url", "http://localhost:" + backend.port() + "/");
        System.setProperty("billing.catalog", data.resolve("play-catalog.json").toString());
    }

    @Override
    protected void after() {
        backend.stop();
    }

    void write(String file, String json) throws IOException {
        Files.write(data.resolve(file), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens the screen from another activity, as the app does. */
    static LandingActivity open(String source) {
        // Needs LandingActivity.start to launch for a result, or the next started activity for
        // result is null and reading its intent fails.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LandingActivity.start(caller, source);
        return Robolectric.buildActivity(LandingActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Opens the screen and waits until the products and their Stripe prices are in. */
    static LandingActivity openLoaded() {
        LandingActivity activity = open("test");
        await(() -> activity.products != null && activity.stripeProducts != null);
        return activity;
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, as backend answers arrive. */
    static void await(BooleanSupplier condition) {
        // Ten seconds in all; fail throws, which ends the loop.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause lets answers arriving off the main thread be posted before the next
                // idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for an alert dialog with the message, then closes it. */
    static void awaitDialog(String message) {
        await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        // Dismissing makes a later awaitDialog with the same message wait for a new dialog instead
        // of matching this one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }
}

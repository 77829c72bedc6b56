/*
 * Checks how backend plans fill the three offer cards and how Stripe amounts and load failures
 * show. Tests rewrite products.json or stripe-products.json in the Paywall rule's folder, open the
 * screen, wait for the activity's products (and, through openLoaded, its Stripe products), then
 * read the card texts or the alert dialog.
 */
package com.calvivan.activities;

import static com.calvivan.activities.Paywall.await;
import static com.calvivan.activities.Paywall.awaitDialog;
import static com.calvivan.activities.Paywall.open;
import static com.calvivan.activities.Paywall.openLoaded;
import static com.calvivan.activities.Paywall.product;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P2 plans from the backend, P4 Stripe prices. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    private static final String ERROR = "An error has occurred. Please try again later.";

    @Rule
    public Paywall paywall = new Paywall();

    @Test
    public void productsFillTheCardsByDisplayOrder() throws Exception {
        // Server order differs from displayOrder; no payment type, so no price is appended.
        paywall.write("products.json", "["
                + product("c", null, 2, 1, "Annual", "Yearly", false) + ","
                + product("a", null, 0, 2, "Weekly", "Weekly", false) + ","
                + product("b", null, 1, 3, "Monthly", "Quarterly", false) + "]");
        LandingActivity activity = open("test");
        await(() -> activity.products != null);

        // a (displayOrder 0) fills card 1, b card 2 and c card 3; each card shows the duration as
        // text, a unit from the period (Weekly as week, Monthly as month, Annual as year) and the
        // description.
        assertEquals("2", activity.tvP1PeriodInfo.getText().toString());
        assertEquals("week", activity.tvP1PeriodInfoTime.getText().toString());
        assertEquals("Weekly", activity.tvP1PriceInfo.getText().toString());
        assertEquals("3", activity.tvP2PeriodInfo.getText().toString());
        assertEquals("month", activity.tvP2PeriodInfoTime.getText().toString());
        assertEquals("Quarterly", activity.tvP2PriceInfo.getText().toString());
        assertEquals("1", activity.tvP3PeriodInfo.getText().toString());
        assertEquals("year", activity.tvP3PeriodInfoTime.getText().toString());
        assertEquals("Yearly", activity.tvP3PriceInfo.getText().toString());
        // A P2 that is no trial shows its period info instead of the trial label.
        assertEquals(View.GONE, activity.tvP2Trial.getVisibility());
        assertEquals(View.VISIBLE, activity.viewP2PeriodInfosParent.getVisibility());
    }

    @Test
    public void aPeriodTheAppDoesNotKnowGetsAnEmptyLabel() throws Exception {
        // Quarterly is none of those periods, so only the duration 3 shows.
        paywall.write("products.json", "[" + product("a", null, 0, 3, "Quarterly", "Quarterly", false) + "]");
        LandingActivity activity = open("test");
        await(() -> activity.products != null);

        assertEquals("3", activity.tvP1PeriodInfo.getText().toString());
        assertEquals("", activity.tvP1PeriodInfoTime.getText().toString());
    }

    @Test
    public void aTrialP2KeepsItsTrialLabel() {
        LandingActivity activity = openLoaded();

        // In the default data the card-2 product, premium_six_months, is the trial one.
        assertEquals(View.VISIBLE, activity.tvP2Trial.getVisibility());
        assertEquals(View.GONE, activity.viewP2PeriodInfosParent.getVisibility());
    }

    @Test
    public void anErrorAnswerOrNoBackendShowsTheDefaultError() throws Exception {
        // Without the file the backend's read fails and it answers 500; the app is expected to
        // show its default message, not the backend's.
        Files.delete(paywall.data.resolve("products.json"));
        open("test");
        awaitDialog(ERROR);

        // No server of this rule listens on port 1; the next test's before resets the property.
        System.setProperty("backend.url", "http://localhost:1/");
        open("test");
        awaitDialog(ERROR);
    }

    @Test
    public void stripeAmountsAreAppendedToTheMatchingCards() throws Exception {
        paywall.write("products.json", "["
                + product("a", "Stripe", 0, 1, "Monthly", "Monthly", false) + ","
                + product("b", null, 1, 6, "Monthly", "Half-yearly", false) + ","
                + product("c", "Stripe", 2, 1, "Annual", "Yearly", false) + "]");
        // Only "C" holds 2999, yet c's card is expected to get 29.99$, so ids should match
        // ignoring case; b has an amount but no Stripe type, so its card stays plain.
        paywall.write("stripe-products.json", "[{\"id\":\"C\",\"amount\":2999},{\"id\":\"a\",\"amount\":499},"
                + "{\"id\":\"b\",\"amount\":1999}]");
        LandingActivity activity = openLoaded();

        assertEquals("Monthly / 4.99$", activity.tvP1PriceInfo.getText().toString());
        assertEquals("Half-yearly", activity.tvP2PriceInfo.getText().toString());
        assertEquals("Yearly / 29.99$", activity.tvP3PriceInfo.getText().toString());
    }

    @Test
    public void aFailingStripeListShowsTheNetworkDialog() throws Exception {
        Files.delete(paywall.data.resolve("stripe-products.json"));
        open("test");
        awaitDialog(ERROR);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same failure should name the missing connection instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open("test");
        awaitDialog("No internet connection.");
    }
}

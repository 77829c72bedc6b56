/*
 * Checks the paywall's Play Billing side: how catalog prices join the in-app cards, and what a
 * purchase does once Play reports it. Each test opens the screen through the Paywall rule's local
 * backend, drives taps, then feeds Play's purchase callback straight into the activity's
 * BillingViewModel with pay. Results are read from the activity's finishing state and result code,
 * the receipts the backend recorded, the stored subscription preference and, by reflection, the
 * model's billingClient field.
 */
package com.calvivan.activities;

import static com.calvivan.activities.Paywall.await;
import static com.calvivan.activities.Paywall.awaitDialog;
import static com.calvivan.activities.Paywall.openLoaded;
import static com.calvivan.activities.Paywall.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;
import com.calvivan.R;
import com.calvivan.billing.BillingViewModel;
import com.google.gson.JsonObject;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** P3 Play prices, P6 buying on Play. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Rule
    public Paywall paywall = new Paywall();

    @Test
    public void playPricesAreAppendedToTheInAppCardsOnly() {
        LandingActivity activity = openLoaded();

        // With the default data, displayOrder 0 (premium_monthly) fills card 1 and 1
        // (premium_six_months) card 2; an InApp card reads its description, " / ", then the
        // catalog price exactly as written.
        assertEquals("Every month / $4.99", activity.tvP1PriceInfo.getText().toString());
        assertEquals("Every 6 months / $19.99", activity.tvP2PriceInfo.getText().toString());
        // The annual plan is a Stripe one: its catalog price is not asked for.
        assertEquals("Every year / 29.99$", activity.tvP3PriceInfo.getText().toString());
    }

    @Test
    public void anUnpaidPurchaseKeepsTheScreenAndReleasesBilling() throws Exception {
        LandingActivity activity = openLoaded();
        // pay is never called here, so Play never reports a purchase.
        tap(activity.viewOffer1);
        tap(activity.findViewById(R.id.view_start));

        assertFalse(activity.isFinishing());
        assertTrue(paywall.backend.receipts().isEmpty());
        // Even without a purchase, the model's billingClient is expected back to null.
        assertNull(billingClientOf(model(activity)));
    }

    @Test
    public void aPaidPurchaseSendsItsReceiptStoresTheSubscriptionAndFinishesOk() throws Exception {
        LandingActivity activity = openLoaded();
        // No offer is tapped, so the plan is the popular card selected on opening, which holds
        // premium_six_months (displayOrder 1).
        tap(activity.findViewById(R.id.view_start));
        pay(activity, "premium_six_months");

        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject receipt = paywall.backend.receipts().get(0);
        assertEquals("token-1", receipt.get("PurchaseToken").getAsString());
        assertEquals("premium_six_months", receipt.get("productId").getAsString());
        assertEquals("InApp", receipt.get("paymentType").getAsString());
        // String.valueOf turns a missing preference into "null", so await keeps polling instead of
        // throwing while the answer is pending.
        await(() -> String.valueOf(activity.getSharedPreferences("subscription", Context.MODE_PRIVATE)
                .getString("subscription", null)).contains("premium_six_months"));
        assertNull(billingClientOf(model(activity)));
    }

    @Test
    public void theTappedCardIsThePlanBoughtWhateverTheServerOrder() throws Exception {
        // The list order is the reverse of displayOrder, so card 1 must come from displayOrder 0,
        // premium_monthly, not from the first entry.
        paywall.write("products.json", "["
                + Paywall.product("premium_annual", "Stripe", 2, 1, "Annual", "Every year", false) + ","
                + Paywall.product("premium_six_months", "InApp", 1, 6, "Monthly", "Every 6 months", true) + ","
                + Paywall.product("premium_monthly", "InApp", 0, 1, "Monthly", "Every month", false) + "]");
        LandingActivity activity = openLoaded();
        tap(activity.viewOffer1);
        tap(activity.findViewById(R.id.view_start));
        pay(activity, "premium_monthly");

        await(activity::isFinishing);
        assertEquals("premium_monthly", paywall.backend.receipts().get(0).get("productId").getAsString());
    }

    @Test
    public void aPurchaseAfterAnUnpaidOneSendsOneReceipt() throws Exception {
        LandingActivity activity = openLoaded();
        tap(activity.findViewById(R.id.view_start));
        tap(activity.findViewById(R.id.view_start));
        pay(activity, "premium_six_months");

        await(activity::isFinishing);
        // The sleep and idle give a late second receipt time to arrive, so a count of 1 shows none
        // was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, paywall.backend.receipts().size());
    }

    @Test
    public void anErrorAnswerShowsItsMessageAndAFailureTheDefaultError() throws Exception {
        LandingActivity activity = openLoaded();
        tap(activity.viewOffer1);
        tap(activity.findViewById(R.id.view_start));
        // Emptying products.json after the choice makes the backend reject the receipt with a 400,
        // whose message the dialog should show verbatim.
        paywall.write("products.json", "[]");
        pay(activity, "premium_monthly");
        awaitDialog("Unknown product: premium_monthly");

        // With the server stopped no answer comes, so the default message is expected instead.
        paywall.backend.stop();
        pay(activity, "premium_monthly");
        awaitDialog("An error has occurred. Please try again later.");
        assertFalse(activity.isFinishing());
    }

    private static BillingViewModel model(LandingActivity activity) {
        // The provider returns the model scoped to this activity, so pay and billingClientOf act
        // on the instance the screen uses.
        return ViewModelProviders.of(activity).get(BillingViewModel.class);
    }

    /** Plays Play Billing answering paid, which the stand-in never does. */
    private static void pay(LandingActivity activity, String sku) {
        model(activity).onPurchasesUpdated(BillingResponse.OK,
                Collections.singletonList(new Purchase("order-1", sku, "token-1")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object billingClientOf(BillingViewModel model) throws ReflectiveOperationException {
        java.lang.reflect.Field client = BillingViewModel.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        return client.get(model);
    }
}

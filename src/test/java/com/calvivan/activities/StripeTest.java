/*
 * Checks buying the annual plan, the Stripe one on card 2 in the default data. Pressing start with
 * no stored email first asks for an account through an activity started for a result; with one,
 * the activity's stripeDialog opens with the email and the plan's Stripe price. Tests then press
 * pay or call the dialog's onSuccess with a token, and read the backend's receipt, the activity's
 * result or the dialog's error text.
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
import android.content.Intent;
import android.widget.TextView;

import com.calvivan.R;
import com.calvivan.subscription.SubscriptionManager;
import com.google.gson.JsonObject;
import com.stripe.android.model.Token;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** P7 buying with Stripe. */
@RunWith(RobolectricTestRunner.class)
public class StripeTest {

    @Rule
    public Paywall paywall = new Paywall();

    @Test
    public void withoutAStoredEmailThePickerAnswerIsStoredAndOpensTheDialog() {
        LandingActivity activity = openLoaded();
        tap(activity.viewOffer2);
        tap(activity.findViewById(R.id.view_start));

        // No dialog exists until the picker's answer comes back.
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LandingActivity.REQUEST_CODE_PICK_MAIL, picker.requestCode);
        assertNull(activity.stripeDialog);
        // The answer carries the account under "authAccount", the AccountManager account-name key.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", "jane@example.com"));

        assertEquals("jane@example.com", SubscriptionManager.getSelectedEmail(activity));
        assertTrue(activity.stripeDialog.isShowing());
        assertEquals("jane@example.com", text(activity, R.id.tv_stripe_email));
        // The Stripe amount 2999 shown as 29.99$.
        assertEquals("29.99$", text(activity, R.id.tv_stripe_price));
    }

    @Test
    public void failuresAreShownInTheDialogWhichStaysOpen() throws Exception {
        LandingActivity activity = openWithDialog();
        // Every card field is still empty here.
        tap(activity.stripeDialog.findViewById(R.id.btn_pay));
        assertEquals("Fill in every card field.", text(activity, R.id.tv_stripe_error));

        for (int field : new int[]{R.id.et_card_number, R.id.et_card_month, R.id.et_card_year, R.id.et_card_cvc}) {
            ((TextView) activity.stripeDialog.findViewById(field)).setText("42");
        }
        tap(activity.stripeDialog.findViewById(R.id.btn_pay));
        assertEquals("Your card was declined.", text(activity, R.id.tv_stripe_error));

        // Emptying products.json makes the backend refuse the receipt; its message is expected in
        // the dialog's error view, with the dialog left open.
        paywall.write("products.json", "[]");
        activity.stripeDialog.onSuccess(new Token("tok_1"));
        await(() -> "Unknown product: premium_annual".equals(text(activity, R.id.tv_stripe_error)));
        assertTrue(activity.stripeDialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPaidCardSendsTheStripeReceiptAndFinishesOk() {
        LandingActivity activity = openWithDialog();
        // Plays Stripe answering with a token, which the stand-in never does.
        activity.stripeDialog.onSuccess(new Token("tok_1"));

        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(activity.stripeDialog.isShowing());
        JsonObject receipt = paywall.backend.receipts().get(0);
        assertEquals("tok_1", receipt.get("PurchaseToken").getAsString());
        assertEquals("premium_annual", receipt.get("productId").getAsString());
        assertEquals("Stripe", receipt.get("paymentType").getAsString());
    }

    @Test
    public void aPlanTheStripeListLacksOpensTheDialogWithNoPrice() throws Exception {
        paywall.write("stripe-products.json", "[{\"id\":\"premium_monthly\",\"amount\":499}]");
        // The list lacks premium_annual, so its price view is expected empty.
        assertEquals("", text(openWithDialog(), R.id.tv_stripe_price));

        Files.delete(paywall.data.resolve("stripe-products.json"));
        // openLoaded is not used: stripeProducts never arrives once the file is gone.
        LandingActivity activity = Paywall.open("test");
        awaitDialog("An error has occurred. Please try again later.");
        tap(activity.viewOffer2);
        tap(activity.findViewById(R.id.view_start));
        // The first test shows the dialog opens at once only with a stored email, so this relies
        // on the email stored through the earlier activity still being found.
        assertTrue(activity.stripeDialog.isShowing());
    }

    /** With a stored email the dialog opens at once, and no picker is started. */
    private static LandingActivity openWithDialog() {
        LandingActivity activity = openLoaded();
        SubscriptionManager.setSelectedEmail(activity, "jane@example.com");
        tap(activity.viewOffer2);
        tap(activity.findViewById(R.id.view_start));

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.stripeDialog.isShowing());
        return activity;
    }

    private static String text(LandingActivity activity, int id) {
        return ((TextView) activity.stripeDialog.findViewById(id)).getText().toString();
    }
}

/*
 * Checks the screen's behaviour apart from prices: the source extra carried by start, the bound
 * views, which offer card is selected, back and close, and ButterKnife unbinding. Screens open
 * through Paywall.open, as another activity would start them.
 */
package com.calvivan.activities;

import static com.calvivan.activities.Paywall.open;
import static com.calvivan.activities.Paywall.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.calvivan.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** P1 open, P5 choose, P8 close, P9 unbind. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Rule
    public Paywall paywall = new Paywall();

    @Test
    public void startOpensTheBoundScreenWithPopularSelectedAndBackIgnored() {
        LandingActivity activity = open("settings");

        assertEquals("settings", activity.getIntent().getStringExtra(LandingActivity.SOURCE_KEY));
        assertNotNull(activity.tvP2Trial);
        assertNotNull(activity.viewP2PeriodInfosParent);
        assertNotNull(activity.tvP3PriceInfo);
        assertTrue(activity.viewOfferPopular.isSelected());
        assertFalse(activity.viewOffer1.isSelected());
        assertFalse(activity.viewOffer2.isSelected());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachOfferTapLeavesExactlyThatOneSelected() {
        LandingActivity activity = open("test");
        // Offer 1 is listed again last, so a card is also re-selected after another took the
        // selection; the check compares by identity, so both offer-1 entries expect the same
        // state.
        View[] offers = {activity.viewOffer1, activity.viewOffer2, activity.viewOfferPopular, activity.viewOffer1};
        for (View tapped : offers) {
            tap(tapped);
            for (View offer : offers) {
                assertEquals(offer == tapped, offer.isSelected());
            }
        }
    }

    @Test
    public void closeFinishesCanceled() {
        LandingActivity activity = open("test");
        tap(activity.findViewById(R.id.iv_landing_close));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void unbindClearsFieldsAndListenersAndThrowsTheSecondTime() {
        LandingActivity activity = open("test");
        // The views are captured first because unbind nulls the fields that reach them.
        View close = activity.findViewById(R.id.iv_landing_close);
        View start = activity.findViewById(R.id.view_start);
        View offer = activity.viewOffer1;
        // A second binding over the already bound activity; unbinding it is expected to clear the
        // fields and the click listeners.
        Unbinder binding = ButterKnife.bind(activity);

        binding.unbind();

        assertNull(activity.tvP1PeriodInfo);
        assertNull(activity.viewP2PeriodInfosParent);
        assertNull(activity.viewOfferPopular);
        assertFalse(close.hasOnClickListeners());
        assertFalse(start.hasOnClickListeners());
        assertFalse(offer.hasOnClickListeners());
        // A cleared ButterKnife unbinder throws IllegalStateException when unbound again.
        assertThrows(IllegalStateException.class, binding::unbind);
    }
}

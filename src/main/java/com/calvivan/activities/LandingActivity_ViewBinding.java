/*
 * Binds each LandingActivity field to its view found by id under a root view, and routes clicks on
 * the three offer cards, the close icon and the start button to onViewClicked. The views that got
 * listeners are kept here so unbind can detach those listeners and clear the activity's fields.
 * LandingActivity's performClick on the popular card in onCreate works only after this constructor
 * has run.
 */
package com.calvivan.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvivan.R;

public class LandingActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private LandingActivity target;

    private View offer1View;
    private View offer2View;
    private View offerPopularView;
    /**
     * Close and start have no activity field, so these references are the only way unbind can
     * reach them.
     */
    private View closeView;
    private View startView;

    @UiThread
    public LandingActivity_ViewBinding(LandingActivity target) {
        // Uses the window's decor view as the root, so every id must exist in the content the
        // activity set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LandingActivity_ViewBinding(final LandingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or of another type; the quoted text
        // names the field in that error.
        target.tvP1PeriodInfo = Utils.findRequiredViewAsType(source, R.id.tv_p1_period_info, "field 'tvP1PeriodInfo'", TextView.class);
        target.tvP1PeriodInfoTime = Utils.findRequiredViewAsType(source, R.id.tv_p1_period_info_time, "field 'tvP1PeriodInfoTime'", TextView.class);
        target.tvP3PeriodInfo = Utils.findRequiredViewAsType(source, R.id.tv_p3_period_info, "field 'tvP3PeriodInfo'", TextView.class);
        target.tvP3PeriodInfoTime = Utils.findRequiredViewAsType(source, R.id.tv_p3_period_info_time, "field 'tvP3PeriodInfoTime'", TextView.class);
        target.tvP2Trial = Utils.findRequiredViewAsType(source, R.id.tv_p2_trial, "field 'tvP2Trial'", TextView.class);
        target.tvP2PeriodInfo = Utils.findRequiredViewAsType(source, R.id.tv_p2_period_info, "field 'tvP2PeriodInfo'", TextView.class);
        target.tvP2PeriodInfoTime = Utils.findRequiredViewAsType(source, R.id.tv_p2_period_info_time, "field 'tvP2PeriodInfoTime'", TextView.class);
        target.viewP2PeriodInfosParent = Utils.findRequiredViewAsType(source, R.id.view_p2_period_infos_parent, "field 'viewP2PeriodInfosParent'", LinearLayout.class);
        target.tvP1PriceInfo = Utils.findRequiredViewAsType(source, R.id.tv_p1_price_info, "field 'tvP1PriceInfo'", TextView.class);
        target.tvP2PriceInfo = Utils.findRequiredViewAsType(source, R.id.tv_p2_price_info, "field 'tvP2PriceInfo'", TextView.class);
        target.tvP3PriceInfo = Utils.findRequiredViewAsType(source, R.id.tv_p3_price_info, "field 'tvP3PriceInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.view_offer_1, "field 'viewOffer1' and method 'onViewClicked'");
        target.viewOffer1 = view;
        offer1View = view;
        // ButterKnife's debouncing listener ignores rapid repeat clicks before calling
        // onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.view_offer_2, "field 'viewOffer2' and method 'onViewClicked'");
        target.viewOffer2 = view;
        offer2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.view_offer_popular, "field 'viewOfferPopular' and method 'onViewClicked'");
        target.viewOfferPopular = view;
        offerPopularView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_landing_close, "method 'onViewClicked'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.view_start, "method 'onViewClicked'");
        startView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LandingActivity target = this.target;
        // Bindings can be cleared only once; a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvP1PeriodInfo = null;
        target.tvP1PeriodInfoTime = null;
        target.tvP3PeriodInfo = null;
        target.tvP3PeriodInfoTime = null;
        target.tvP2Trial = null;
        target.tvP2PeriodInfo = null;
        target.tvP2PeriodInfoTime = null;
        target.viewP2PeriodInfosParent = null;
        target.tvP1PriceInfo = null;
        target.tvP2PriceInfo = null;
        target.tvP3PriceInfo = null;
        target.viewOffer1 = null;
        target.viewOffer2 = null;
        target.viewOfferPopular = null;

        // Removing the listeners stops clicks from reaching an activity whose fields are now null.
        offer1View.setOnClickListener(null);
        offer1View = null;
        offer2View.setOnClickListener(null);
        offer2View = null;
        offerPopularView.setOnClickListener(null);
        offerPopularView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        startView.setOnClickListener(null);
        startView = null;
    }
}

/*
 * Shows a paywall with three subscription offer cards, lets the user pick one, and starts a
 * purchase either through Google Play billing or through a Stripe dialog that needs an email. On
 * create, the product list is fetched from the API and the cards are filled by each product's
 * displayOrder. In-app and Stripe prices are then loaded separately and appended to the
 * description text of each card. The selected card, the sorted products list and the loaded Stripe
 * list are the shared state that startPurchase and openStripeDialog read. Any purchase or dialog
 * that succeeds ends the screen with RESULT_OK, and the close button ends it with RESULT_CANCELED.
 */
package com.calvivan.activities;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.annimon.stream.Stream;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calvivan.R;
import com.calvivan.billing.BillingViewModel;
import com.calvivan.billing.PurchaseLoggerHelper;
import com.calvivan.dialogs.DialogStripe;
import com.calvivan.service.ApiManager;
import com.calvivan.service.model.base.BaseCallback;
import com.calvivan.service.model.base.EntityData;
import com.calvivan.service.model.request.ReceiptModel;
import com.calvivan.service.model.response.PaymentType;
import com.calvivan.service.model.response.Product;
import com.calvivan.service.model.response.ProductPeriod;
import com.calvivan.service.model.response.StripeProduct;
import com.calvivan.service.model.response.Subscription;
import com.calvivan.subscription.SubscriptionManager;
import com.calvivan.utilities.UtilityDialog;
import com.calvivan.utilities.UtilityOther;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LandingActivity extends BaseActivity {

    /**
     * Intent extra key for where the screen was opened from; start writes it and onCreate passes
     * it to the open log.
     */
    public static final String SOURCE_KEY = "source";
    /**
     * Request code for the account picker, matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_PICK_MAIL = 35;

    @BindView(R.id.tv_p1_period_info)
    TextView tvP1PeriodInfo;
    @BindView(R.id.tv_p1_period_info_time)
    TextView tvP1PeriodInfoTime;
    @BindView(R.id.tv_p3_period_info)
    TextView tvP3PeriodInfo;
    @BindView(R.id.tv_p3_period_info_time)
    TextView tvP3PeriodInfoTime;
    @BindView(R.id.tv_p2_trial)
    TextView tvP2Trial;
    @BindView(R.id.tv_p2_period_info)
    TextView tvP2PeriodInfo;
    @BindView(R.id.tv_p2_period_info_time)
    TextView tvP2PeriodInfoTime;
    @BindView(R.id.view_p2_period_infos_parent)
    LinearLayout viewP2PeriodInfosParent;
    @BindView(R.id.tv_p1_price_info)
    TextView tvP1PriceInfo;
    @BindView(R.id.tv_p2_price_info)
    TextView tvP2PriceInfo;
    @BindView(R.id.tv_p3_price_info)
    TextView tvP3PriceInfo;
    @BindView(R.id.view_offer_1)
    View viewOffer1;
    @BindView(R.id.view_offer_2)
    View viewOffer2;
    @BindView(R.id.view_offer_popular)
    View viewOfferPopular;

    /**
     * Null until the products call succeeds; after that it is sorted by displayOrder so index 0, 1
     * and 2 match the three cards.
     */
    List<Product> products;
    /**
     * Null until the Stripe products call returns; findStripeProduct returns null while it is
     * unset.
     */
    List<StripeProduct> stripeProducts;
    DialogStripe stripeDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        ButterKnife.bind(this);

        // Runs the bound click listener, so bind must come first; it goes through onViewClicked to
        // selectOffer, so the popular card starts selected.
        viewOfferPopular.performClick();

        loadActiveProducts();

        // The source extra is null if the activity was started without start().
        PurchaseLoggerHelper.log("open", this, this.getIntent().getStringExtra(SOURCE_KEY));
    }

    @Override
    public void onBackPressed() {
        // Back is disabled; the screen is left through the close button.
    }


    /**
     * Puts the source into the extras that onCreate logs as the "open" event.
     */
    public static void start(Context context, String source) {
        Intent starter = new Intent(context, LandingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(SOURCE_KEY, source);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    /**
     * Offer cards only change the selection; the purchase starts only from the start button, which
     * reads whichever card is selected.
     */
    @OnClick({R.id.view_offer_popular, R.id.view_offer_2, R.id.view_start, R.id.view_offer_1, R.id.iv_landing_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.view_offer_popular:
                selectOffer(viewOfferPopular);
                break;
            case R.id.view_offer_2:
                selectOffer(viewOffer2);
                break;
            case R.id.view_offer_1:
                selectOffer(viewOffer1);
                break;
            case R.id.view_start:
                startPurchase();
                break;
            case R.id.iv_landing_close:
                finishWithResult(RESULT_CANCELED);
                break;
        }
    }

    /**
     * Clears all three cards before selecting one, so at most one card is selected and
     * startPurchase's if-chain finds a single match.
     */
    void selectOffer(View view) {
        viewOffer1.setSelected(false);
        viewOffer2.setSelected(false);
        viewOfferPopular.setSelected(false);

        view.setSelected(true);
    }

    /**
     * Does nothing until the product list has arrived. The offer-to-index mapping is offer 1 → 0
     * (monthly), popular → 1 (six months), offer 2 → 2 (annual). It needs three products, with
     * displayOrder 0, 1 and 2.
     */
    void startPurchase() {

        if (products == null || products.isEmpty()) {
            return;
        }
        // If no card is selected, none of the branches runs and nothing is bought.
        if (viewOffer1.isSelected()) {
            PurchaseLoggerHelper.log("click_monthly", this);
            purchaseProduct(products.get(0));
        } else if (viewOffer2.isSelected()) {
            PurchaseLoggerHelper.log("click_annual", this);
            purchaseProduct(products.get(2));
        } else if (viewOfferPopular.isSelected()) {
            PurchaseLoggerHelper.log("click_six_months", this);
            purchaseProduct(products.get(1));
        }

    }

    void purchaseProduct(Product productToPurchase) {

        // Only InApp goes to Play billing; any other payment type takes the email and Stripe path.
        if (PaymentType.InApp.equals(productToPurchase.paymentType)) {
            purchaseInApp(productToPurchase.productId);
        } else {
            String selectedEmail = SubscriptionManager.getSelectedEmail(this);
            // With no stored email, the account picker runs first and onActivityResult opens the
            // dialog once an account is chosen.
            if (TextUtils.isEmpty(selectedEmail)) {
                pickGoogleAccount();
            } else {
                openStripeDialog(selectedEmail);
            }
        }
    }

    /**
     * Uses the same index mapping as startPurchase. The Stripe product is found by id, and is null
     * while the Stripe list is not loaded or lacks it.
     */
    void openStripeDialog(String email) {
        Product productToPurchase = null;
        StripeProduct stripeProductToPurchase = null;
        if (viewOffer1.isSelected()) {
            productToPurchase = products.get(0);
            stripeProductToPurchase = findStripeProduct(productToPurchase);
        } else if (viewOffer2.isSelected()) {
            productToPurchase = products.get(2);
            stripeProductToPurchase = findStripeProduct(productToPurchase);
        } else if (viewOfferPopular.isSelected()) {
            productToPurchase = products.get(1);
            stripeProductToPurchase = findStripeProduct(productToPurchase);
        }
        // If no card is selected, the dialog receives a null product and a null Stripe product.
        // Its callback ends the screen with RESULT_OK.
        stripeDialog = new DialogStripe(this, stripeProductToPurchase, productToPurchase, email, () -> finishWithSuccess());

    }

    private StripeProduct findStripeProduct(Product product) {
        if (stripeProducts != null) {
            for (StripeProduct stripeProduct : stripeProducts) {
                // Ids match case-insensitively, and the first match wins if the list has
                // duplicates.
                if (stripeProduct.id.equalsIgnoreCase(product.productId)) {
                    return stripeProduct;
                }
            }
        }
        return null;
    }

    private void finishWithSuccess() {
        finishWithResult(RESULT_OK);
    }

    void pickGoogleAccount() {
        UtilityOther.pickGmailAccount(this, REQUEST_CODE_PICK_MAIL);
    }

    void purchaseInApp(String productId) {
        // ViewModelProviders scopes the model to this activity, so the same instance serves price
        // loading and purchasing.
        BillingViewModel model = ViewModelProviders.of(this).get(BillingViewModel.class);

        model.purchaseProduct(this, productId, this);

        // Each purchase update goes to handlePurchases, which sends one receipt per purchase.
        model.getPurchaseLiveData().observe(this, purchaseList -> {
            handlePurchases(productId, model, purchaseList);
        });
    }

    private void handlePurchases(String productId, BillingViewModel model, List<Purchase> purchaseList) {
        if (purchaseList != null && purchaseList.size() > 0) {
            Stream.of(purchaseList)
                    .forEach(purchase -> logPurchase(productId, purchase));
        }
        // The model is de-initialised even when the list is null or empty.
        model.deInit(this);
    }

    private void logPurchase(String productId, Purchase purchase) {
        // Records the last order and SKU as Firebase user properties before the receipt goes to
        // the server.
        FirebaseAnalytics.getInstance(this).setUserProperty("OrderId", purchase.getOrderId());
        FirebaseAnalytics.getInstance(this).setUserProperty("SkuId", purchase.getSku());
        sendReceipt(productId, purchase.getPurchaseToken());
    }

    void sendReceipt(String productId, String purchaseToken) {
        // Each of the three callback paths below dismisses this progress.
        showProgress();
        ReceiptModel model = new ReceiptModel();
        model.PurchaseToken = purchaseToken;
        model.productId = productId;
        model.paymentType = PaymentType.InApp;
        ApiManager.getApiInterface().sendSubscription(model).enqueue(new BaseCallback() {
            @Override
            public void otherCode(Object o) {
                handleSubscriptionError((EntityData<Subscription>) o);
            }

            @Override
            public void successCode(Object o) {
                handleSubscriptionSuccess((EntityData<Subscription>) o);
            }

            protected void handleSubscriptionSuccess(EntityData<Subscription> responseBody) {

                // Refreshes the local subscription state from the server with no callback, then
                // closes the screen as a success without waiting for the refresh.
                SubscriptionManager.getFromService(LandingActivity.this, null);
                dismissProgress();
                finishWithResult(RESULT_OK);
            }

            protected void handleSubscriptionError(EntityData<Subscription> responseBody) {
                dismissProgress();
                // The server's message in the response body is shown, and the screen stays open so
                // the user can try again.
                showCommonMessage(LandingActivity.this, responseBody);
            }

            @Override
            public void failure(Throwable t) {
                dismissProgress();
                showDefaultServiceErrorMessage(LandingActivity.this);
            }
        });
    }

    void loadInAppPrices(List<Product> products) {
        // Product ids are used directly as Play SKUs.
        List<String> skusList = new ArrayList<>();

        for (Product product : products) {
            skusList.add(product.productId);
        }

        BillingViewModel model = ViewModelProviders.of(this).get(BillingViewModel.class);

        model.getSubscriptionProducts(this, (billingResponseCode, skuDetailsList) -> applyInAppPrices(products, billingResponseCode, skuDetailsList), skusList);
    }

    private void applyInAppPrices(List<Product> products, int billingResponseCode, List<SkuDetails> skuDetailsList) {
        // With no details, the cards keep only their descriptions.
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            return;
        }
        for (SkuDetails details : skuDetailsList) {

            if (TextUtils.isEmpty(details.getSku())) {
                // This return ends the whole pass, so details after an entry with an empty SKU add
                // no price.
                return;
            }

            for (Product product : products) {
                if (details.getSku().equalsIgnoreCase(product.productId) && product.displayOrder == 0) {
                    // Appends to the description set in handleProductsSuccess, e.g. "Best value"
                    // becomes "Best value / €4.99". A detail whose SKU matches no product changes
                    // nothing.
                    tvP1PriceInfo.append(" / " + details.getPrice());
                } else if (details.getSku().equalsIgnoreCase(product.productId) && product.displayOrder == 1) {
                    tvP2PriceInfo.append(" / " + details.getPrice());
                } else if (details.getSku().equalsIgnoreCase(product.productId) && product.displayOrder == 2) {
                    tvP3PriceInfo.append(" / " + details.getPrice());
                }
            }
        }
    }

    void loadActiveProducts() {
        showProgress();
        // The progress shown here is dismissed on each callback path, including inside
        // loadStripePrices.
        ApiManager.getApiInterface().getActiveProducts("YOUR_APP_ID").enqueue(new BaseCallback() {
            @Override
            public void otherCode(Object o) {
                handleProductsError((EntityData<List<Product>>) o);
            }

            @Override
            public void successCode(Object o) {
                handleProductsSuccess((EntityData<List<Product>>) o);
            }

            protected void handleProductsSuccess(EntityData<List<Product>> responseBody) {
                // Sorted by displayOrder, so that the positions startPurchase reads are the cards
                // the views below are filled by, whatever the server order.
                products = Stream.of(responseBody.data).sortBy(product -> product.displayOrder).toList();
                List<Product> inAppProductList = new ArrayList<>();
                List<Product> stripeProductList = new ArrayList<>();
                for (Product product : responseBody.data) {
                    if (product.displayOrder == 0) {
                        // periodDuration is shown as its string form, e.g. 6 becomes "6", next to
                        // the unit label from getPeriodText.
                        tvP1PeriodInfo.setText("" + product.periodDuration);
                        tvP1PeriodInfoTime.setText(getPeriodText(product));
                        tvP1PriceInfo.setText(product.description);
                    } else if (product.displayOrder == 1) {
                        tvP2PeriodInfo.setText("" + product.periodDuration);
                        tvP2PeriodInfoTime.setText(getPeriodText(product));
                        tvP2PriceInfo.setText(product.description);
                        // A trial product keeps the layout's default views, and a non-trial
                        // product swaps the trial label for the period info.
                        if (!product.trial) {
                            tvP2Trial.setVisibility(View.GONE);
                            viewP2PeriodInfosParent.setVisibility(View.VISIBLE);
                        }
                    } else if (product.displayOrder == 2) {
                        tvP3PeriodInfo.setText("" + product.periodDuration);
                        tvP3PeriodInfoTime.setText(getPeriodText(product));
                        tvP3PriceInfo.setText(product.description);
                    }

                    // Products of any other payment type fill their card but get no price
                    // appended.
                    if (PaymentType.InApp.equals(product.paymentType)) {
                        inAppProductList.add(product);
                    } else if (PaymentType.Stripe.equals(product.paymentType)) {
                        stripeProductList.add(product);
                    }
                }
                // The two price loads run independently and may finish in either order, each
                // appending to the same price text views.
                if (!inAppProductList.isEmpty()) {
                    loadInAppPrices(inAppProductList);
                }
                if (!stripeProductList.isEmpty()) {
                    loadStripePrices(stripeProductList);
                }
                dismissProgress();
            }

            protected void handleProductsError(EntityData<List<Product>> responseBody) {
                dismissProgress();
                showDefaultServiceErrorMessage(LandingActivity.this);
            }

            @Override
            public void failure(Throwable t) {
                dismissProgress();
                showDefaultServiceErrorMessage(LandingActivity.this);
            }
        });
    }

    void loadStripePrices(List<Product> products) {
        ApiManager.getApiInterface().getStripeProducts().enqueue(new retrofit2.Callback<List<StripeProduct>>() {
            @Override
            public void onResponse(Call<List<StripeProduct>> call, Response<List<StripeProduct>> response) {
                dismissProgress();
                if (response != null && response.errorBody() == null) {

                    stripeProducts = response.body();
                    for (int i = 0; i < products.size(); i++) {
                        Product product = products.get(i);
                        for (StripeProduct stripeProduct : stripeProducts) {

                            // Stripe amounts are in cents: 499 becomes "4.99$". String.format uses
                            // the default locale, so some devices show "4,99$".
                            String price = String.format("%.02f", stripeProduct.amount / 100f) + "$";
                            if (stripeProduct.id.equalsIgnoreCase(product.productId)) {
                                // Stores the formatted price on the product object held in this
                                // list.
                                product.price = price;
                            }
                            if (stripeProduct.id.equalsIgnoreCase(product.productId) && product.displayOrder == 0) {
                                tvP1PriceInfo.append(" / " + price);
                                // Stops after the first matching Stripe product, so a duplicate id
                                // does not append a second price to the card.
                                break;
                            } else if (stripeProduct.id.equalsIgnoreCase(product.productId) && product.displayOrder == 1) {
                                tvP2PriceInfo.append(" / " + price);
                                break;
                            } else if (stripeProduct.id.equalsIgnoreCase(product.productId) && product.displayOrder == 2) {
                                tvP3PriceInfo.append(" / " + price);
                                break;
                            }
                        }
                    }
                } else {
                    showNetworkError(LandingActivity.this);
                }

            }

            @Override
            public void onFailure(Call<List<StripeProduct>> call, Throwable t) {
                dismissProgress();
                showNetworkError(LandingActivity.this);
            }

            protected void showNetworkError(Context context) {
                // Passes a generic error message and a no-connection message as string resources.
                UtilityDialog.checkNetworkConnectionAndShowMaterialDialog(context,
                        R.string.an_error_has_occured_try_again_later,
                        R.string.no_internet_connection);
            }

        });
    }

    /**
     * Maps the period to its unit label. Any other period, or none (a name the app does not know
     * arrives as null), gives an empty label.
     */
    String getPeriodText(Product product) {
        if (ProductPeriod.Weekly.equals(product.period)) {
            return getString(R.string.week);
        } else if (ProductPeriod.Monthly.equals(product.period)) {
            return getString(R.string.month);
        } else if (ProductPeriod.Annual.equals(product.period)) {
            return getString(R.string.year);
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on the picker request when an account was chosen; a cancelled picker leaves
        // the screen as it was.
        if (requestCode == REQUEST_CODE_PICK_MAIL && resultCode == RESULT_OK) {

            // "authAccount" is the AccountManager key for the chosen account name, used here as
            // the email.
            String authAccount = data.getStringExtra("authAccount");
            openStripeDialog(authAccount);
            // Stored after the dialog opens, so later purchases skip the picker.
            SubscriptionManager.setSelectedEmail(this, authAccount);
        }
    }
}

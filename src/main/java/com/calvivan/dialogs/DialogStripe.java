/*
 * Turns card fields into a Stripe token and sends that token, with the product id, to the backend
 * as a receipt of type Stripe. The pay button runs pay. Stripe answers on this object through
 * onError or onSuccess. The backend call made in onSuccess ends in successCode, otherCode or
 * failure. Only successCode closes the dialog and runs the caller's callback; every other outcome
 * writes into the error view and leaves the card fields in place for another try.
 */
package com.calvivan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivan.R;
import com.calvivan.service.ApiManager;
import com.calvivan.service.model.base.BaseCallback;
import com.calvivan.service.model.base.EntityData;
import com.calvivan.service.model.request.ReceiptModel;
import com.calvivan.service.model.response.PaymentType;
import com.calvivan.service.model.response.Product;
import com.calvivan.service.model.response.StripeProduct;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

/**
 * Pays for a plan by card through Stripe. Shown by its constructor with the plan, its Stripe price
 * and the email; a card token is sent to the backend as the receipt, and on success the dialog
 * closes and calls onSuccess. Errors are shown in the dialog, which stays open.
 */
public class DialogStripe extends Dialog implements TokenCallback {

    private final Product product;
    private final Runnable onSuccess;
    private final EditText cardNumber;
    private final EditText cardMonth;
    private final EditText cardYear;
    private final EditText cardCvc;
    private final TextView error;

    public DialogStripe(Context context, StripeProduct stripeProduct, Product product, String email, Runnable onSuccess) {
        super(context);
        this.product = product;
        this.onSuccess = onSuccess;
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.dialog_stripe);
        ((TextView) findViewById(R.id.tv_stripe_plan)).setText(product.description);
        // The price the screen worked out from the Stripe list for this product.
        ((TextView) findViewById(R.id.tv_stripe_price)).setText(product.price);
        ((TextView) findViewById(R.id.tv_stripe_email)).setText(email);
        cardNumber = findViewById(R.id.et_card_number);
        cardMonth = findViewById(R.id.et_card_month);
        cardYear = findViewById(R.id.et_card_year);
        cardCvc = findViewById(R.id.et_card_cvc);
        error = findViewById(R.id.tv_stripe_error);
        findViewById(R.id.btn_pay).setOnClickListener(view -> pay());
        // The constructor shows the dialog itself, so callers only need to construct it.
        show();
    }

    /**
     * Refuses an empty card field before Stripe is asked.
     */
    private void pay() {
        // Checks the fields in order and stops at the first empty one. Only emptiness is checked
        // here; the card's format is left to Stripe.
        for (EditText field : new EditText[]{cardNumber, cardMonth, cardYear, cardCvc}) {
            if (TextUtils.isEmpty(field.getText())) {
                error.setText(R.string.fill_card_fields);
                return;
            }
        }
        // Clears an earlier error before the new request.
        error.setText(null);
        Card card = new Card(cardNumber.getText().toString(), cardMonth.getText().toString(),
                cardYear.getText().toString(), cardCvc.getText().toString());
        // Asynchronous: the result arrives later on this dialog's onError or onSuccess.
        new Stripe(getContext()).createToken(card, this);
    }

    @Override
    public void onError(Exception e) {
        // The exception's own message is shown as it is.
        error.setText(e.getMessage());
    }

    @Override
    public void onSuccess(Token token) {
        ReceiptModel model = new ReceiptModel();
        // The field named PurchaseToken carries the Stripe token id here.
        model.PurchaseToken = token.getId();
        model.productId = product.productId;
        model.paymentType = PaymentType.Stripe;
        ApiManager.getApiInterface().sendSubscription(model).enqueue(new BaseCallback() {
            @Override
            public void successCode(Object o) {
                // Dismissed before the callback runs, so the callback runs with the dialog already
                // closed.
                dismiss();
                onSuccess.run();
            }

            @Override
            public void otherCode(Object o) {
                EntityData<?> responseBody = (EntityData<?>) o;
                // An error answer with no message falls back to the generic text through
                // failure(null).
                if (responseBody == null || TextUtils.isEmpty(responseBody.message)) {
                    failure(null);
                } else {
                    error.setText(responseBody.message);
                }
            }

            @Override
            public void failure(Throwable t) {
                // The throwable is not shown; every failure gets the same generic message.
                error.setText(R.string.an_error_has_occured_try_again_later);
            }
        });
    }
}

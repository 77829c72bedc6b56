package com.calvivan.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.calvivan.R;
import com.calvivan.service.model.base.EntityData;

/**
 * Shared screen behaviour: a progress indicator, finishing with a result, and the error dialogs
 * for backend answers.
 */
public class BaseActivity extends FragmentActivity {

    private ProgressDialog progressDialog;

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Safe to call when nothing is shown.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /**
     * Shows the message that an error answer carries, or the default error when it has none.
     */
    public void showCommonMessage(Context context, EntityData<?> responseBody) {
        if (responseBody == null || TextUtils.isEmpty(responseBody.message)) {
            showDefaultServiceErrorMessage(context);
        } else {
            showMessage(context, responseBody.message);
        }
    }

    public void showDefaultServiceErrorMessage(Context context) {
        showMessage(context, context.getString(R.string.an_error_has_occured_try_again_later));
    }

    private void showMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

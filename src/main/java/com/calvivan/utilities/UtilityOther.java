package com.calvivan.utilities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

public class UtilityOther {

    /**
     * Starts the system account picker for Google accounts. The chosen account's name comes back
     * to onActivityResult as the "authAccount" extra.
     */
    public static void pickGmailAccount(Activity activity, int requestCode) {
        Intent intent = AccountManager.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, null, null, null, null);
        activity.startActivityForResult(intent, requestCode);
    }
}

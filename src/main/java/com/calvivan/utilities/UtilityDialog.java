/*
 * Shows a one-button alert whose text depends on whether the device reports a connected active
 * network. This lets a caller show one message for a server error and another for an offline
 * device.
 */
package com.calvivan.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UtilityDialog {

    /**
     * Shows errorText when the device has a connection, and noInternetText when it has none.
     */
    public static void checkNetworkConnectionAndShowMaterialDialog(Context context, int errorText, int noInternetText) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        boolean connected = network != null && network.isConnected();
        new AlertDialog.Builder(context)
                .setMessage(connected ? errorText : noInternetText)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

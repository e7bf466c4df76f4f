/*
 * Shows a long toast saying the network is connected or disconnected each time a broadcast
 * arrives, based on NetworkUtils.getStatus. HomeActivity registers it for connectivity changes. A
 * null context returns at once, and any exception is only printed.
 */
package com.evrozo.app.axbits.subactivities.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import unnamed.NetworkUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (context == null) return;
        try {
            int status = NetworkUtils.getStatus(context);
            // A status of 0 means disconnected, and any other value means connected.
            if (status == 0) {
                Toast.makeText(context, "Network disconnected", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Network connected", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

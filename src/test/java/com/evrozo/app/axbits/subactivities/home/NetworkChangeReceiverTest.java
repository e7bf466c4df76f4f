/*
 * Calls NetworkChangeReceiver.onReceive directly with a connectivity-change intent and reads the
 * latest toast each time. The first call runs with Robolectric's default active network and is
 * reported as connected. The second runs after the shadow ConnectivityManager's active network
 * info is set to null and is reported as disconnected.
 */
package com.evrozo.app.axbits.subactivities.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    @Test
    public void connectivityChangesAreToasted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        new NetworkChangeReceiver().onReceive(app, change);
        assertEquals("Network connected", ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new NetworkChangeReceiver().onReceive(app, change);
        assertEquals("Network disconnected", ShadowToast.getTextOfLatestToast());
    }
}

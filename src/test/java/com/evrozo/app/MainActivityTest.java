package com.evrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.evrozo.app.home.HomeActivity;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppState;

/** Runs against the stand-in server (build/with-server), whose manifest has an empty signature. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MainActivityTest {
    @Test
    public void loadsTheManifestThenTheListsBehindTheTamperCheck() throws Exception {
        MainActivity activity = start(null);
        // Not activated and no signature to check: the account screen for status 0.
        assertEquals(AccountValidationActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // Behind the check, as it leaves an activated device: the three lists, then home.
        AppState.isActivated = true;
        activity.loadAnimeList();
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(3, AppState.animeList.size());
        assertEquals(2, AppState.trendingList.size());
        assertEquals("Iron Tide", AppState.recentUpdates.get(0).getTitle());
        assertEquals(100, activity.animeListProgress.getProgress());
        assertEquals(100, activity.recentListProgress.getProgress());
    }

    @Test
    public void aDeviceWithAStatusBelowZeroIsSentToTheSocialPart() throws Exception {
        MainActivity activity = start("device-social");
        assertEquals(com.evrozo.app.axbits.MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /** Consent given at an earlier start lets the ads start at once; a failed consent update still leads on. */
    @Test
    public void consentFromAnEarlierStartIsKeptAndAFailedConsentUpdateStillLoadsTheManifest() throws Exception {
        nextStarted(start(null));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(again.adsInitialized.get());
        nextStarted(again);

        // A first start (no consent yet) with no network for the consent update.
        UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).reset();
        ConsentInformation.failUpdatesForTest = true;
        try {
            assertEquals(AccountValidationActivity.class.getName(), nextStarted(start(null)).getComponent().getClassName());
        } finally {
            ConsentInformation.failUpdatesForTest = false;
        }
    }

    /**
     * The tamper check: on an activated device (as the account check leaves it) the data's signature,
     * which matches no certificate of this build, stops at the maintenance dialog; no screen opens.
     */
    @Test
    public void aSignatureThatDoesNotMatchShowsTheMaintenanceDialog() throws Exception {
        MainActivity activity = start(null, true);
        for (int i = 0; i < 600 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Maintenance", dialog.getTitle().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static MainActivity start(String deviceId) {
        return start(deviceId, false);
    }

    private static MainActivity start(String deviceId, boolean activated) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        AppState.isActivated = activated;
        AppState.adStatus = 0;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Intent nextStarted(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        throw new AssertionError("no screen was opened");
    }
}

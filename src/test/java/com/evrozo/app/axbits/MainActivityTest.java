package com.evrozo.app.axbits;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrozo.app.axbits.intentservices.ReadMasterManifestService;
import com.evrozo.app.axbits.subactivities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppState;
import unnamed.PreferenceStore;

/** The social entry reads the master manifest from the stand-in server (needs it running). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Opens the entry with axbits_url set, runs the manifest service it starts, and lets its handlers answer. */
    private MainActivity enter(String axbitsUrl) {
        AppState.appContext = RuntimeEnvironment.getApplication();
        PreferenceStore.putString(AppState.appContext, "axbits_url", axbitsUrl);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildIntentService(ReadMasterManifestService.class).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void readsTheManifestThenAsksForConsentOrAnUpdate() {
        MainActivity activity = enter("https://social.video-portal.example/master-manifest?request=");
        assertEquals(ReadMasterManifestService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A build that reads the manifest through another URL than the one the manifest names is out of date.
        enter("https://social.video-portal.example/master-manifest?old=1&request=");
        assertEquals("Update Available!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}

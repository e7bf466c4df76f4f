package com.evrozo.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.evrozo.app.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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

    private static MainActivity start(String deviceId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        AppState.isActivated = false;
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

/*
 * Checks that an app open ad is loaded at the first start and is shown when the app comes back to
 * the foreground after being in the background.
 */
package com.evrozo.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import unnamed.AppState;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MyApplicationTest {
    @Test
    public void showsTheAppOpenAdWhenTheAppComesBackToTheForeground() {
        // The system starts the manifest's providers, which Robolectric leaves out.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.iridiumgames.animeapp.lifecycle-process");
        // Cleared first so the assertion below shows a load made during this start.
        AppState.appOpenAdLoaded = false;
        ActivityController<AccountValidationActivity> first = Robolectric.buildActivity(AccountValidationActivity.class).setup();
        // Idling lets the ad load callbacks posted to the main looper run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppState.appOpenAdLoaded);

        first.pause().stop();
        // ProcessLifecycleOwner reports the app stopped only after a short delay, so one second of
        // looper time is needed before the process counts as in the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clearing the log means shown only sees messages from the return to the foreground.
        ShadowLog.clear();
        ActivityController<AccountValidationActivity> second = Robolectric.buildActivity(AccountValidationActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            assertTrue(shown());
        } finally {
            // The process lifecycle is shared by the tests that follow: leave it in the background.
            second.pause().stop();
            // Same delay as above, so the stop is really delivered before the next test.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * True when AppOpenAdManager logged that its full-screen ad was shown since the log was last
     * cleared.
     */
    private static boolean shown() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppOpenAdManager"))
            if (item.msg.equals("onAdShowedFullScreenContent.")) return true;
        return false;
    }
}

/*
 * Helpers shared by the home-screen tests. signedInWithLists puts a signed-in user into AppState,
 * builds MainActivity and waits for each screen it starts. await polls a condition while draining
 * the main looper, and every wait in these tests goes through it, so all of them share its limit.
 */
package com.evrozo.app.home;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evrozo.app.MainActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import unnamed.AppDatabaseHelper;
import unnamed.AppState;

/**
 * The state the sign-in and loading screens leave behind the tamper check (from the stand-in
 * server), and waiting for background work. Tests using it need @Config(application = MyApplication.class).
 */
final class Behind {
    /**
     * Activation is false for the first start and true before loadAnimeList. So the first
     * nextStarted waits for the screen started before activation, and the second waits for the one
     * started after the lists load. Nulling AppDatabaseHelper.instance drops whatever helper an
     * earlier test left there.
     */
    static MainActivity signedInWithLists() throws Exception {
        AppState.userEmail = "reader@example.com";
        AppState.userId = "reader";
        AppState.userName = "reader";
        AppState.isActivated = false;
        AppDatabaseHelper.instance = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        nextStarted(main);
        AppState.isActivated = true;
        main.loadAnimeList();
        nextStarted(main);
        HomeActivity.currentActivity = main;
        return main;
    }

    /**
     * The one-element array lets the lambda hand back the intent. getNextStartedActivity pops
     * Robolectric's queue, so a later call sees only newer starts.
     */
    static Intent nextStarted(android.app.Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The condition is checked before any sleep, so one already true returns at once. Otherwise
     * 600 rounds of 20 ms plus a main-looper idle give background work about 12 seconds before the
     * test fails.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("timed out");
    }
}

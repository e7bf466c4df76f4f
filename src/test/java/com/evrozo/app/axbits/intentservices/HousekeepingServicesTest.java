/*
 * Runs two housekeeping intent services under Robolectric. The first is DeleteOlderFilesService,
 * run over files in the app's posts directory. The second is the notification builder of
 * NotificationListenerService. File ages are set with setLastModified one hour on either side of a
 * 24-hour cut-off, so the check pins that boundary to within an hour.
 */
package com.evrozo.app.axbits.intentservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrozo.app.axbits.subactivities.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import unnamed.AppContext;
import unnamed.AppState;

@RunWith(RobolectricTestRunner.class)
public class HousekeepingServicesTest {
    public final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deleteOlderFilesServiceRemovesFilesOlderThanADay() throws Exception {
        AppState.appContext = app;
        AppContext.setCurrentActivity(null);
        File dir = new File(app.getFilesDir(), "posts"), old = new File(dir, "old.jpg"), recent = new File(dir, "recent.jpg");
        dir.mkdirs();
        old.createNewFile();
        recent.createNewFile();
        // 25 h is 90,000,000 ms ago, past the cut-off, and 23 h is 82,800,000 ms ago, inside it;
        // the L suffix makes the multiplication long.
        old.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
        recent.setLastModified(System.currentTimeMillis() - 23 * 3600 * 1000L);
        Robolectric.buildIntentService(DeleteOlderFilesService.class).create().handleIntent();
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void notificationListenerServiceNotificationOpensTheMessagesTab() throws Exception {
        // showNotification is called directly on the service instance without handling an intent,
        // and the result is looked up under notification id 0.
        Robolectric.buildIntentService(NotificationListenerService.class).create().get().showNotification();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
        // Only the presence of the ACTION extra is checked, not its value.
        assertTrue(opens.hasExtra("ACTION"));
    }
}

/*
 * Checks the push path end to end under Robolectric: three messaging intents go to
 * MyFirebaseMessagingService, and the test then reads what the service left in the app database
 * and in the shadow NotificationManager. Two pushes share one DATA value and the third differs.
 * The assertions show that a repeated push is stored again (three rows, three unread) but is shown
 * as one notification with a count in its title. Each distinct DATA value keeps its own
 * notification id from AppDataCleaner.getNotificationId. The static
 * AppDatabaseHelper.contextInstance is cleared first, so the run does not start from a value an
 * earlier test set.
 */
package com.evrozo.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppDataCleaner;
import unnamed.AppDatabaseHelper;
import unnamed.NotificationItem;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Builds an intent with the messaging action and the TITLE, MESSAGE, ACTION, DATA and TIME
     * extras, then creates a new service for it and delivers it through startCommand. Since every
     * call builds a new service, only persisted state links one push to the next.
     */
    private static void push(String title, String data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("TITLE", title).putExtra("MESSAGE", "Tap to read")
                .putExtra("ACTION", "OPEN").putExtra("DATA", data).putExtra("TIME", "1700000000");
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aPushIsStoredAndShownAsANotificationThatOpensTheList() {
        Context app = RuntimeEnvironment.getApplication();
        AppDatabaseHelper.contextInstance = null;
        push("New episode", "https://www.video-portal.example/news/2");
        push("New episode", "https://www.video-portal.example/news/2");
        push("Server news", "https://www.video-portal.example/news/3");

        // getNotifications returns the latest push first, so index 0 holds the third push, Server
        // news.
        NotificationItem stored = (NotificationItem) new AppDatabaseHelper(app).getNotifications().get(0);
        assertEquals("Server news", stored.title);
        // The count is 3, not 2, because the repeated push is stored as its own unread row even
        // though it shares a notification.
        assertEquals(3, new AppDatabaseHelper(app).getUnreadNotificationCount());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            titles.add(shadowOf(shown).getContentTitle() + ": " + shadowOf(shown).getContentText());
            // Every shown notification must sit on a channel of high importance.
            assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(shown.getChannelId()).getImportance());
        }
        // The shadow's list order is not relied on, so the titles are sorted before the
        // comparison; the two repeats appear as one entry titled New episode (2).
        Collections.sort(titles);
        assertEquals("[New episode (2): Tap to read, Server news: Tap to read]", titles.toString());
        // Only the first notification is checked for its target activity and its OPEN extra.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("READ_NOTIFICATIONS", open.getStringExtra("OPEN"));
        // Each notification opens its own item, the older one too.
        for (String data : new String[] {"https://www.video-portal.example/news/2", "https://www.video-portal.example/news/3"}) {
            // Looking each notification up by the id derived from its DATA shows that the older
            // item keeps its own notification and that its pending intent carries that DATA back.
            Notification forData = shadowOf(manager).getNotification(AppDataCleaner.getNotificationId(data));
            assertEquals(data, shadowOf(forData.contentIntent).getSavedIntent().getStringExtra("DATA"));
        }
    }
}

/*
 * Checks the notification list against an AppDatabaseHelper built on the Robolectric application.
 * Two notifications are stored and the first is marked read. The list must put the unread one
 * first and show it bold. Opening a row starts NotificationWebView with its title and URL and
 * clears the unread count, and a confirmed delete-all empties both the list and the stored
 * notifications.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.iridiumgames.animeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /**
     * Reports a row as its title, plus " (unread)" when the title's typeface is bold. A null
     * typeface counts as not bold.
     */
    private static String title(ListView list, int position) {
        TextView title = list.getAdapter().getView(position, null, list).findViewById(R.id.notification_title);
        boolean bold = title.getTypeface() != null && title.getTypeface().getStyle() == Typeface.BOLD;
        return title.getText() + (bold ? " (unread)" : "");
    }

    @Test
    public void listsUnreadFirstOpensAPageAndDeletesAll() {
        // The helper goes into the static instance before the activity is built, and the test
        // reads the same object afterwards.
        AppDatabaseHelper db = AppDatabaseHelper.instance = new AppDatabaseHelper(RuntimeEnvironment.getApplication());
        db.addNotification("Old news", "OPEN", "https://www.video-portal.example/news/1", "first", "1", null);
        db.addNotification("New episode", "OPEN", "https://www.video-portal.example/news/2", "second", "2", null);
        // Id 1 is Old news, added first, so only New episode stays unread. It must still be listed
        // first although it was added later.
        db.markNotificationRead(1);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = activity.notificationList;
        assertEquals("New episode (unread)", title(list, 0));
        assertEquals("Old news", title(list, 1));

        list.getAdapter().getView(0, null, list).performClick();
        // Idling lets posted work run before the started intent and the unread count are read.
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("New episode", page.getStringExtra("TITLE"));
        assertEquals("https://www.video-portal.example/news/2", page.getStringExtra("DATA"));
        assertEquals(0, db.getUnreadNotificationCount());
        // Rebuilt after opening, the same row is no longer bold.
        assertEquals("New episode", title(list, 0));

        activity.findViewById(R.id.delete_all_notifications).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(db.getNotifications().isEmpty());
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the app-wide state and helpers carry for the jobs. */
@RunWith(RobolectricTestRunner.class)
public class AppStateRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Absent keys read "", false and 0. SECONDS_TO_SKIP is one long key: the fresh-start reset
     * stores 10, the settings picker's (item + 1) * 5 reads back unchanged, and clearAppData wipes
     * the rest but restores the step, so seconds / 5 - 1 stays a valid choice index.
     */
    @Test
    public void preferences() {
        assertEquals("", PreferenceStore.getString(context, "server_error"));
        assertFalse(PreferenceStore.getBoolean(context, "AUTOPLAY"));
        assertEquals(0, PreferenceStore.getLong(context, "SECONDS_TO_SKIP"));
        AppDataCleaner.clearCache(context);
        assertEquals(10, PreferenceStore.getLong(context, "SECONDS_TO_SKIP"));
        PreferenceStore.putLong(context, "SECONDS_TO_SKIP", (3 + 1) * 5);
        assertEquals(20, PreferenceStore.getLong(context, "SECONDS_TO_SKIP"));
        PreferenceStore.putBoolean(context, "is_already_in", true);
        AppDataCleaner.clearAppData(context);
        assertFalse(PreferenceStore.getBoolean(context, "is_already_in"));
        assertEquals(10, PreferenceStore.getLong(context, "SECONDS_TO_SKIP"));
    }

    @Test
    public void formats() {
        assertEquals("0:00", AppDataCleaner.formatDuration(999));
        assertEquals("1:05", AppDataCleaner.formatDuration(65_000));
        assertEquals("1:02:05", AppDataCleaner.formatDuration(3_725_000));
        assertEquals("999", AppDataCleaner.formatCount(999, ""));
        assertEquals("1.5K views", AppDataCleaner.formatCount(1_549, "views"));
        assertEquals("2M", CountFormatter.format(2_000_000));
        assertEquals("3.1B", CountFormatter.format(3_199_999_999L));
    }

    /** Topics follow the favorites' rule in AppDatabaseHelper; hashes are MD5 hex, cache names too. */
    @Test
    public void topicsAndHashes() {
        assertEquals("user_mail_example_com", AppDataCleaner.toTopic("user@mail.example.com"));
        assertEquals("5d41402abc4b2a76b9719d911017c592", AppDataCleaner.hash("hello"));
        assertEquals(AppDataCleaner.hash("anime_list"), AppDataCleaner.hashName("anime_list"));
    }

    /** A push title counts the messages for its DATA until the app is opened from one of them. */
    @Test
    public void notificationCounts() {
        assertEquals(1, AppDataCleaner.countNotification("one-piece"));
        assertEquals(2, AppDataCleaner.countNotification("one-piece"));
        assertEquals(1, AppDataCleaner.countNotification("naruto"));
        assertEquals(AppDataCleaner.getNotificationId("one-piece"), AppDataCleaner.getNotificationId("one-piece"));
        AppDataCleaner.clearNotificationCount("one-piece");
        assertEquals(1, AppDataCleaner.countNotification("one-piece"));
    }

    /** The upload the new-post and profile screens register is the one GetNewAttachmentID sees running. */
    @Test
    public void pendingUploads() {
        AppState.appContext = context;
        SocialState.addPendingUpload("/sdcard/a.jpg");
        assertTrue(SocialState.isRunning("/sdcard/a.jpg"));
        SocialState.removePendingUpload("/sdcard/a.jpg");
        assertFalse(SocialState.isRunning("/sdcard/a.jpg"));
    }
}

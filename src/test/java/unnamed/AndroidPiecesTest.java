package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cases that need the Android host, one method per file under test. */
@RunWith(RobolectricTestRunner.class)
public class AndroidPiecesTest {
    public final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void adBlockDetector() {
        AdBlockDetector.DetectionResult result = new AdBlockDetector.DetectionResult();
        assertFalse(new AdBlockDetector(context).detect(result));
        assertEquals(AdBlockDetector.DetectionMethod.NONE, result.method);

        PackageInfo blocker = new PackageInfo();
        blocker.packageName = "org.adaway";
        shadowOf(context.getPackageManager()).installPackage(blocker);
        assertTrue(new AdBlockDetector(context).detect(result));
        assertEquals(AdBlockDetector.DetectionMethod.BY_APP_NAME, result.method);
        assertEquals("org.adaway", result.matchedName);
    }

    @Test
    public void notificationHelper() {
        NotificationHelper helper = NotificationHelper.create(context);
        assertTrue(helper.areNotificationsEnabled());
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(helper.areNotificationsEnabled());
    }

    @Test
    public void motionEventCompatIsFromSource() {
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        assertTrue(MotionEventCompat.isFromSource(event, InputDevice.SOURCE_CLASS_POINTER));
        assertFalse(MotionEventCompat.isFromSource(event, InputDevice.SOURCE_MOUSE));
    }
}

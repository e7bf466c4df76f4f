/*
 * Exercises, under Robolectric's simulated application, helpers that need platform services: the
 * ad-blocker detector against the shadow package manager and the default proxy selector, the
 * server API against Firebase apps and a manifest server list, the notification helper against the
 * shadow notification manager, and the motion-event source check. All tests share the context
 * field. serverApi writes the static AppState fields secondaryApp and serverAddress, and sets
 * secondaryApp back to null once it passes. adBlockDetector swaps the JVM-wide default
 * ProxySelector and restores it in a finally block. offMain runs blocking calls on a worker thread
 * while the test thread keeps draining the main looper.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cases that need the Android host, one method per file under test. */
@RunWith(RobolectricTestRunner.class)
public class AndroidPiecesTest {
    /**
     * The application every test builds its helpers on; its package and notification managers are
     * Robolectric shadows that the tests configure directly.
     */
    public final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void adBlockDetector() {
        // Both detect calls and the proxy check reuse this one result object, so each assertion
        // reads the fields the latest call left in it.
        AdBlockDetector.DetectionResult result = new AdBlockDetector.DetectionResult();
        // With nothing installed, detection reports false and the result's method reads NONE.
        assertFalse(new AdBlockDetector(context).detect(result));
        assertEquals(AdBlockDetector.DetectionMethod.NONE, result.method);

        PackageInfo blocker = new PackageInfo();
        blocker.packageName = "org.adaway";
        // A PackageInfo carrying only a package name is enough to make the package look installed,
        // so the next detect must match it by name and record both the method and the matched
        // name.
        shadowOf(context.getPackageManager()).installPackage(blocker);
        assertTrue(new AdBlockDetector(context).detect(result));
        assertEquals(AdBlockDetector.DetectionMethod.BY_APP_NAME, result.method);
        assertEquals("org.adaway", result.matchedName);

        // A system proxy given by name, not yet resolved, is no local proxy.
        ProxySelector system = ProxySelector.getDefault();
        // createUnresolved gives an address with a host name but no IP, and ProxySelector.of
        // returns that one proxy for every URI.
        ProxySelector.setDefault(ProxySelector.of(InetSocketAddress.createUnresolved("proxy.example", 8080)));
        try {
            assertFalse(new AdBlockDetector(context).checkLocalProxy(result));
        } finally {
            // Restoring in finally keeps the JVM-wide default from reaching later tests even when
            // the assertion fails.
            ProxySelector.setDefault(system);
        }
    }

    /**
     * A callable gives back its function's answer and throws its failure; a post to a relative path
     * that fails on one manifest server goes to the next, which is then kept.
     */
    @Test
    public void serverApi() throws Exception {
        // The functions call under this project id fails, and task.get in offMain rethrows that
        // failure wrapped in ExecutionException, which is the expected outcome.
        AppState.secondaryApp = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setProjectId("down").build(), "functions");
        try {
            offMain(() -> ServerApi.callCloudFunction(context, "reportEpisodeCall", new HashMap()));
            fail();
        } catch (ExecutionException expected) {
        }
        AppState.secondaryApp = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setProjectId("video-portal-app").build(), "functions");
        // With this project id the call must answer with JSON whose ok field is true.
        assertTrue(offMain(() -> ServerApi.callCloudFunction(context, "reportEpisodeCall", new HashMap())).getBoolean("ok"));

        // The ServerConfig object is discarded, so its constructor acts by side effect, taking the
        // manifest server list from this JSON; the second host uses the reserved .invalid domain,
        // which never resolves.
        new ServerConfig(new JSONObject("{\"manifest_servers\":[\"https://www.video-portal.example\",\"https://down.invalid\"]}"), context);
        // Clearing the remembered address makes postWithRetry choose from the manifest list
        // instead of reusing an earlier server.
        AppState.serverAddress = null;
        assertTrue(ServerApi.postWithRetry(context, "/anime_service", new HashMap()).getBoolean("ok"));
        // The server that answered is the one kept in AppState.serverAddress.
        assertEquals("https://www.video-portal.example", AppState.serverAddress);
        // Leaves no Firebase app in the static for later tests.
        AppState.secondaryApp = null;
    }

    /** Runs call on a worker thread (Tasks.await refuses the main one) while the main looper runs. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        // FutureTask records the callable's result or its exception, so get can return the first
        // or rethrow the second wrapped in ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Callbacks that the callable's work posts to the main thread run only while this loop
        // idles the looper, and the 20 ms sleep keeps the poll from busy-waiting. There is no
        // timeout, so a callable that never finishes holds the test here.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return task.get();
    }

    @Test
    public void notificationHelper() {
        NotificationHelper helper = NotificationHelper.create(context);
        assertTrue(helper.areNotificationsEnabled());
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // The helper was made before the switch was flipped, so areNotificationsEnabled has to
        // reflect the system state at call time, not a value fixed at creation.
        assertFalse(helper.areNotificationsEnabled());
    }

    @Test
    public void motionEventCompatIsFromSource() {
        // The arguments are downTime, eventTime, action, x, y and metaState, giving a DOWN event
        // at (1, 1).
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        // SOURCE_TOUCHSCREEN is 0x1002 and SOURCE_CLASS_POINTER is 0x2, so every class bit is
        // present. SOURCE_MOUSE is 0x2002, and 0x1002 & 0x2002 is only 0x2, so the mouse check
        // fails: every bit of the asked source must be present, not just a shared class.
        assertTrue(MotionEventCompat.isFromSource(event, InputDevice.SOURCE_CLASS_POINTER));
        assertFalse(MotionEventCompat.isFromSource(event, InputDevice.SOURCE_MOUSE));
    }
}

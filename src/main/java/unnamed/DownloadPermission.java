/*
 * Decides whether the storage write permission must still be asked for before saving, and asks for
 * it.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Saving an episode to shared storage needs the write permission below Android 10. */
public class DownloadPermission {
    public static boolean needsRequest(Activity activity) {
        // From API 29 on this is always false; below it, true until the user grants the
        // permission.
        return Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public static void request(Activity activity) {
        // Request code 1 identifies the answer in the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }
}

package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The permissions the new-post screen needs to pick and capture media, on the current activity.
 * Media permissions exist from Android 13; storage reads are asked below it, writes below 10.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 321;

    private static boolean needs(boolean applies, String permission) {
        return applies && ContextCompat.checkSelfPermission(AppContext.getContext(), permission) != PackageManager.PERMISSION_GRANTED;
    }

    private static void request(String permission) {
        ActivityCompat.requestPermissions(AppContext.getCurrentActivity(), new String[]{permission}, REQUEST_CODE);
    }

    public static boolean hasMediaPermissions() {
        return !needsMediaImagesPermission() && !needsMediaVideoPermission() && !needsMediaAudioPermission()
                && !needsReadStoragePermission() && !needsWriteStoragePermission() && !needsCameraPermission();
    }

    public static boolean needsMediaImagesPermission() {
        return needs(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU, Manifest.permission.READ_MEDIA_IMAGES);
    }

    public static void requestMediaImagesPermission() {
        request(Manifest.permission.READ_MEDIA_IMAGES);
    }

    public static boolean needsMediaVideoPermission() {
        return needs(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU, Manifest.permission.READ_MEDIA_VIDEO);
    }

    public static void requestMediaVideoPermission() {
        request(Manifest.permission.READ_MEDIA_VIDEO);
    }

    public static boolean needsMediaAudioPermission() {
        return needs(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU, Manifest.permission.READ_MEDIA_AUDIO);
    }

    public static void requestMediaAudioPermission() {
        request(Manifest.permission.READ_MEDIA_AUDIO);
    }

    public static boolean needsReadStoragePermission() {
        return needs(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestReadStoragePermission() {
        request(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean needsWriteStoragePermission() {
        return needs(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestWriteStoragePermission() {
        request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean needsCameraPermission() {
        return needs(true, Manifest.permission.CAMERA);
    }

    public static void requestCameraPermission() {
        request(Manifest.permission.CAMERA);
    }
}

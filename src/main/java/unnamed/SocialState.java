package unnamed;

import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Static state of the social part: content shared into the new-post screen, uploads in progress,
 * local count changes and caches.
 */
public class SocialState {
    public static boolean profileLoaded, serverBlocked, sharingLocked, adsDisabled, fragmentDetached, mediaLoadInProgress;
    public static boolean notificationsAllowed = true;
    /** Content waiting for the new-post screen: a media path or URI, a content URI and a text. */
    public static String sharedPath, sharedStreams, sharedText;
    public static String profileUpdatedAt;
    /** Downloads go to the app's files directory, which DeleteOlderFilesService prunes. */
    public static String downloadDir = AppState.appContext.getFilesDir().getPath();
    /** Where the camera writes the photo it is asked to take (EXTRA_OUTPUT). */
    public static Uri captureUri;
    public static int uploadState, firstVisibleItem, visibleItemCount, postCountDelta, followingCountDelta;
    public static ImageLoader profileImageLoader = ImageLoader.getInstance();
    public static HashMap postCache = new HashMap();
    private static final HashSet<String> pendingUploads = new HashSet<>();

    static {
        profileImageLoader.init(ImageLoaderConfiguration.createDefault(AppState.appContext));
    }

    public static synchronized void addPendingUpload(String key) {
        pendingUploads.add(key);
    }

    public static synchronized void removePendingUpload(String key) {
        pendingUploads.remove(key);
    }

    /** True while the upload under this file path or attachment id is neither finished nor cancelled. */
    public static synchronized boolean isRunning(String key) {
        return pendingUploads.contains(key);
    }
}

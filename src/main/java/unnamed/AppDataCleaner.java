package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.iridiumgames.animeapp.R;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

/** App-wide helpers: data reset, device id, hashes, topic names, notification counts and number/time formats. */
public class AppDataCleaner {
    /** Messages received per notification DATA value since that value was last opened. */
    private static final HashMap<String, Integer> notificationCounts = new HashMap<>();

    /** Empties the cache directory and stores the default forward/rewind step (10 seconds). */
    public static void clearCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
        PreferenceStore.putLong(context, "SECONDS_TO_SKIP", 10);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Wipes every stored preference, then restores the defaults through clearCache. */
    public static void clearAppData(Context context) {
        PreferenceStore.preferences(context).edit().clear().commit();
        clearCache(context);
    }

    public static String getManifestUrl() {
        return AppContext.getContext().getString(R.string.manifest_url);
    }

    /** The body of a GET on url, trimmed. */
    public static String fetchStatus(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            return StreamUtils.readString(in).trim();
        } finally {
            connection.disconnect();
        }
    }

    /** Counts this message for its DATA value and returns how many arrived since it was last opened. */
    public static int countNotification(String data) {
        synchronized (notificationCounts) {
            Integer count = notificationCounts.get(data);
            count = count == null ? 1 : count + 1;
            notificationCounts.put(data, count);
            return count;
        }
    }

    /** One notification per DATA value, so a new message replaces the earlier one. */
    public static int getNotificationId(String data) {
        return data == null ? 0 : data.hashCode();
    }

    /** The notification for this DATA value was opened: its count starts again. */
    public static void clearNotificationCount(String data) {
        synchronized (notificationCounts) {
            notificationCounts.remove(data);
        }
    }

    /** 999 stays "999", 1500 gives "1.5K", 2000000 "2M"; a non-empty label follows after a space. */
    public static String formatCount(long count, String label) {
        String text = CountFormatter.format(count);
        return label.length() > 0 ? text + " " + label : text;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** MD5 of text as 32 lower-case hex digits. */
    public static String hash(String text) {
        try {
            return String.format(Locale.US, "%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The file name a cached download is kept under. */
    public static String hashName(String name) {
        return hash(name);
    }

    /** A messaging topic name: every character other than a-z, A-Z and 0-9 becomes "_". */
    public static String toTopic(String text) {
        return text.replaceAll("[^a-zA-Z0-9]", "_");
    }

    public static int toIntMillis(long millis) {
        return (int) millis;
    }

    public static long toLongMillis(int millis) {
        return millis;
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(int millis) {
        int seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}

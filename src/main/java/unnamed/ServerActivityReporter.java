package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends what the user does to the URLs the manifest names, through ServerApi: errors to the report
 * URLs, anime views, ratings and favourites to anime_service_url, episode likes, dislikes and
 * watches to episode_service_url. Reports go out on a background thread; the device sync blocks.
 */
public class ServerActivityReporter {
    public static final int PACKAGE_BATCH = 50;

    /**
     * Sends the device's details and its installed packages, PACKAGE_BATCH at a time from index
     * start, to update_packages_url, showing the progress. The answer gives the user's coin
     * balance and gold membership (ServerApi itself takes its ad_block_status).
     */
    public static void syncDeviceInfo(final Activity activity, final ProgressBar progress, final TextView text, int start) throws Exception {
        AppState.deviceId = AppDataCleaner.getDeviceId(activity);
        List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
        activity.runOnUiThread(() -> text.setText("Syncing device"));
        for (int i = start; i < packages.size(); i += PACKAGE_BATCH) {
            StringBuilder names = new StringBuilder();
            for (int j = i; j < Math.min(i + PACKAGE_BATCH, packages.size()); j++)
                names.append(j > i ? "," : "").append(packages.get(j).packageName);
            HashMap<String, String> values = new HashMap<>();
            values.put("packages", names.toString());
            values.put("brand", Build.BRAND);
            values.put("model", Build.MODEL);
            values.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
            JSONObject answer = ServerApi.postWithRetry(activity, ServerConfig.getInstance().getUpdatePackagesUrl(), values);
            CoinWallet.getInstance().setCoins(answer.optLong("coins", CoinWallet.getInstance().getCoins()));
            PremiumStore.getInstance().setGoldMember(answer.optBoolean("gold_member", PremiumStore.getInstance().isGoldMember()));
            final int done = 100 * Math.min(i + PACKAGE_BATCH, packages.size()) / packages.size();
            activity.runOnUiThread(() -> progress.setProgress(done));
        }
    }

    public static void reportServerError(Context context, String message) {
        send(context, AppState.serverErrorUrl, "message", message);
    }

    public static void reportError(Context context, String animeId, String animeTitle, String episodeLocation, String quality, String timeline) {
        send(context, AppState.episodeErrorUrl, "anime_location", animeId, "anime_title", animeTitle,
                "episode_location", episodeLocation, "quality", quality, "timeline", timeline);
    }

    public static void recordAnimeView(Context context, String animeLocation, String animeTitle) {
        sendAnime(context, "view", animeLocation, animeTitle, "");
    }

    public static void addRating(Context context, String animeLocation, String animeTitle, int rating) {
        sendAnime(context, "rating", animeLocation, animeTitle, String.valueOf(rating));
    }

    public static void reportFavoriteAdded(Context context, String animeLocation, String animeTitle) {
        sendAnime(context, "favorite_added", animeLocation, animeTitle, "");
    }

    public static void reportFavoriteRemoved(Context context, String animeLocation, String animeTitle) {
        sendAnime(context, "favorite_removed", animeLocation, animeTitle, "");
    }

    public static void reportLike(Context context, String animeLocation, String animeTitle, String episodeLocation) {
        sendEpisode(context, "like", animeLocation, animeTitle, episodeLocation);
    }

    public static void reportLikeCleared(Context context, String animeLocation, String animeTitle, String episodeLocation) {
        sendEpisode(context, "like_cleared", animeLocation, animeTitle, episodeLocation);
    }

    public static void reportDislike(Context context, String animeLocation, String animeTitle, String episodeLocation) {
        sendEpisode(context, "dislike", animeLocation, animeTitle, episodeLocation);
    }

    public static void reportEpisodeWatched(Context context, String animeLocation, String animeTitle, String episodeLocation) {
        sendEpisode(context, "watched", animeLocation, animeTitle, episodeLocation);
    }

    public static void reportEpisodeUpdate(Context context, String animeLocation, String animeTitle, String episodeLocation) {
        sendEpisode(context, "download", animeLocation, animeTitle, episodeLocation);
    }

    public static void sendAnime(Context context, String action, String animeLocation, String animeTitle, String rating) {
        send(context, ServerConfig.getInstance().getAnimeServiceUrl(), "action", action, "anime_location", animeLocation,
                "anime_title", animeTitle, "rating", rating);
    }

    public static void sendEpisode(Context context, String action, String animeLocation, String animeTitle, String episodeLocation) {
        send(context, ServerConfig.getInstance().getEpisodeServiceUrl(), "action", action, "anime_location", animeLocation,
                "anime_title", animeTitle, "episode_location", episodeLocation);
    }

    /** Posts the key/value pairs to url on a background thread; a failure is only logged. */
    public static void send(final Context context, final String url, String... pairs) {
        final HashMap<String, String> values = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2)
            values.put(pairs[i], pairs[i + 1]);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                ServerApi.postWithRetry(context, url, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}

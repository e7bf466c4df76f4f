package unnamed;

import android.content.Context;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes watch progress to Firestore where AppDatabaseHelper reads it back:
 * users/{userId}/watch_history/{animeLocation} (name, updated_time) and its
 * episodes/{episodeLocation} (watched_seconds, updated_time).
 */
public class WatchHistorySync {

    public static void saveProgress(Context context, String animeLocation, String animeName, String episodeLocation, long seconds, boolean forceUpload) {
        DocumentReference animeDoc = touchAnime(animeLocation, animeName);
        Map<String, Object> fields = new HashMap<>();
        fields.put("watched_seconds", seconds);
        fields.put("updated_time", System.currentTimeMillis());
        animeDoc.collection("episodes").document(episodeLocation).set(fields, SetOptions.merge());
    }

    /** Puts the anime at the top of the watch history without touching any episode's progress. */
    public static void markEpisodeWatched(Context context, String animeLocation, String animeTitle, String episodeLocation) {
        touchAnime(animeLocation, animeTitle);
    }

    public static DocumentReference touchAnime(String animeLocation, String animeName) {
        DocumentReference animeDoc = AppState.firestore.collection("users").document(AppState.userId).collection("watch_history").document(animeLocation);
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", animeName);
        fields.put("updated_time", System.currentTimeMillis());
        animeDoc.set(fields, SetOptions.merge());
        return animeDoc;
    }
}

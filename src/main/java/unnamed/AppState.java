package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;

import org.json.JSONArray;

import java.util.HashMap;

/** Static state of the main app: the signed-in user, the account status, the lists and the shared settings. */
public class AppState {
    /** The screen in front, set by the main screens in onResume; host of dialogs and ads. */
    public static Activity currentActivity;
    public static Context appContext;

    public static String userEmail, userName, userPhotoUrl, userId, deviceId;
    public static String myPackage, rootServer, serverAddress, selectedServer, publicSupportMail;
    public static String episodeErrorUrl, serverErrorUrl;
    public static int buildNumber, adStatus, adBlockState, adShowMode, adFreePopupMode, appMode;
    public static boolean isActivated, autoPlay, adShown, isProgressSyncing, showLatestEpisode;
    public static boolean interstitialLoaded, bannerAdLoaded, appOpenAdLoaded;
    public static boolean episodesEnabled = true;

    public static FirebaseApp secondaryApp;
    public static FirebaseFirestore firestore;
    public static FirebaseFunctions functions;
    public static BillingClient billingClient;
    public static HashMap<String, ProductDetails> productDetailsMap = new HashMap<>();

    /** The full catalog, the trending list and the recent updates, as downloaded at start. */
    public static AnimeList animeList, trendingList, recentUpdates;
    /** The favorite anime locations, trimmed and lower-cased. */
    public static JSONArray favorites = new JSONArray();
    /** Genre name to Boolean: chosen in the search filter. */
    public static HashMap<String, Boolean> genreFilters = new HashMap<>(), pendingGenreFilters = genreFilters;
    public static HashMap<String, Boolean> ratedAnime = new HashMap<>();
    public static HashMap<String, Anime> animeDetailCache = new HashMap<>(), animeListCache = new HashMap<>(), animeSearchCache = new HashMap<>();
}

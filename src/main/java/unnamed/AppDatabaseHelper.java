/*
 * Stores the app's local state in an SQLite database and connects user actions to it, to the
 * server reporter and to Firestore. Favorites are not kept in SQLite: they live in the shared
 * AppState.favorites JSON array, with one messaging topic subscription per favorite. Episode like
 * and dislike flags live in episode_info, where addEpisodeInfo must create the row before any flag
 * update can take effect. Notifications are rows whose read state is a marker string, and every
 * change to them pings NotificationActivity's handler. Watch progress goes to PreferenceStore and
 * WatchHistorySync, while progress and history reads block on Firestore queries under
 * users/<userId>/watch_history.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.text.Html;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.Query.Direction;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evrozo.app.home.HomeActivity;
import com.evrozo.app.home.NotificationActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class AppDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Singleton built by getInstance() from HomeActivity.currentActivity. It is separate from
	 * contextInstance, so the two getters can hand out two different helpers over the same
	 * database file.
	 */
	public static AppDatabaseHelper instance;
	
	/**
	 * Any change to this number makes SQLiteOpenHelper call onUpgrade or onDowngrade. Both drop
	 * every table and recreate it empty, so stored notifications and episode flags are lost.
	 */
	private static final int DATABASE_VERSION = 2;
	// Database Name
	private static final String DATABASE_NAME = "ultimate";
	
	// Table and column names
	private static final String TABLE_FAVORITES = "favorites";
	/**
	 * Every table uses _id as an INTEGER PRIMARY KEY, which SQLite fills in itself on insert when
	 * no value is given.
	 */
	private static final String KEY_ID = "_id";
	private static final String KEY_ANIME_LOCATION = "anime_location";
	private static final String TABLE_NOTIFICATIONS = "notifications";
	private static final String KEY_TITLE = "title";
	private static final String KEY_ACTION = "action";
	private static final String KEY_DATA = "data";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_COVER_URL = "cover_url";
	private static final String KEY_ARRIVAL_TIME = "arrival_time";
	private static final String KEY_SENT_TIME = "sent_time";
	private static final String KEY_READ_TIME = "read_time";
	/**
	 * Holds the READ_NOTIFICATIONS or UN_READ_NOTIFICATIONS marker as text, not a boolean, and
	 * queries compare against these strings.
	 */
	private static final String KEY_IS_READ = "is_read";
	private static final String TABLE_EPISODE_INFO = "episode_info";
	private static final String KEY_EPISODE_LOCATION = "episode_location";
	/**
	 * The like, dislike and download flags are TEXT columns set to "1" or "0"; the liked and
	 * disliked checks match only the literal '1'.
	 */
	private static final String KEY_IS_LIKED = "liked";
	private static final String KEY_IS_DISLIKED = "disliked";
	private static final String KEY_IS_DOWNLOADED = "download";
	private static final String KEY_VIEWS = "views";
	private static final String KEY_LAST_UPDATED = "last_updated";
	private static final String KEY_WATCHED_SECONDS = "watched_seconds";
	private static final String TABLE_COMMENTS_TABLE = "comments_table";
	private static final String KEY_COMMENT_ID = "comment_id";
	/**
	 * getNotifications relies on "UN_READ_NOTIFICATIONS" sorting after "READ_NOTIFICATIONS" ('U'
	 * comes after 'R'), so unread rows come first in descending order.
	 */
	static final String READ_NOTIFICATIONS = "READ_NOTIFICATIONS";
	private static final String TABLE_MANGA_INFO = "manga_info";
	private static final String KEY_READ_PAGES = "read_pages";
	public static final String UN_READ_NOTIFICATIONS = "UN_READ_NOTIFICATIONS";
	/**
	 * Singleton for getInstance(Context), kept apart from instance.
	 */
	public static AppDatabaseHelper  contextInstance;

	/**
	 * The file named "ultimate" is opened lazily: tables are created only on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public AppDatabaseHelper(Context context) {
		super(context,DATABASE_NAME, null, DATABASE_VERSION);
	}
	


	/**
	 * Runs once, when the database file does not exist yet. It builds all five tables with every
	 * non-key column typed TEXT, so numbers such as views and watched seconds are stored as
	 * strings.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String createTable = "CREATE TABLE " + TABLE_FAVORITES + " (" + KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_ANIME_LOCATION + " TEXT " + ")";
		db.execSQL(createTable);
		String createNotification = "CREATE TABLE " + TABLE_NOTIFICATIONS + " (" + KEY_ID + " INTEGER PRIMARY KEY," +
		KEY_TITLE + " TEXT," + KEY_ACTION + " TEXT," + KEY_DATA + " TEXT," + KEY_MESSAGE + " TEXT," + KEY_COVER_URL + " TEXT," + 
				KEY_ARRIVAL_TIME + " TEXT," + KEY_SENT_TIME + " TEXT," + KEY_READ_TIME + " TEXT," + KEY_IS_READ	+  " TEXT " +")";
		db.execSQL(createNotification);
		String createEpisodeInfo = "CREATE TABLE " + TABLE_EPISODE_INFO + " (" + KEY_ID + " INTEGER PRIMARY KEY," +
		KEY_ANIME_LOCATION + " TEXT," + KEY_EPISODE_LOCATION + " TEXT," + KEY_IS_LIKED + " TEXT," + KEY_IS_DISLIKED + " TEXT," + KEY_IS_DOWNLOADED + " TEXT," + KEY_VIEWS + " TEXT," + KEY_LAST_UPDATED + " TEXT," + KEY_WATCHED_SECONDS +	" TEXT)";
		db.execSQL(createEpisodeInfo);
		String createCommentsInfo = "CREATE TABLE " + TABLE_COMMENTS_TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY," +
		KEY_COMMENT_ID + " TEXT," + KEY_IS_LIKED + " TEXT," + KEY_IS_DISLIKED +  " TEXT)";
		db.execSQL(createCommentsInfo);
		String createMangaInfo = "CREATE TABLE " + TABLE_MANGA_INFO + " (" + KEY_ID + " INTEGER PRIMARY KEY," +
		KEY_ANIME_LOCATION + " TEXT," + KEY_EPISODE_LOCATION + " TEXT," + KEY_IS_LIKED + " TEXT," + KEY_IS_DISLIKED + " TEXT," + KEY_IS_DOWNLOADED + " TEXT," + KEY_VIEWS + " TEXT," + KEY_LAST_UPDATED + " TEXT," + KEY_READ_PAGES +	" TEXT)";
		db.execSQL(createMangaInfo);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// onUpgrade ignores both version numbers, so a downgrade ends the same way as an upgrade:
		// every table is dropped and rebuilt empty.
		onUpgrade(db, newVersion, oldVersion);
	}

	/**
	 * Drops all local data instead of migrating it. IF EXISTS keeps a table that an older schema
	 * never had from failing the upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EPISODE_INFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MANGA_INFO);
		// Create tables again
		onCreate(db);
	}
	
	/**
	 * Removes a favorite and reports the removal to the server; calling the overload with false
	 * skips only the report.
	 */
	public void removeFavorite(String animeLocation, String name) 
	{
		this.removeFavorite(animeLocation, name, true);
	}
	
	public void removeFavorite(String animeLocation, String name, final boolean UPLOAD_REMOVE_REQUEST) {
		// The check is case-insensitive against the raw argument, so "Naruto" matches a stored
		// "naruto"; when nothing matches, the method does nothing.
		if(this.isFavorite(animeLocation) == false) 
			return;
		// addFavorite stores entries trimmed and lower-cased, so the same normalization is applied
		// before searching and before building the topic name.
		animeLocation = animeLocation.trim().toLowerCase();
		for(int i = 0; i < AppState.favorites.length(); ++i)
		{
			try {
				if(AppState.favorites.getString(i).equalsIgnoreCase(animeLocation))
				{
					// The break ends the loop at the first match; addFavorite's isFavorite check
					// keeps duplicate entries out of the array.
					AppState.favorites.remove(i);
					break;
				}
			} catch (JSONException e) {
				// A JSONException on one entry is printed, and the loop moves on to the next
				// index.
				e.printStackTrace();
			}
		}
		if(UPLOAD_REMOVE_REQUEST)
			ServerActivityReporter.reportFavoriteRemoved(HomeActivity.currentActivity, animeLocation, name);
		// The topic name replaces every character outside a-z, A-Z and 0-9 with an underscore:
		// "one piece!" becomes "Anime_one_piece_". addFavorite builds the same name, so subscribe
		// and unsubscribe match.
		FirebaseMessaging.getInstance().unsubscribeFromTopic("Anime_" + animeLocation.replaceAll("[^a-zA-Z0-9]", "_"));
	}
	
	/**
	 * Linear scan of AppState.favorites with a case-insensitive compare. The argument is not
	 * trimmed, so " naruto" with a leading space is not found.
	 */
	public boolean isFavorite(String animeLocation) {
		for(int i = 0; i < AppState.favorites.length(); ++i)
		{
			try {
				if(AppState.favorites.getString(i).equalsIgnoreCase(animeLocation))
					return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	

	/**
	 * Puts each favorite location into a new AnimeList with the value true. An entry that cannot
	 * be read as a string is skipped after its error is printed.
	 */
	public AnimeList getFavorites() {
		AnimeList animes = new AnimeList();
		for(int i = 0; i < AppState.favorites.length(); ++i)
		{
			try {
				animes.put(AppState.favorites.getString(i), true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return animes;
	}
	
	/**
	 * True only for a row whose liked column holds the text '1'. A missing row, or one set to '0'
	 * by clearLikeEpisode, gives false.
	 */
	public boolean isEpisodeLiked(String animeLocation, String episodeLocation) {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "Select * from " + TABLE_EPISODE_INFO + " where " + KEY_ANIME_LOCATION + " = ?" + " AND " + KEY_EPISODE_LOCATION + " = ? AND " + KEY_IS_LIKED + "='1'";
		if(db.isOpen() == false)
			db = this.getReadableDatabase();
		// String.valueOf turns a null argument into the text "null", so the bind arguments passed
		// to the query are never null.
		Cursor mCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(animeLocation), String.valueOf(episodeLocation)});
		if(mCursor == null || mCursor.getCount() > 0){
			if(mCursor != null)
				mCursor.close();
			return true;
		}
		if(mCursor != null)
			mCursor.close();
		return false;
	}
	
	/**
	 * Same lookup as isEpisodeLiked, but on the disliked column.
	 */
	public boolean isDisliked(String animeLocation, String episodeLocation) {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "Select * from " + TABLE_EPISODE_INFO + " where " + KEY_ANIME_LOCATION + " = ?"  + " AND " + KEY_EPISODE_LOCATION + " = ? AND " + KEY_IS_DISLIKED + "='1'";
		Cursor mCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(animeLocation), String.valueOf(episodeLocation)});
		if(mCursor == null || mCursor.getCount() > 0){
			if(mCursor != null)
				mCursor.close();
			return true;
		}
		if(mCursor != null)
			mCursor.close();
		return false;
	}
	
	/**
	 * Only forwards to the server reporter; nothing is written locally.
	 */
	public void notifyEpisodeUpdate(Context context, String animeLocation,  String animeTitle, String episodeLocation)
	{
		ServerActivityReporter.reportEpisodeUpdate(context, animeLocation, animeTitle, episodeLocation);
	}
	
	public int getRating(String animeLocation, String episodeLocation)
	{
		return 0;
	}
	
	public int getViewCount(String animeLocation, String episodeLocation)
	{
		return 0;
	}
	
	/**
	 * Reports to the server first, then makes sure an episode_info row exists. Without
	 * addEpisodeInfo the update below would match no row, and the like would not be stored
	 * locally.
	 */
	public void likeEpisode(Context context, String animeLocation,  String animeTitle, String episodeLocation){
		ServerActivityReporter.reportLike(context, animeLocation, animeTitle, episodeLocation);
		this.addEpisodeInfo(animeLocation, episodeLocation);
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues  data = new ContentValues();
		data.put(KEY_IS_LIKED, "1");
		// Only the liked column is written; the disliked flag is not touched here.
		db.update(TABLE_EPISODE_INFO, data, KEY_ANIME_LOCATION + " = ? AND " + KEY_EPISODE_LOCATION + " = ? ", new String[]{animeLocation,episodeLocation});
	}
	
	/**
	 * Writes '0' instead of deleting the row, so isEpisodeLiked then finds no '1' and returns
	 * false.
	 */
	public void clearLikeEpisode(Context context, String animeLocation,  String animeTitle, String episodeLocation){
		ServerActivityReporter.reportLikeCleared(context, animeLocation, animeTitle, episodeLocation);
		this.addEpisodeInfo(animeLocation, episodeLocation);
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues  data = new ContentValues();
		data.put(KEY_IS_LIKED, "0");
		db.update(TABLE_EPISODE_INFO, data, KEY_ANIME_LOCATION + " = ? AND " + KEY_EPISODE_LOCATION + " = ? ", new String[]{animeLocation,episodeLocation});
	}
	
	/**
	 * Touches no local table; watched state is handed to the server reporter and to
	 * WatchHistorySync.
	 */
	public void markEpisodeWatched(Context context, String animeLocation,  String animeTitle, String episodeLocation)
	{
		ServerActivityReporter.reportEpisodeWatched(context, animeLocation, animeTitle, episodeLocation);
		WatchHistorySync.markEpisodeWatched(context, animeLocation, animeTitle, episodeLocation);
	}

	
	/**
	 * Same order as likeEpisode: report, ensure the row exists, then set disliked to '1'.
	 */
	public void dislikeEpisode(Context context, String animeLocation, String animeTitle, String episodeLocation){
		ServerActivityReporter.reportDislike(context, animeLocation, animeTitle, episodeLocation);
		this.addEpisodeInfo(animeLocation, episodeLocation);
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues  data = new ContentValues();
		data.put(KEY_IS_DISLIKED, "1");
		if(db.isOpen() == false)
			db = this.getWritableDatabase();
		db.update(TABLE_EPISODE_INFO, data, KEY_ANIME_LOCATION + " = ? AND " + KEY_EPISODE_LOCATION + " = ? ", new String[]{animeLocation,episodeLocation});
	}
	
	/**
	 * Unlike the other flag setters, this one takes no Context and sends no server report; it only
	 * writes '0' locally.
	 */
	public void clearDislikeEpisode(String animeLocation, String episodeLocation){
		this.addEpisodeInfo(animeLocation, episodeLocation);
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues  data = new ContentValues();
		data.put(KEY_IS_DISLIKED, "0");
		if(db.isOpen() == false)
			db = this.getWritableDatabase();
		db.update(TABLE_EPISODE_INFO, data, KEY_ANIME_LOCATION + " = ? AND " + KEY_EPISODE_LOCATION + " = ? ", new String[]{animeLocation,episodeLocation});
	}
	
	public void saveWatchProgress(Context context, String animeLocation, String animeName, String episodeLocation,  long seconds, boolean forceUpload) {
		// Progress under 8 seconds is dropped unless forceUpload is set. With 5 seconds and
		// forceUpload false, nothing is stored or synced; with forceUpload true, even 0 is
		// written.
		if(!forceUpload && seconds < 8L)
			return;
		// The local copy is keyed by AppDataCleaner.hash of "animeLocation_episodeLocation", the
		// same key getWatchedSeconds reads first.
		PreferenceStore.putLong(context, AppDataCleaner.hash(animeLocation + "_" + episodeLocation), seconds);
		WatchHistorySync.saveProgress( context,  animeLocation,  animeName,  episodeLocation, seconds, forceUpload);
	}

	/**
	 * Returns 0 for null or empty ids. Otherwise a non-negative value in PreferenceStore is
	 * returned with no network call. Only when that lookup gives a negative value is the Firestore
	 * episode document read, and the result is cached locally; 0 is written when the document is
	 * absent, so later calls stay local.
	 */
	public long getWatchedSeconds(Context context, String animeLocation, String episodeLocation) {
		long watched = 0;
		String md5 = AppDataCleaner.hash(animeLocation + "_" + episodeLocation);
		if(animeLocation == null || episodeLocation == null || animeLocation.length() <= 0 || episodeLocation.length() <= 0)
			return watched;
		// a locally stored value wins over the server copy
		if(PreferenceStore.getLong(context, md5) >= 0)
		{
			try {
				watched = PreferenceStore.getLong(context, md5);
			} catch (Exception e1) {
			}
			return watched;
		}
		// The document path is
		// users/<userId>/watch_history/<animeLocation>/episodes/<episodeLocation>.
		CollectionReference userRef = AppState.firestore.collection("users");
		DocumentReference userDocRef = userRef.document(AppState.userId);
		CollectionReference watchHistoryRef = userDocRef.collection("watch_history");
		DocumentReference animeDocRef = watchHistoryRef.document(animeLocation);
		CollectionReference episodesRef = animeDocRef.collection("episodes");
		DocumentReference episodeDocRef = episodesRef.document(episodeLocation);
		Task<DocumentSnapshot> getEpisodeDocRef = episodeDocRef.get();
		DocumentSnapshot doc = null;
		try {
			// Blocks the calling thread until the read finishes. Any failure, including an NPE
			// from unboxing a missing watched_seconds field, is printed, and the method returns
			// the 0 it started with.
			doc = Tasks.await(getEpisodeDocRef);
			if(doc.exists())
			{
				
				watched = doc.getLong("watched_seconds");
				PreferenceStore.putLong(context, md5, watched);
			}
			else
				PreferenceStore.putLong(context, md5, 0);
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return watched;
	}
	
	/**
	 * Returns the id of the episode document with the greatest updated_time in this anime's watch
	 * history, or null when there is none. The call blocks while waiting on Firestore.
	 */
	public String getLatestEpisodeId(String animeId)
	{
		CollectionReference userRef = AppState.firestore.collection("users");
		DocumentReference userDocRef = userRef.document(AppState.userId);
		CollectionReference watchHistoryRef = userDocRef.collection("watch_history");
		DocumentReference animeDocRef = watchHistoryRef.document(animeId);
		CollectionReference episodesRef = animeDocRef.collection("episodes");
		Query latestEpisode = episodesRef.orderBy("updated_time", Direction.DESCENDING).limit(1);
		Task<QuerySnapshot> getLatestEpisodeRef = latestEpisode.get();
		QuerySnapshot querySnap = null;
		// Starts as an empty list, so a failed or interrupted await leaves size 0 and the method
		// returns null instead of using a null snapshot.
		List<DocumentSnapshot> docs = new LinkedList<DocumentSnapshot>();
		try {
			querySnap = Tasks.await(getLatestEpisodeRef);
			docs = querySnap.getDocuments();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(docs.size() > 0)
		{
			DocumentSnapshot lastDocument = docs.get(0);
			return lastDocument.getId();
		} 
		return null;
	}
	
	/**
	 * Same query one level up: the anime document in watch_history with the newest updated_time,
	 * or null.
	 */
	public String getLatestAnimeId()
	{
		CollectionReference userRef = AppState.firestore.collection("users");
		DocumentReference userDocRef = userRef.document(AppState.userId);
		CollectionReference watchHistoryRef = userDocRef.collection("watch_history");
		Query latestAnime = watchHistoryRef.orderBy("updated_time", Direction.DESCENDING).limit(1);
		Task<QuerySnapshot> getLatestAnimeRef = latestAnime.get();
		QuerySnapshot querySnap = null;
		List<DocumentSnapshot> docs = new LinkedList<DocumentSnapshot>();
		try {
			querySnap = Tasks.await(getLatestAnimeRef);
			docs = querySnap.getDocuments();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(docs.size() > 0)
		{
			DocumentSnapshot lastDocument = docs.get(0);
			return lastDocument.getId();
		}
		return null;
	}

	/**
	 * Inserts a bare row holding only the two locations, with every flag column NULL. The
	 * existence check keeps one row per pair as long as every insert goes through here.
	 */
	public void addEpisodeInfo(String animeLocation, String episodeLocation){
		if(this.hasEpisodeInfo(animeLocation, episodeLocation) == true)
			return;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues  data = new ContentValues();
		data.put(KEY_ANIME_LOCATION, animeLocation);
		data.put(KEY_EPISODE_LOCATION, episodeLocation);
		db.insert(TABLE_EPISODE_INFO, null, data);
	}
	
	/**
	 * Only counts matching rows; the flag values make no difference.
	 */
	public boolean hasEpisodeInfo(String animeLocation, String episodeLocation) {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "Select * from " + TABLE_EPISODE_INFO + " where " + KEY_ANIME_LOCATION + " = ?"  + " AND " + KEY_EPISODE_LOCATION + " = ?" ;
		Cursor mCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(animeLocation), String.valueOf(episodeLocation)});
		if(mCursor == null || mCursor.getCount() > 0){
			if(mCursor != null)
				mCursor.close();
			return true;
		}
		if(mCursor != null)
			mCursor.close();
		return false;
	}
	
	/**
	 * Creates the helper from HomeActivity.currentActivity on the first call. Later calls return
	 * that same object, even after the activity has changed.
	 */
	public static AppDatabaseHelper getInstance() {
		if(instance == null)
			instance = new AppDatabaseHelper(HomeActivity.currentActivity);
		return instance;
	}
	
	/**
	 * The context passed on the first call is the one used; context arguments on later calls are
	 * ignored.
	 */
	public static AppDatabaseHelper getInstance(Context context) {
		if(contextInstance == null)
			contextInstance = new AppDatabaseHelper(context);
		return contextInstance;
	}

	/**
	 * Does nothing when the location is already a favorite. Otherwise it stores the location
	 * trimmed and lower-cased and subscribes to its topic; with UPLOAD_FAVORITES it also reports
	 * the favorite and shows a toast.
	 */
	public void addFavorite(String animeLocation, String animeTitle, final boolean UPLOAD_FAVORITES) {
		if(this.isFavorite(animeLocation) == true) 
			return;
		animeLocation = animeLocation.trim().toLowerCase();
		AppState.favorites.put(animeLocation);
		FirebaseMessaging.getInstance().subscribeToTopic("Anime_" + animeLocation.replaceAll("[^a-zA-Z0-9]", "_"));
		AnimeList list = new AnimeList();
		if(UPLOAD_FAVORITES)
		{
			ServerActivityReporter.reportFavoriteAdded(HomeActivity.currentActivity, animeLocation, animeTitle);
			// The title comes from a fresh AnimeList looked up by the normalized location, and
			// Html.fromHtml renders any HTML markup in it as plain text.
			Toast.makeText(HomeActivity.currentActivity, Html.fromHtml(list.get(animeLocation).getTitle()) + " is successfully added to your favorites list", Toast.LENGTH_SHORT).show();
		}
	}

	


	
	/**
	 * Reads every notification into NotificationItem objects. Unread rows come first, and within
	 * each group the newest _id comes first.
	 */
	public ArrayList getNotifications() {
		ArrayList notifications = new ArrayList();
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATIONS + " ORDER BY " + KEY_IS_READ + " DESC," + KEY_ID + " DESC";
		Cursor cursor = db.rawQuery(selectQuery, null);
		String title, action, data, message, arrivalTime, sentTime, coverUrl, readTime;
		boolean isRead;
		if (cursor != null && cursor.moveToFirst()) {
			do {
				int _id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
				  title = cursor.getString(cursor.getColumnIndex(KEY_TITLE));
				  action = cursor.getString(cursor.getColumnIndex(KEY_ACTION));
				  data = cursor.getString(cursor.getColumnIndex(KEY_DATA));
				  message = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
				  arrivalTime = cursor.getString(cursor.getColumnIndex(KEY_ARRIVAL_TIME));
				  sentTime = cursor.getString(cursor.getColumnIndex(KEY_SENT_TIME));
				  coverUrl = cursor.getString(cursor.getColumnIndex(KEY_COVER_URL));
				  readTime = cursor.getString(cursor.getColumnIndex(KEY_READ_TIME));
				  // Rows inserted by addNotification start as UN_READ_NOTIFICATIONS, so they map
				  // to false until markNotificationRead changes them.
				  isRead = cursor.getString(cursor.getColumnIndex(KEY_IS_READ)).equalsIgnoreCase(READ_NOTIFICATIONS);
				NotificationItem notification = new NotificationItem(_id, title, action, data, message, arrivalTime, sentTime, coverUrl, readTime, isRead);
				notifications.add(notification);
			} while (cursor.moveToNext());
		}
		if(cursor != null)
			cursor.close();
		return notifications;
	}
	
	/**
	 * Counts rows whose is_read is exactly UN_READ_NOTIFICATIONS. COUNT(*) returns a single row
	 * even for an empty table, so an empty table yields 0.
	 */
	public long getUnreadNotificationCount() {
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "SELECT  COUNT(*) FROM " + TABLE_NOTIFICATIONS + " WHERE " + KEY_IS_READ + " = '" + UN_READ_NOTIFICATIONS + "' ORDER BY " + KEY_IS_READ + " ASC," + KEY_ID + " DESC";
		Cursor cursor = db.rawQuery(query, null);
		int count = 0;
		// Make sure we have a valid row
		if (cursor != null && cursor.moveToFirst()) {
		  count = cursor.getInt(0);
		}
		if(cursor!=null){
			cursor.close();
		}
		return count;
	}

	/**
	 * Returns early for an already-read id, so the first read time is kept. Otherwise it stores
	 * READ_NOTIFICATIONS with the current epoch milliseconds as text, posts an empty message to
	 * NotificationActivity's handler and has the home activity rebuild its options menu.
	 */
	public void markNotificationRead(int id) {
		if(this.isNotificationRead(id))//Since notification was read before
			return;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues  data = new ContentValues();
		data.put(KEY_IS_READ, READ_NOTIFICATIONS);
		data.put(KEY_READ_TIME, String.valueOf(System.currentTimeMillis()));
		db.update(TABLE_NOTIFICATIONS, data, KEY_ID + " = ?", new String[]{String.valueOf(id)});
		Handler handler = NotificationActivity.messageHandler;
		if(handler != null)
			handler.obtainMessage().sendToTarget();
		if(HomeActivity.currentActivity != null)
			HomeActivity.currentActivity.invalidateOptionsMenu();
	}

	/**
	 * Deletes one row by id; unlike markNotificationRead, it does not rebuild the home options
	 * menu.
	 */
	public void deleteNotification(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NOTIFICATIONS, KEY_ID + " = ?", new String[]{String.valueOf(id)});
		Handler handler = NotificationActivity.messageHandler;
		if(handler != null)
			handler.obtainMessage().sendToTarget();
	}

	public void clearNotifications()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row in the table.
		db.delete(TABLE_NOTIFICATIONS, null, new String[]{});
		Handler handler = NotificationActivity.messageHandler;
		if(handler != null)
			handler.obtainMessage().sendToTarget();
		if(HomeActivity.currentActivity != null)
			HomeActivity.currentActivity.invalidateOptionsMenu();
	}
	
	/**
	 * True only when a row with this id exists and is marked read. An unknown id returns false, so
	 * markNotificationRead still runs its update, which then matches no row.
	 */
	public boolean isNotificationRead(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "Select * from " + TABLE_NOTIFICATIONS + " where " + KEY_ID + " = " + id + " AND " + KEY_IS_READ + " = '" + READ_NOTIFICATIONS + "'" ;
		Cursor mCursor = db.rawQuery(selectQuery, null);
		if(mCursor == null || mCursor.getCount() <= 0){
			if(mCursor != null)
				mCursor.close();
			return false;
		}
		if(mCursor != null)
			mCursor.close();
		return true;
	}

	/**
	 * Each new row starts unread, with arrival_time set to the current epoch milliseconds.
	 * read_time stays NULL until markNotificationRead fills it in.
	 */
	public void addNotification(String title, String action, String data,
			String message, String sentTime, String coverUrl) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues  content = new ContentValues();
		content.put(KEY_ACTION, action);
		content.put(KEY_DATA, data);
		content.put(KEY_MESSAGE, message);
		content.put(KEY_SENT_TIME, sentTime);
		content.put(KEY_COVER_URL, coverUrl);
		content.put(KEY_TITLE, title);
		content.put(KEY_IS_READ, UN_READ_NOTIFICATIONS);
		content.put(KEY_ARRIVAL_TIME, String.valueOf(System.currentTimeMillis()));
		db.insert(TABLE_NOTIFICATIONS, null, content);
		Handler handler = NotificationActivity.messageHandler;
		if(handler != null)
			handler.obtainMessage().sendToTarget();
		if(HomeActivity.currentActivity != null)
			HomeActivity.currentActivity.invalidateOptionsMenu();
	}

	/**
	 * A negative limit fetches the whole watch history; limit 5 returns at most the five most
	 * recently updated anime. Documents arrive newest first and are added only if history.find
	 * does not already hold that id. The call blocks while waiting on Firestore.
	 */
	public AnimeList getWatchHistory(int limit) {
		
		CollectionReference userRef = AppState.firestore.collection("users");
		DocumentReference userDocRef = userRef.document(AppState.userId);
		Query watchHistory = userDocRef.collection("watch_history").orderBy("updated_time", Direction.DESCENDING);
		if(limit >= 0)
			watchHistory = watchHistory.limit(limit);
		Task<QuerySnapshot> getWatchHistory = watchHistory.get();
		QuerySnapshot watchHistorySnap = null;
		List<DocumentSnapshot> docs = new LinkedList<DocumentSnapshot>();
		try {
			watchHistorySnap = Tasks.await(getWatchHistory);
			docs = watchHistorySnap.getDocuments();
		} catch (ExecutionException | InterruptedException e) {
			e.printStackTrace();
		}
		AnimeList history = new AnimeList();
		for(int i = 0; i < docs.size(); ++i)
		{
			DocumentSnapshot doc = docs.get(i);
			String animeId = doc.getId();
			if(history.find(animeId) == null)
				history.add(animeId);
		}
		return history;
	}
}

package unnamed;

import org.json.JSONObject;

/**
 * The social server's URLs, as the master manifest names them. Each URL takes the encoded request
 * JSON appended (see JsonEncoder).
 */
public class ApiUrls {

    public static JSONObject urls = new JSONObject();

    public static void saveUrls(JSONObject data) {
        urls = data;
    }

    public static String url(String key) {
        return urls.optString(key, "");
    }

    /** 0 and 2: open; 1 and 4: under maintenance; 3: blocked and sent back to the main screen. */
    public static int getMaintenanceStatus() {
        return urls.optInt("MAINTENANCE_STATUS", 0);
    }

    public static String masterManifestUrl() { return url("MASTER_MANIFEST_URL"); }
    public static String authUrl() { return url("AUTH_URL"); }
    public static String getRequestUrl() { return url("REQUEST_URL"); }
    public static String profileUrl() { return url("PROFILE_URL"); }
    public static String followUrl() { return url("FOLLOW_URL"); }
    public static String getUserListUrl() { return url("USER_LIST_URL"); }
    public static String blockUrl() { return url("BLOCK_URL"); }
    public static String notificationUrl() { return url("NOTIFICATION_URL"); }
    public static String newsFeedUrl() { return url("NEWS_FEED_URL"); }
    public static String newPostUrl() { return url("NEW_POST_URL"); }
    public static String attachmentUrl() { return url("ATTACHMENT_URL"); }
    public static String deletePostUrl() { return url("DELETE_POST_URL"); }
    public static String getPostActionUrl() { return url("POST_ACTION_URL"); }
    public static String getCommentsUrl() { return url("COMMENTS_URL"); }
    public static String getReportUrl() { return url("REPORT_URL"); }
}

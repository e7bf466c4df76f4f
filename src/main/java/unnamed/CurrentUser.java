package unnamed;

import org.json.JSONObject;

/**
 * A social profile. getInstance holds the signed-in user's, filled by ReadProfileService; other
 * users' profiles are separate objects.
 */
public class CurrentUser {

    public static CurrentUser instance = new CurrentUser();

    public String userName, fullName, thumbUrl, downloadUrl, pictureUpdatedAt;
    public long postCount, followerCount, followingCount;

    public static CurrentUser getInstance() {
        return instance;
    }

    /** Reads a profile as the server sends it (USER_NAME, NAME, THUMB_URL, DOWNLOAD_URL, PICTURE_UPDATED_AT and the counts). */
    public void setProfile(JSONObject profile) {
        userName = profile.optString("USER_NAME", null);
        fullName = profile.optString("NAME", "");
        thumbUrl = profile.optString("THUMB_URL", "");
        downloadUrl = profile.optString("DOWNLOAD_URL", "");
        pictureUpdatedAt = profile.optString("PICTURE_UPDATED_AT", "");
        postCount = profile.optLong("POST_COUNT");
        followerCount = profile.optLong("FOLLOWER_COUNT");
        followingCount = profile.optLong("FOLLOWING_COUNT");
    }

    public String getUserName() { return userName; }
    public String getFullName() { return fullName; }
    public String getThumbnailUrl() { return thumbUrl; }
    public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }
    public String getImageUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public void setPictureUpdatedAt(String pictureUpdatedAt) { this.pictureUpdatedAt = pictureUpdatedAt; }
    public long getPostCount() { return postCount; }
    public long getFollowerCount() { return followerCount; }
    public long getFollowingCount() { return followingCount; }

    /** The session's AUTH_ID. */
    public String getSessionToken() {
        return new PrivacyConsent(AppContext.getContext()).getAuthId();
    }
}

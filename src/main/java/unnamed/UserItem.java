package unnamed;

import org.json.JSONObject;

/** A user of a followers or following list: USER_NAME, NAME, THUMB_URL. */
public class UserItem {
    public final String userName, name, thumbUrl;

    public UserItem(JSONObject json) {
        userName = json.optString("USER_NAME");
        name = json.optString("NAME");
        thumbUrl = json.optString("THUMB_URL");
    }
}

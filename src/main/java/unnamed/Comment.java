package unnamed;

import org.json.JSONObject;

/** A comment as the server sends it: COMMENT_ID, PARENT_ID (the post), USER_NAME, NAME, COMMENTS_TEXT, TIMESTAMP. */
public class Comment {
    public final String id, postId, userName, name, text;
    public final long timestamp;

    public Comment(JSONObject json) {
        id = json.optString("COMMENT_ID");
        postId = json.optString("PARENT_ID");
        userName = json.optString("USER_NAME");
        name = json.optString("NAME");
        text = json.optString("COMMENTS_TEXT");
        timestamp = json.optLong("TIMESTAMP");
    }

    public String getId() { return id; }
    public String getPostId() { return postId; }
}

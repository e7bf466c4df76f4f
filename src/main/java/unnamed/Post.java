package unnamed;

import org.json.JSONObject;

/**
 * A post as the server sends it under POSTS: POST_ID, AUTHOR, CONTENT (where its stored summary
 * lies), MEDIA (absent for a text post), TIMESTAMP (epoch milliseconds) and the counts.
 */
public class Post {
    public final String id;
    public final Author author;
    public final Content content;
    public final Media media;
    public final long timestamp, likeCount, shareCount, downloadCount, commentCount;

    public Post(JSONObject json) {
        id = json.optString("POST_ID");
        author = new Author(json.optJSONObject("AUTHOR") == null ? new JSONObject() : json.optJSONObject("AUTHOR"));
        content = new Content(json.optJSONObject("CONTENT") == null ? new JSONObject() : json.optJSONObject("CONTENT"));
        media = json.optJSONObject("MEDIA") == null ? null : new Media(json.optJSONObject("MEDIA"));
        timestamp = json.optLong("TIMESTAMP");
        likeCount = json.optLong("LIKES");
        shareCount = json.optLong("SHARES");
        downloadCount = json.optLong("DOWNLOADS");
        commentCount = json.optLong("COMMENTS");
    }

    public String getId() { return id; }
    public Author getAuthor() { return author; }
    public Content getContent() { return content; }
    public Media getMedia() { return media; }
    public long getTimestamp() { return timestamp; }
    public long getLikeCount() { return likeCount; }
    public long getShareCount() { return shareCount; }
    public long getDownloadCount() { return downloadCount; }
    public long getCommentCount() { return commentCount; }

    /** USER_NAME (the id), NAME and THUMB_URL (the profile picture). */
    public static class Author {
        public final String id, name, pictureUrl;

        public Author(JSONObject json) {
            id = json.optString("USER_NAME");
            name = json.optString("NAME");
            pictureUrl = json.optString("THUMB_URL", null);
        }

        public String getId() { return id; }
        public String getName() { return name; }
        public String getPictureUrl() { return pictureUrl; }
    }

    /** SOURCE: the URL of the stored, encoded summary; KEY: its version; the text once read. */
    public static class Content {
        public final String source, key;
        public String text;

        public Content(JSONObject json) {
            source = json.optString("SOURCE");
            key = json.optString("KEY");
            text = json.optString("TEXT", null);
        }

        public String getSource() { return source; }
        public String getKey() { return key; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
    }

    /** TYPE (IMAGE or VIDEO), URL, THUMB_URL and NAME of the attached file. */
    public static class Media {
        public final String type, url, thumbnailUrl, name;

        public Media(JSONObject json) {
            type = json.optString("TYPE");
            url = json.optString("URL");
            thumbnailUrl = json.optString("THUMB_URL");
            name = json.optString("NAME");
        }

        public boolean isImage() { return "IMAGE".equalsIgnoreCase(type); }
        public String getUrl() { return url; }
        public String getThumbnailUrl() { return thumbnailUrl; }
        public String getName() { return name; }
    }
}

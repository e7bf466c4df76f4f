/*
 * Wraps one episode's JSON object and reads each field from it on demand.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** One episode of an anime's data file; its location is also its id. */
public class Episode {
    public final JSONObject json;

    public Episode(JSONObject json) throws JSONException {
        this.json = json;
        // Called only for its exception: a JSON without "location" fails construction, so every
        // Episode has an id.
        json.getString("location");
    }

    public String getId() { return getLocation(); }
    public String getLocation() { return json.optString("location"); }
    public String getTitle() { return json.optString("title"); }
    public String getScreenshotUrl() { return json.optString("screenshot"); }
    /**
     * optLong gives 0 when the key is missing or not a number, as do the other counts.
     */
    public long getViews() { return json.optLong("views"); }
    public long getLikes() { return json.optLong("likes"); }
    public long getDislikes() { return json.optLong("dislikes"); }
    public long getDownloads() { return json.optLong("downloads"); }
    public long getReviews() { return json.optLong("reviews"); }
}

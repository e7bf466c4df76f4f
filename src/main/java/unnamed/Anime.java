/*
 * Wraps the parsed JSON and reads most attributes from it on each call, with chained fallbacks for
 * missing names and keys. The constructor requires "id" and parses genres, search terms, related
 * ids and episodes into lists once. Those lists are built at construction, so later edits to json
 * do not change them. Terms supplies the genre filter and the text search.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One anime of the catalogue. A list file gives the short form (no "episodes"); the anime's own
 * data file (data_url) gives the complete record with summary, related ids and episodes.
 */
public class Anime {

    /** Genres or search terms, matched without regard to case; toString joins them with ", ". */
    public static class Terms extends ArrayList<String> {
        /**
         * A null array gives an empty list, and each entry is read as text.
         */
        public Terms(JSONArray array) {
            for (int i = 0; array != null && i < array.length(); i++)
                add(array.optString(i));
        }

        /**
         * A match needs any one wanted genre to equal any term, ignoring case; ["Action"] matches
         * ["action", "Drama"].
         */
        public boolean matchesAny(List<String> wanted) {
            if (wanted.isEmpty()) return true; // no genre chosen: no genre filter
            for (String w : wanted)
                for (String t : this)
                    if (t.equalsIgnoreCase(w)) return true;
            return false;
        }

        /**
         * The terms are lower-cased but the query is not, so callers must pass it in lower case;
         * "Nar" never matches "Naruto".
         */
        public boolean matchesPrefix(String query) {
            for (String t : this)
                if (t.toLowerCase().startsWith(query)) return true;
            return false;
        }

        public boolean matchesAnywhere(String query) {
            for (String t : this)
                if (t.toLowerCase().contains(query)) return true;
            return false;
        }

        @Override
        public String toString() {
            return String.join(", ", this);
        }
    }

    public final JSONObject json;
    public final Terms genres, searchIndex, related;
    public final EpisodeList episodes = new EpisodeList();

    public Anime(JSONObject json) throws JSONException {
        this.json = json;
        // The value is read only so that a missing "id" throws JSONException, which means every
        // Anime has an id.
        json.getString("id");
        genres = new Terms(json.optJSONArray("genres"));
        searchIndex = new Terms(json.optJSONArray("search_index"));
        related = new Terms(json.optJSONArray("related"));
        // An absent array leaves the episode list empty; an entry that is not an object throws.
        JSONArray list = json.optJSONArray("episodes");
        for (int i = 0; list != null && i < list.length(); i++)
            episodes.add(new Episode(list.getJSONObject(i)));
    }

    public String getId() { return json.optString("id"); }
    /**
     * The fallbacks chain: with no "name", getName returns the id, and getTitle with neither title
     * nor name also returns the id.
     */
    public String getName() { return json.optString("name", getId()); }
    public String getTitle() { return json.optString("title", getName()); }
    public String getAnimeKey() { return json.optString("anime_key", getId()); }
    public String getAnimazeKey() { return json.optString("animaze_key", getName()); }
    public String getCoverUrl() { return json.optString("cover"); }
    public String getDataUrl() { return json.optString("data_url"); }
    /**
     * A missing or non-numeric rating gives 0.
     */
    public float getRating() { return (float) json.optDouble("rating", 0); }
    public long getFollowers() { return json.optLong("followers"); }
    public String getLatestEpisode() { return json.optString("latest_episode"); }
    public String getType() { return json.optString("type"); }
    public String getAired() { return json.optString("aired"); }
    public String getStatus() { return json.optString("status"); }
    public String getStudio() { return json.optString("studio"); }
    public String getSummary() { return json.optString("summary"); }
    public Terms getGenres() { return genres; }
    public Terms getSearchIndex() { return searchIndex; }
    public Terms getRelated() { return related; }
    public EpisodeList getEpisodes() { return episodes; }

    /** True for the full record from the anime's data file, which lists the episodes. */
    public boolean isComplete() { return json.has("episodes"); }
}

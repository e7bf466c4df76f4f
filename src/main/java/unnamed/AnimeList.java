package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ordered list of anime ids. The anime themselves are kept once, by id, in AppState's caches:
 * a list file fills animeListCache, and a full record loaded by the detail screen goes to
 * animeDetailCache, which is read first. A list file has the shape {"anime": [anime, ...]}.
 */
public class AnimeList {
    public final ArrayList<String> ids = new ArrayList<>();

    public AnimeList() {
    }

    public AnimeList(JSONObject json) throws JSONException {
        JSONArray list = json.getJSONArray("anime");
        for (int i = 0; i < list.length(); i++) {
            Anime anime = new Anime(list.getJSONObject(i));
            AppState.animeListCache.put(anime.getId(), anime);
            ids.add(anime.getId());
        }
    }

    public int size() {
        return ids.size();
    }

    public Anime get(int position) {
        return get(ids.get(position));
    }

    /** The anime with this id, whether or not it is in this list; null when none is known. */
    public Anime get(String id) {
        Anime anime = AppState.animeDetailCache.get(id);
        return anime != null ? anime : AppState.animeListCache.get(id);
    }

    public void add(String id) {
        ids.add(id);
    }

    /** Adds the id; when unique is true, only if the list does not hold it yet. */
    public void put(String id, boolean unique) {
        if (!unique || !ids.contains(id))
            ids.add(id);
    }

    /** The anime with this id when this list holds it, else null. */
    public Anime find(String id) {
        return ids.contains(id) ? get(id) : null;
    }
}

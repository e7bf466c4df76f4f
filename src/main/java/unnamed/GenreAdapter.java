/*
 * Adds every genre of AppState.animeList to AppState.genreFilters, then shows the filter's keys
 * sorted, one check box each. Boxes show and change AppState.pendingGenreFilters, never
 * genreFilters.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Rows of the search screen's genre filter: one check box per genre of the catalogue, reading and
 * writing AppState.pendingGenreFilters. Genres not yet in the filters are added unchecked.
 */
public class GenreAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<String> genres = new ArrayList<>();

    public GenreAdapter(Context context) {
        this.context = context;
        for (int i = 0; i < AppState.animeList.size(); i++)
            for (String genre : AppState.animeList.get(i).getGenres())
                AppState.genreFilters.putIfAbsent(genre, false);
        // The TreeSet sorts and drops duplicates; the list is fixed here, so genres added to the
        // filters later are not shown.
        genres.addAll(new TreeSet<String>(AppState.genreFilters.keySet()));
    }

    @Override
    public int getCount() {
        return genres.size();
    }

    @Override
    public Object getItem(int position) {
        return genres.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a CheckBox.
        CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(context);
        String genre = genres.get(position);
        // Removing the old listener first keeps setChecked on a recycled box from writing to the
        // genre it showed before.
        box.setOnCheckedChangeListener(null);
        box.setText(genre);
        // A genre missing from the pending filters, or mapped to null, shows unchecked.
        box.setChecked(Boolean.TRUE.equals(AppState.pendingGenreFilters.get(genre)));
        box.setOnCheckedChangeListener((button, checked) -> AppState.pendingGenreFilters.put(genre, checked));
        return box;
    }
}

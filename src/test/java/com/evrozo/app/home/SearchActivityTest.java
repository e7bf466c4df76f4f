/*
 * Checks SearchActivity's filtering. An empty query lists all three anime, and a query matches
 * part of a title or other indexed text. A genre filter narrows the list and reset clears it.
 * expect feeds a query through onQueryTextChange, waits for the expected row count, then compares
 * the titles in order.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.evrozo.app.MyApplication;
import com.iridiumgames.animeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SearchActivityTest {
    private static void expect(SearchActivity search, String query, String... titles) throws Exception {
        search.onQueryTextChange(query);
        // Waiting on both searchQuery and the count keeps a result for an earlier query of the
        // same size from passing.
        Behind.await(() -> search.searchQuery.equals(query) && search.adapter.getItemCount() == titles.length);
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], search.adapter.animeList.get(i).getTitle());
    }

    /**
     * Resets first so filters never stack. A null genre stops after the reset, while a genre is
     * ticked by its index in genreAdapter.genres and then applied.
     */
    private static void applyGenre(SearchActivity search, String genre) {
        search.showGenreFilter();
        search.genreFilterPopup.getContentView().findViewById(R.id.reset_button).performClick();
        if (genre != null) {
            search.showGenreFilter();
            ((CheckBox) search.genreAdapter.getView(search.genreAdapter.genres.indexOf(genre), null, null)).performClick();
            search.genreFilterPopup.getContentView().findViewById(R.id.apply_filter).performClick();
        }
    }

    @Test
    public void findsByTitleIndexAndGenreAndOpensAResult() throws Exception {
        Behind.signedInWithLists();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Behind.await(() -> search.adapter != null);
        expect(search, "", "Sky Garden", "Iron Tide", "Lantern Road");
        expect(search, "road", "Lantern Road");
        // harbour is in no title yet finds Iron Tide, so the search looks beyond titles.
        expect(search, "harbour", "Iron Tide");
        // A query with no match expects zero rows.
        expect(search, "nothing like this");

        applyGenre(search, "Fantasy");
        // With Fantasy applied the empty query drops Iron Tide, and later queries search only
        // within the filter.
        expect(search, "", "Sky Garden", "Lantern Road");
        expect(search, "gar", "Sky Garden");
        applyGenre(search, null);
        expect(search, "", "Sky Garden", "Iron Tide", "Lantern Road");
        expect(search, "garden", "Sky Garden");

        applyGenre(search, "Mecha");
        expect(search, "", "Iron Tide");
        RecyclerView list = search.recyclerView;
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        assertEquals("iron-tide", shadowOf(search).getNextStartedActivity().getStringExtra("ANIME_DETAIL"));
    }
}

/*
 * Opens AnimeDetailActivity for two ids and checks their tabs, the title, and the favourite and
 * rating actions. Results are read back from the JSON the server serves for the anime. The open
 * helper and every server comparison are polled with Behind.await, since the adapter and the
 * server's values change after the setup or the click returns.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RatingBar;

import com.evrozo.app.MyApplication;
import com.iridiumgames.animeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppDatabaseHelper;
import unnamed.ServerApi;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AnimeDetailActivityTest {
    /**
     * Starts the detail screen with the id in the ANIME_DETAIL extra and returns once its
     * ViewPager has an adapter, so callers can read the tabs at once.
     */
    static AnimeDetailActivity open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimeDetailActivity.class).putExtra("ANIME_DETAIL", id);
        AnimeDetailActivity detail = Robolectric.buildActivity(AnimeDetailActivity.class, intent).setup().get();
        Behind.await(() -> detail.viewPager.getAdapter() != null);
        return detail;
    }

    /**
     * Reads one numeric field of the served anime JSON; optDouble gives NaN when the field is
     * missing, and NaN fails every comparison the test makes.
     */
    static double served(String id, String field) {
        return ServerApi.fetchJson("https://cdn.video-portal.example/data/anime/" + id + ".json").optDouble(field);
    }

    @Test
    public void showsTheTabsOfTwoAnimeAndSendsFavouritesAndRatings() throws Exception {
        Behind.signedInWithLists();
        HomeActivity.SectionsAdapter tabs = (HomeActivity.SectionsAdapter) open("iron-tide").viewPager.getAdapter();
        // The tab count follows the anime opened: iron-tide gets 3 tabs and lantern-road gets 4,
        // with Related at index 3.
        assertEquals(3, tabs.getCount());
        assertEquals("About", tabs.getPageTitle(2));
        AnimeDetailActivity lantern = open("lantern-road");
        tabs = (HomeActivity.SectionsAdapter) lantern.viewPager.getAdapter();
        assertEquals(4, tabs.getCount());
        assertEquals("Episodes", tabs.getPageTitle(0));
        assertEquals("Related", tabs.getPageTitle(3));
        assertEquals("Lantern Road", lantern.titleText.getText().toString());

        // The follower count is read before the click, so adding a favourite must give followers +
        // 1 and removing it must return to the first value, for example 41 to 42 and back to 41.
        double followers = served("lantern-road", "followers");
        shadowOf(lantern).clickMenuItem(R.id.action_add_to_favs);
        assertTrue(AppDatabaseHelper.getInstance().isFavorite("lantern-road"));
        Behind.await(() -> served("lantern-road", "followers") == followers + 1);
        shadowOf(lantern).clickMenuItem(R.id.action_remove_from_favs);
        assertFalse(AppDatabaseHelper.getInstance().isFavorite("lantern-road"));
        Behind.await(() -> served("lantern-road", "followers") == followers);

        // A rating of 1 is submitted and the served rating must drop below its earlier value,
        // which needs that earlier value to be above 1.
        double rating = served("lantern-road", "rating");
        shadowOf(lantern).clickMenuItem(R.id.action_rate_anime);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_dialog)).setRating(1);
        dialog.findViewById(R.id.rank_dialog_button).performClick();
        Behind.await(() -> served("lantern-road", "rating") < rating);
    }
}

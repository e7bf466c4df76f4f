/*
 * Checks the home screen after Behind has signed in and loaded the lists. The pager holds four
 * tabs, and the first tab's list opens an anime's detail screen. Each menu item starts its own
 * screen, and the membership item shows an overlay. The second test shows that an empty
 * recent-updates list makes the activity finish before it builds its views.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrozo.app.MyApplication;
import com.iridiumgames.animeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AnimeList;
import unnamed.AnimeListFragment;
import unnamed.AppState;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class HomeActivityTest {
    @Test
    public void tabsListTheAnimeAndEveryMenuItemOpensItsScreen() throws Exception {
        Behind.signedInWithLists();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        // The adapter may be attached after setup returns, so the test polls for it.
        Behind.await(() -> pager.getAdapter() != null);
        HomeActivity.SectionsAdapter tabs = (HomeActivity.SectionsAdapter) pager.getAdapter();
        assertEquals(4, tabs.getCount());
        assertEquals("Trending", tabs.getPageTitle(1));
        assertEquals("Recent Activity", tabs.getPageTitle(3));

        // Tab 0's fragment list must hold two rows, with Iron Tide at position 0.
        RecyclerView recent = ((AnimeListFragment) tabs.getItem(0)).recyclerView;
        assertEquals(2, recent.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = recent.getAdapter().createViewHolder(recent, 0);
        recent.getAdapter().bindViewHolder(row, 0);
        assertEquals("Iron Tide", ((TextView) row.itemView.findViewById(R.id.anime_title)).getText().toString());
        row.itemView.performClick();
        // The row click passes the anime's id, not its title, under ANIME_DETAIL.
        assertEquals("iron-tide", shadowOf(home).getNextStartedActivity().getStringExtra("ANIME_DETAIL"));

        // items and screens are parallel arrays: the menu id at index i must start the class at
        // the same index. Each getNextStartedActivity pops its start, so each check sees only its
        // own.
        int[] items = {R.id.action_search, R.id.menu_hotlist, R.id.menu_settings, R.id.action_go_to_wall};
        Class<?>[] screens = {SearchActivity.class, NotificationActivity.class, SettingsActivity.class, com.evrozo.app.axbits.MainActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The membership item adds a fragment tagged overlay_dialog. Then a click on each
        // ImageButton child of the toolbar must leave AccountsActivity as the next started screen.
        shadowOf(home).clickMenuItem(R.id.menu_membership);
        Behind.await(() -> home.getSupportFragmentManager().findFragmentByTag("overlay_dialog") != null);
        for (int i = 0; i < home.toolbar.getChildCount(); i++) {
            if (home.toolbar.getChildAt(i) instanceof ImageButton) home.toolbar.getChildAt(i).performClick();
        }
        assertEquals(AccountsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoRecentUpdatesTheScreenFinishesWithoutSettingUp() throws Exception {
        Behind.signedInWithLists();
        // Replacing recentUpdates with an empty list after sign-in makes HomeActivity finish. Its
        // pager is never inflated, so the lookup gives null.
        AppState.recentUpdates = new AnimeList();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertNull(home.findViewById(R.id.viewpager));
    }
}

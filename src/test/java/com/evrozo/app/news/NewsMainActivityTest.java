/*
 * Runs NewsMainActivity and starts by hand each service it asks for, since Robolectric only
 * records started services. After each service, the loading fragment's bar must read 15 more.
 * After the last one the bar hides, and the home page fragment lists 14 items, the first of which
 * opens its link through a view intent.
 */
package com.evrozo.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrozo.app.news.fragments.LoadingFragment;
import com.iridiumgames.animeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.NewsReaderState;
import unnamed.HomePageFragment;

/** The loading page fills as the seven feeds report, then the home page lists their items (needs the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class NewsMainActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void loadingBarRisesThenTheListShowsEverySite() throws Exception {
        // NewsReaderState is static, so items and progress are reset before the activity reads
        // them.
        NewsReaderState.newsItems.clear();
        NewsReaderState.progress = 0;
        NewsMainActivity activity = Robolectric.buildActivity(NewsMainActivity.class).setup().get();
        int services = 0;
        for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null; services++) {
            String name = intent.getComponent().getClassName();
            // startCommand runs the service, and the loop below waits for its work to show in the
            // shared state.
            Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().startCommand(0, 1);
            // Each service adds 15, capped at 100: after the sixth, progress reads 90, and after
            // the seventh 100 rather than 105. The loop also waits until the service is no longer
            // running.
            while (NewsReaderState.progress < Math.min(100, (services + 1) * 15) || NewsReaderState.isServiceRunning(name)) {
                Thread.sleep(10);
            }
            ShadowLooper.idleMainLooper();
            // Only the first six readings are checked, because after the seventh the bar is
            // hidden.
            if (services < 6) {
                assertEquals((services + 1) * 15, LoadingFragment.instance.progressBar.getProgress());
            }
        }
        assertEquals(7, services);
        assertEquals(View.GONE, LoadingFragment.instance.progressBar.getVisibility());
        assertTrue(activity.currentFragment instanceof HomePageFragment);
        ListView list = ((HomePageFragment) activity.currentFragment).listView;
        // Seven services at two items each give 14 rows.
        assertEquals(14, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Winter simulcast list revealed", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.crunchyroll.com/anime-news/2024/05/01/winter-simulcast-list", opened.getDataString());
    }
}

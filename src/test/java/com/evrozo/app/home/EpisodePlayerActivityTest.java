/*
 * Drives the episode player through its main paths. play opens an anime's detail screen, clicks an
 * episode row and builds EpisodePlayerActivity from the intent that click started. It then waits
 * until qualities are ready and a file is playing. playing reads the last path segment of the
 * static player's current URI, which the tests compare with file names. The tests cover quality
 * and episode switches, saved and resumed progress, autoplay after a server switch, falling back
 * to the first label, and the error dialog.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrozo.app.MyApplication;
import com.iridiumgames.animeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;

import unnamed.AppDatabaseHelper;
import unnamed.EpisodeListFragment;
import unnamed.PreferenceStore;
import unnamed.QualitySource;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class EpisodePlayerActivityTest {
    /** Opens the player from the detail screen's episode row, then binds the player's header row. */
    static ActivityController<EpisodePlayerActivity> play(String id, int row) throws Exception {
        AnimeDetailActivity detail = AnimeDetailActivityTest.open(id);
        // The detail pager's first page is the episode list fragment. A view-type-0 holder is
        // created and bound to row so that its itemView can be clicked directly.
        RecyclerView list = (RecyclerView) ((EpisodeListFragment) ((HomeActivity.SectionsAdapter) detail.viewPager.getAdapter()).getItem(0)).getView();
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, row);
        holder.itemView.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // Clearing this static before the build means only the new player's first quality is seen.
        EpisodePlayerActivity.qualityHandler = null; // a former test's player must not take this one's first quality
        ActivityController<EpisodePlayerActivity> controller = Robolectric.buildActivity(EpisodePlayerActivity.class, intent).setup();
        RecyclerView episodes = controller.get().episodeList;
        holder = episodes.getAdapter().createViewHolder(episodes, 0);
        episodes.getAdapter().bindViewHolder(holder, 0);
        // Both conditions must hold, qualities ready and a current URI. If either never comes, the
        // test fails at await's limit.
        Behind.await(() -> controller.get().qualitiesReady && playing() != null);
        return controller;
    }

    /**
     * Returns null while there is no player or no URI, so a wait on playing() keeps polling
     * instead of throwing.
     */
    static String playing() {
        return EpisodePlayerActivity.player == null || EpisodePlayerActivity.player.getCurrentUri() == null ? null
                : EpisodePlayerActivity.player.getCurrentUri().getLastPathSegment();
    }

    /** Picks a label in the quality (or download) popup the player shows. */
    static void pick(android.widget.PopupWindow popup, int position) {
        // A null convertView makes the adapter build a fresh row for position. In these tests 0
        // and 1 are the first two labels offered.
        ListView options = popup.getContentView().findViewById(R.id.quality_list);
        options.getAdapter().getView(position, null, options).performClick();
    }

    @Test
    public void playsTheChosenQualityThenAnotherAndTheNextEpisodeAndResumesSavedProgress() throws Exception {
        Behind.signedInWithLists();
        ActivityController<EpisodePlayerActivity> controller = play("iron-tide", 0);
        EpisodePlayerActivity player = controller.get();
        // The first play of episode 1 uses its 360p file.
        assertEquals("iron-tide-1-360p.mp4", playing());

        player.showSelectedQualityPopup(player.quality);
        // Row 1 of the quality popup switches the same episode to 720p.
        pick(player.qualityPopup, 1);
        Behind.await(() -> "iron-tide-1-720p.mp4".equals(playing()));

        // The next button moves to episode 2 and keeps the 720p just chosen.
        player.findViewById(R.id.next_button).performClick();
        Behind.await(() -> "iron-tide-2-720p.mp4".equals(playing()));
        // 40 seconds of virtual time advance playback. After the pause, the database holds 40
        // watched seconds for iron-tide-2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        controller.pause();
        assertEquals(40, AppDatabaseHelper.getInstance().getWatchedSeconds(player, "iron-tide", "iron-tide-2"));
        // The latest episode for the anime must be the one just left.
        assertEquals("iron-tide-2", CompletableFuture.supplyAsync(() -> AppDatabaseHelper.getInstance().getLatestEpisodeId("iron-tide")).get());

        // A new player opened at row 0 of the same anime resumes iron-tide-2 instead. It plays at
        // 360p, from position 40000 ms, which is the 40 saved seconds.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), EpisodePlayerActivity.class)
                .putExtra("EXTRA_LOCATION", "iron-tide").putExtra("EXTRA_NUMBER", 0);
        Robolectric.buildActivity(EpisodePlayerActivity.class, again).setup();
        Behind.await(() -> "iron-tide-2-360p.mp4".equals(playing()) && EpisodePlayerActivity.player.getCurrentPosition() == 40000);
    }

    /** After another server is picked the new player is listened to: with autoplay on, the episode's end starts the next. */
    @Test
    public void autoplayGoesOnAfterAServerSwitch() throws Exception {
        Behind.signedInWithLists();
        // AUTOPLAY is stored before the player is built.
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "AUTOPLAY", true);
        EpisodePlayerActivity player = play("iron-tide", 0).get();
        RecyclerView episodes = player.episodeList;
        RecyclerView.ViewHolder header = episodes.getAdapter().createViewHolder(episodes, 0);
        episodes.getAdapter().bindViewHolder(header, 0);
        header.itemView.findViewById(R.id.select_server).performClick();
        // Position 1 of the server dialog is the second server. Then 25 minutes of virtual time
        // run past episode 1, and iron-tide-2 must start at 360p.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Behind.await(() -> player.qualitiesReady && playing() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
        Behind.await(() -> "iron-tide-2-360p.mp4".equals(playing()));
    }

    /** The preferred quality is not offered and the server's labels have capitals: the first label plays. */
    @Test
    public void theFirstLabelPlaysWhenThePreferredOneIsNotOffered() throws Exception {
        Behind.signedInWithLists();
        EpisodePlayerActivity player = play("iron-tide", 0).get();
        // The map now holds only the HD entry, so the preferred 1080p has no match and that
        // entry's 720p file is expected.
        player.qualities.clear();
        player.qualities.put("HD", new QualitySource() {
            public String getFileUrl() { return "https://stream1.video-portal.example/video/iron-tide-1-720p.mp4"; }
            public String getLabel() { return "HD"; }
        });
        player.selectQuality("1080p", true);
        Behind.await(() -> "iron-tide-1-720p.mp4".equals(playing()));
    }

    /** Tapping the next episode's row in the list keeps the position reached in the episode left. */
    @Test
    public void aListRowKeepsTheProgressOfTheEpisodeLeft() throws Exception {
        Behind.signedInWithLists();
        EpisodePlayerActivity player = play("iron-tide", 0).get();
        // After 30 virtual seconds, row 1 (episode 2) is bound and clicked. The 30 seconds must be
        // stored under iron-tide-1, the episode left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        RecyclerView episodes = player.episodeList;
        RecyclerView.ViewHolder row = episodes.getAdapter().createViewHolder(episodes, 0);
        episodes.getAdapter().bindViewHolder(row, 1);
        row.itemView.performClick();
        Behind.await(() -> "iron-tide-2-360p.mp4".equals(playing()));
        assertEquals(30, AppDatabaseHelper.getInstance().getWatchedSeconds(player, "iron-tide", "iron-tide-1"));
    }

    @Test
    public void anEpisodeWhoseFileTheServerLacksShowsTheErrorDialog() throws Exception {
        Behind.signedInWithLists();
        // Row 2 of lantern-road is episode 3. Its 360p name is current even though the file is
        // missing, and the dialog follows.
        play("lantern-road", 2);
        assertEquals("lantern-road-3-360p.mp4", playing());
        Behind.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Something Went Wrong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The error report to the server waits on the main looper: let it finish before the next test.
        Behind.await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }
}

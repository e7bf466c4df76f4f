/*
 * Shows the detail screen for one anime whose key arrives in the "ANIME_DETAIL" intent extra.
 * onCreate first starts an interstitial ad load, then looks the anime up through AnimeList and
 * wires the views. If an entry was found, populateViews fills the header and calls
 * loadDetailsAndResume. That task records the view, fetches full data when the entry is
 * incomplete, finds the last watched episode and prepares a "continue watching" dialog on a
 * background thread. Its onPostExecute caches the result, reveals the tabs, builds the pages and
 * may show the dialog. A static DownloadReceiver moves the progress bar forward, and the menu
 * toggles favourites and allows one rating per key for this process.
 */
package com.evrozo.app.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.iridiumgames.animeapp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AboutFragment;
import unnamed.Anime;
import unnamed.AnimeList;
import unnamed.AppDatabaseHelper;
import unnamed.AppState;
import unnamed.CoverTransform;
import unnamed.EpisodeListFragment;
import unnamed.AdBlockCheck;
import unnamed.PreferenceStore;
import unnamed.AdPolicy;
import unnamed.AdRequests;
import unnamed.RelatedFragment;
import unnamed.ServerActivityReporter;
import unnamed.ServerApi;
import unnamed.ServerConfig;
import unnamed.SummaryFragment;

public class AnimeDetailActivity extends AppCompatActivity {
    /**
     * Same object as this, assigned in onCreate; the anonymous classes and background tasks use it
     * as their Context.
     */
    public AnimeDetailActivity self;
    public Toolbar toolbar;
    public TabLayout tabLayout;
    public InterstitialAdLoadCallback adLoadCallback;
    public ViewPager viewPager;
    /**
     * Starts as the AnimeList lookup result and is replaced in onPostExecute by the fully loaded
     * entry.
     */
    public Anime detail;
    public TextView titleText;
    public ImageView coverImage;
    public TextView genreText;
    public TextView ratingText;
    public ProgressBar progressBar;
    public View loadingContainer;
    /**
     * Key taken from the intent extra; favourites, ratings, the resume lookup and the player
     * intent all use it.
     */
    public String animeKey;
    /**
     * Title of the resume episode, used in the "continue watching" dialog text.
     */
    public String episodeTitle;
    /**
     * Id of the last watched episode from the database, written by the background task and handed
     * to the episode list page.
     */
    public String resumeLocation;
    public static long timestamp;
    /**
     * Replaced on every initViews, so it points to the latest detail screen, and cleared when a
     * detail screen is destroyed.
     */
    public static ResultReceiver downloadReceiver;
    /**
     * Static, so it stays true for later detail screens once any interstitial has loaded.
     */
    public static boolean adLoaded;
    public String adTag = "AnimeDetailAd";
    public AnimeDetailActivity() {
        resumeLocation = null;
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        titleText = findViewById(R.id.anime_title_full_text);
        coverImage = findViewById(R.id.anime_cover_url);
        genreText = findViewById(R.id.genre_text);
        ratingText = findViewById(R.id.rating);
        loadingContainer = findViewById(R.id.loading_container);
        progressBar= findViewById(R.id.progress_bar);
        // Handler() binds to the calling thread's looper, which is the main thread here, so
        // onReceiveResult runs where the progress bar can be touched.
        downloadReceiver = new DownloadReceiver(new Handler());
    }

    private void setupPages(ViewPager viewPager) {
        // The order of addFragment calls sets the tab order: Episodes, Summary, About, then
        // Related.
        HomeActivity.SectionsAdapter pageAdapter = new HomeActivity.SectionsAdapter(getSupportFragmentManager());
        // The Episodes tab exists only when episodes are enabled app-wide, and it receives the
        // resume id found by the background task.
        if(AppState.episodesEnabled) pageAdapter.addFragment(new EpisodeListFragment(self, animeKey, detail.getName(),
                detail.getTitle(), detail.getEpisodes(), resumeLocation), "Episodes");
        pageAdapter.addFragment(new SummaryFragment(detail.getSummary()), "Summary");
        pageAdapter.addFragment(new AboutFragment(detail.getType().toString(), detail.getGenres().toString(), detail.getAired(), detail.getStatus(), detail.getStudio()), "About");
        AnimeList related = buildRelated();
        // The Related tab is added only when the anime lists at least one related entry.
        if(related.size() > 0)
            pageAdapter.addFragment(new RelatedFragment(related), "Related");
        viewPager.setAdapter(pageAdapter);
    }

    /**
     * Non-static inner class, so every result it receives updates this activity's own progress
     * bar.
     */
    public class DownloadReceiver extends ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // result code carrying download progress
            if(resultCode == 678) {
                int progress = resultData.getInt("progress");
                // Negative progress values are dropped.
                if(progress >= 0) {
                    updateProgress(progress);
                }
            }
        }
    }
    /**
     * Runs the detail fetch and resume lookup off the main thread, then builds the tabbed pages on
     * the main thread. It must run after initViews, because onPostExecute uses the views that
     * initViews found.
     */
    public final void loadDetailsAndResume() {
        new AsyncTask<Void, Void, Void>() {
            Anime loadedDetail = null;
            int resumeIndex = -1;
            AlertDialog.Builder dialogBuilder;
            AlertDialog dialog = null;
            protected Void doInBackground(Void... voids) {

                // The view is reported before any fetch, so it is recorded even if loading fails.
                ServerActivityReporter.recordAnimeView(self, detail.getId(), detail.getName());
                // An entry that is already complete is used as is, with no network request.
                if(detail.isComplete()) {
                    loadedDetail = detail;
                } else {
                    String url = detail.getDataUrl();
                    // A relative data path gets the anime data base URL in front of it; a value
                    // starting with "http" (this includes "https") is used unchanged.
                    if (!url.startsWith("http")) {
                        url = ServerConfig.getInstance().getAnimeDataBaseUrl() + detail.getDataUrl();
                    } else
                        url = detail.getDataUrl();
                    try {
                        JSONObject response = ServerApi.fetchJson(url);
                        // On a JSON failure, loadedDetail stays null. onPostExecute then
                        // leaves the loading view up and builds no tabs.
                        loadedDetail = new Anime(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // If the fetch failed, loadedDetail is null and the loop below throws; the
                    // catch at the end absorbs that, so no resume dialog is prepared.
                    resumeLocation = AppDatabaseHelper.getInstance().getLatestEpisodeId(animeKey);
                    if (resumeLocation != null) {
                        for(int i=0;i<loadedDetail.getEpisodes().size();i++) {
                            if(loadedDetail.getEpisodes().get(i).getId().equalsIgnoreCase(resumeLocation)) {
                                // The index is counted from the end of the list. With 10 episodes
                                // and a match at i = 2, resumeIndex = 10 - 2 - 1 = 7, and the
                                // player receives that value as EXTRA_NUMBER.
                                resumeIndex = loadedDetail.getEpisodes().size() - i - 1;
                                episodeTitle = loadedDetail.getEpisodes().get(i).getTitle();
                                // The dialog is only prepared here; it is created and shown in
                                // onPostExecute on the main thread. When appMode is 1 the loop
                                // keeps going, and a later matching id overwrites resumeIndex.
                                if(AppState.episodesEnabled && AppState.appMode != 1) {
                                    dialogBuilder = new AlertDialog.Builder(self, AlertDialog.THEME_HOLO_DARK);
                                    // Html.fromHtml decodes markup in the title, and the string
                                    // concatenation turns the result back into plain text.
                                    dialogBuilder.setMessage("Continue Watching " + Html.fromHtml(episodeTitle) + "?");
                                    dialogBuilder.setCancelable(true);
                                    dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        // "Yes" opens the player with the anime key and the
                                        // reversed episode index.
                                        public void onClick(DialogInterface dialog, int id) {
                                            Context context = self;
                                            Intent intent = new Intent(context, EpisodePlayerActivity.class);
                                            Bundle extras = new Bundle();
                                            extras.putString("EXTRA_LOCATION", animeKey);
                                            extras.putInt("EXTRA_NUMBER", resumeIndex);
                                            intent.putExtras(extras);
                                            context.startActivity(intent);
                                            dialog.cancel();
                                        }
                                    });
                                    dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                                    // Stops at the first matching episode once the dialog has been
                                    // prepared.
                                    return null;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                // When loading failed, nothing is cached and the loading view stays on screen.
                if(loadedDetail != null) {
                    // The same object is stored under its id in all three caches, so later screens
                    // can find it without a fetch.
                    AppState.animeDetailCache.put(loadedDetail.getId(), loadedDetail);
                    AppState.animeListCache.put(loadedDetail.getId(), loadedDetail);
                    AppState.animeSearchCache.put(loadedDetail.getId(), loadedDetail);
                    detail = loadedDetail;
                    loadingContainer.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    if (viewPager != null) {
                        setupPages(viewPager);
                    }
                    tabLayout.setupWithViewPager(viewPager);
                    // The dialog appears only when episodes are enabled, the
                    // CONTINUE_POP_UP_ENABLED preference is on, a resume episode was matched and a
                    // builder was prepared.
                    if(AppState.episodesEnabled && PreferenceStore.getBoolean(self, "CONTINUE_POP_UP_ENABLED") && resumeIndex >= 0 && dialogBuilder != null) {
                        // Keeps the dialog from being shown on an activity that is already
                        // closing.
                        if (!self.isFinishing()) {
                            dialog = dialogBuilder.create();
                            if (dialog != null) if(!dialog.isShowing()) dialog.show();
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Copies the related entries into a new AnimeList. An empty result makes setupPages leave out
     * the Related tab.
     */
    public final AnimeList buildRelated() {
        AnimeList animeList = new AnimeList();
        for(int i=0; i<detail.getRelated().size(); i++) {
            animeList.add(detail.getRelated().get(i));
        }
        return animeList;
    }
    /**
     * Fills the header from the entry already at hand, so it appears before the full fetch
     * finishes. The rating is shown only when it is above zero.
     */
    public void populateViews() {
        getSupportActionBar().setTitle(Html.fromHtml(detail.getTitle()));
        titleText.setText(Html.fromHtml(detail.getTitle()));
        genreText.setText(detail.getGenres().toString());
        if(detail.getRating()>0)
            ratingText.setText(String.valueOf(detail.getRating()));
        String coverUrl = detail.getCoverUrl();
        // A relative cover path gets the thumbnail base URL in front of it; a null path skips the
        // image load and leaves the image view as it is.
        if(coverUrl != null && !coverUrl.startsWith("http")) {
            coverUrl = ServerConfig.getInstance().getAnimeThumbnailBaseUrl() + coverUrl;
        }
        if (coverUrl != null) {
            Picasso.with(self).load(coverUrl).transform(new CoverTransform(self)).placeholder(R.drawable.loading).error(R.drawable.launcher).into(coverImage, new Callback() {
                public void onSuccess() {
                }
                public void onError() {
                }
            });
        }
        // Runs last, after the header views are filled.
        loadDetailsAndResume();
    }
    /**
     * Progress only moves forward: with the bar at 40, a report of 30 is ignored and a report of
     * 55 is applied.
     */
    public void updateProgress(int progress) {
        if(progressBar.getProgress()<progress)
            progressBar.setProgress(progress);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_details);
        self = this;
        // When the interstitial loads, the ad flags are set and the ad is shown, and marked shown
        // in AdPolicy, only if AdBlockCheck does not report a block. A failed load is recorded in
        // AdPolicy.
        adLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                AppState.interstitialLoaded = true;
                adLoaded = true;
                if(!AdBlockCheck.getInstance().isBlocked()) {
                    interstitialAd.show(self);
                    AdPolicy.markAdShown();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                AdPolicy.setLoadFailed(true);
            }
        };
        // The ad load starts before the extras are read and does not depend on them.
        InterstitialAd.load(self, getString(R.string.am_anime_detail_popup), AdRequests.newRequest(), adLoadCallback);

        // Without extras, detail stays null and populateViews is skipped, so the screen keeps its
        // loading view.
        if (getIntent().getExtras() != null) {
            animeKey = getIntent().getExtras().getString("ANIME_DETAIL");
            AnimeList animeList = new AnimeList();
            // The key is added to a fresh AnimeList and then looked up by the same key to get the
            // entry.
            animeList.add(animeKey);
            detail = animeList.get(animeKey);
        }
        initViews();
        if(detail != null)
            populateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anime_detail_menu, menu);
        // Exactly one of the add and remove items is visible, chosen from the database.
        // invalidateOptionsMenu re-runs this method after each change.
        if(AppDatabaseHelper.getInstance().isFavorite(animeKey)) {
            menu.findItem(R.id.action_add_to_favs).setVisible(false);
            menu.findItem(R.id.action_remove_from_favs).setVisible(true);
        } else {
            menu.findItem(R.id.action_add_to_favs).setVisible(true);
            menu.findItem(R.id.action_remove_from_favs).setVisible(false);
        }
        // The rate item is shown only while the key is absent from AppState.ratedAnime, which
        // keeps ratings in memory for this process only.
        if(!AppState.ratedAnime.containsKey(animeKey)){
            menu.findItem(R.id.action_rate_anime).setVisible(true);
        } else {
            menu.findItem(R.id.action_rate_anime).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_add_to_favs:
                AppDatabaseHelper.getInstance().addFavorite(animeKey, detail.getName(), true);
                invalidateOptionsMenu();
                return true;
            case R.id.action_remove_from_favs:
                AppDatabaseHelper.getInstance().removeFavorite(animeKey, detail.getName(), true);
                invalidateOptionsMenu();
                return true;
            case R.id.action_rate_anime:
                // The bar starts at the current rating and moves in whole steps. The (int) cast
                // sends a value such as 4.0 as 4. Submitting marks the key as rated and refreshes
                // the menu, which hides the rate item.
                if(!AppState.ratedAnime.containsKey(animeKey)) {
                    final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
                    dialog.setContentView(R.layout.rank_dialog);
                    dialog.setCancelable(true);
                    final RatingBar ratingBar = dialog.findViewById(R.id.rating_dialog);
                    ratingBar.setRating(detail.getRating());
                    ratingBar.setStepSize(1.0f);
                    TextView textView = dialog.findViewById(R.id.rank_dialog_text1);
                    textView.setText(detail.getTitle());
                    Button button = dialog.findViewById(R.id.rank_dialog_button);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppState.ratedAnime.put(animeKey, true);
                            ServerActivityReporter.addRating(self, animeKey, detail.getName(), (int) ratingBar.getRating());
                            Toast.makeText(AnimeDetailActivity.this, "Thanks for your rating", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            AnimeDetailActivity.this.invalidateOptionsMenu();
                        }
                    });
                    dialog.show();
                } else Toast.makeText(this, "Already Rated", Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad listeners show ads on AppState.currentActivity, so that reference must point to
        // this screen while it is in front.
        AppState.currentActivity = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the receiver, and through it this activity, is not held
        // after destruction.
        downloadReceiver = null;
    }

}

/*
 * Lets the user search the shared anime catalogue held in AppState by title text and narrow it by
 * genre. The text search is an adapter Filter that ranks prefix hits ahead of substring hits. The
 * genre popup builds a narrowed list on a background thread, then reruns the current text filter
 * over it. searchQuery keeps the last query so a genre change can reapply it. Most wiring happens
 * in onCreateOptionsMenu, not onCreate: the RecyclerView, its adapter and the popup exist only
 * after the menu holding the SearchView is created.
 */
package com.evrozo.app.home;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iridiumgames.animeapp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.Anime;
import unnamed.AnimeList;
import unnamed.AppState;
import unnamed.CoverTransform;
import unnamed.GenreAdapter;
import unnamed.PreferenceStore;
import unnamed.ServerConfig;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener{


    public RecyclerView recyclerView;
    public Toolbar toolbar;
    /**
     * The list the text filter searches: the whole AppState catalogue at first, replaced by a
     * genre-narrowed list each time a genre filter is applied.
     */
    public AnimeList animeList;
    public SearchResultAdapter adapter;
    public PopupWindow genreFilterPopup;
    public GenreAdapter genreAdapter;
    public AlertDialog processingDialog;

    /**
     * Last lower-cased query seen by the filter; it starts empty, so applying genres before any
     * typing reruns the empty, show-all filter.
     */
    public String searchQuery = "";
    public Context context;

    private void initToolbar(){
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.search));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    private void initGenreFilter(){
        initRecyclerView(recyclerView);
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the popup supplies its own window rather than
        // attaching to the activity's views.
        View rootView = layoutInflater.inflate(R.layout.pop_up_genre_filter, null);
        ListView genreList = rootView.findViewById(R.id.genre_list);
        genreAdapter = new GenreAdapter(this);
        genreList.setAdapter(genreAdapter);

        // Sizes the popup to the window's visible display frame so it covers the usable screen;
        // the final true makes it focusable so it receives input.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        genreFilterPopup = new PopupWindow(rootView,
                rect.width(),
                rect.height(), true );


        View applyFilter = rootView.findViewById(R.id.apply_filter);
        applyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The processing dialog is built lazily once and cannot be cancelled, so the user
                // waits until onPostExecute dismisses it.
                if(processingDialog==null){
                    processingDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                            .setTitle("Processing...")
                            .setMessage("Please wait...")
                            .setCancelable(false)
                            .create();
                }
                if(!processingDialog.isShowing()){
                    processingDialog.show();
                }
                genreFilterPopup.dismiss();
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Void... voids) {
                        // Commits the pending choices as the applied filters, then collects the
                        // names of the genres switched on.
                        AppState.genreFilters = AppState.pendingGenreFilters;
                        ArrayList<String> genres = new ArrayList<>();

                        for (String s : AppState.genreFilters.keySet()){
                            if( AppState.genreFilters.get(s) ){
                                genres.add(s);
                            }
                        }

                        // Builds a fresh list by id instead of editing the shared catalogue, so
                        // AppState.animeList itself is never narrowed; an entry is kept when its
                        // genres report matchesAny for the chosen names.
                        animeList = new AnimeList();
                        for(int i=0; i<AppState.animeList.size(); i++){
                            Anime anime = AppState.animeList.get(i);
                            if(anime.getGenres().matchesAny(genres)){
                                animeList.add(anime.getId());
                            }
                        }

                        return null;
                    }

                    @Override
                    public void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // Runs on the UI thread once the new list is in place. Rerunning the
                        // filter with the saved query is what puts the narrowed list in the
                        // adapter, because the filter reads SearchActivity.this.animeList, not the
                        // adapter's own list.
                        adapter.getFilter().filter(searchQuery);
                        processingDialog.dismiss();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });


        rootView.findViewById(R.id.reset_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset unchecks every genre in the pending map and then reuses the apply button's
                // handler, so it also shows the processing dialog, closes the popup and rebuilds
                // the list.
                for( String s : AppState.pendingGenreFilters.keySet()){
                    AppState.pendingGenreFilters.put(s, false);
                }
                applyFilter.callOnClick();
            }
        });
    }

    private void initRecyclerView(RecyclerView recyclerView) {
        // The layout manager goes on the parameter and the adapter on the field;
        // onCreateOptionsMenu passes the field itself, so both refer to the same view.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Starts the adapter on the activity's current list, which at this point is the full
        // catalogue set in onCreate.
        adapter = new SearchResultAdapter(context, animeList);
        this.recyclerView.setAdapter(adapter);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; results already
        // update as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each text change starts a filter pass; Filter runs performFiltering off the UI thread
        // and delivers the outcome through publishResults.
        adapter.getFilter().filter(newText);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_activity);
        context = this;
        initToolbar();
        // Only stores the catalogue reference; the list and its adapter are set up later, from
        // onCreateOptionsMenu.
        animeList = AppState.animeList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search_main_menu, menu);
        menu.findItem(R.id.action_filter);

        getApplicationContext();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        recyclerView = findViewById(R.id.recyclerview);
        // Building the popup also creates the RecyclerView adapter, so search text cannot be
        // filtered until this call has run.
        initGenreFilter();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the filter item is handled here; every other item, including the toolbar home
        // button, goes to the superclass.
        if (id != R.id.action_filter) {
            return super.onOptionsItemSelected(item);
        }
        showGenreFilter();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppState.currentActivity = this;
    }


    public class SearchResultAdapter
            extends RecyclerView.Adapter
            implements Filterable {

        public AnimeList animeList = new AnimeList();
        public final TypedValue typedValue = new TypedValue();
        public final HashMap itemCache;
        public int backgroundRes;
        public Context context;

        public SearchResultAdapter(Context context, AnimeList animeList) {
            // Resolves the theme's selectable background to a resource id once, so each new row
            // gets touch feedback without repeating the lookup.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
            this.context = context;
            backgroundRes = typedValue.resourceId;
            this.animeList = animeList;
            itemCache = new HashMap();
        }

        @Override
        public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.anime_list_item, parent, false);
            view.setBackgroundResource(backgroundRes);
            return new AnimeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AnimeViewHolder) holder, position);
        }

        public void bindItem(final AnimeViewHolder holder, int position) {
            holder.anime = animeList.get(position);
            String url = holder.anime.getCoverUrl();

            // Relative cover paths are joined to the server's thumbnail base URL; a path already
            // starting with http, which also covers https, is used as is.
            if(url!=null && !url.startsWith("http")){
                url = ServerConfig.getInstance().getAnimeThumbnailBaseUrl() + url;
            }

            // Covers load over the network only when the LOAD_ANIME_COVER_URL preference is on and
            // a URL exists; otherwise the launcher icon is shown, which is also Picasso's error
            // image.
            if(PreferenceStore.getBoolean(context, "LOAD_ANIME_COVER_URL") && url!=null){
                Picasso.with(context)
                        .load(url)
                        .transform(new CoverTransform(context))
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.launcher)
                        .into(holder.coverImage, new Callback(){
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
            }else{
                holder.coverImage.setImageResource(R.drawable.launcher);
            }

            holder.getRatingBar().setRating(holder.anime.getRating());
            holder.titleText.setText(Html.fromHtml(holder.anime.getTitle()));
            holder.genreText.setText(Html.fromHtml(holder.anime.getGenres().toString()));


            if(AppState.showLatestEpisode){
                // Removes the title's plain text from the episode label so only the episode part
                // remains. For example, title One Piece and label One Piece Episode 1000 leave "
                // Episode 1000".
                holder.latestEpisodeText.setText(Html.fromHtml(holder.anime.getLatestEpisode().replace(Html.fromHtml(holder.anime.getTitle()),"")));
            }else{
                holder.latestEpisodeText.setVisibility(View.GONE);
            }

            // Tapping a row opens AnimeDetailActivity with the anime's id under ANIME_DETAIL;
            // holder.anime is read at click time, so the tap follows the row's current binding.
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Context context = view.getContext();
                    final Intent intent = new Intent(context, AnimeDetailActivity.class);
                    final Bundle bundle = new Bundle();
                    bundle.putString("ANIME_DETAIL", holder.anime.getId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return animeList.size();
        }

        public class AnimeViewHolder extends RecyclerView.ViewHolder {
            public final View view;
            public final ImageView coverImage;
            public final TextView titleText;
            public final TextView genreText;
            public final RatingBar ratingBar;
            public final TextView latestEpisodeText;
            public final LinearLayout nativeAdContainer;
            public final View rootView;
            public Anime anime;
            public AnimeViewHolder(View view) {
                super(view);
                this.view = view;
                this.coverImage = view.findViewById(R.id.cover_image);
                this.titleText = view.findViewById(R.id.anime_title);
                this.genreText = view.findViewById(R.id.genere_text);
                this.ratingBar = view.findViewById(R.id.rating_Bar);
                this.latestEpisodeText = view.findViewById(R.id.latest_episode_text);
                this.nativeAdContainer = view.findViewById(R.id.native_ad_container);
                this.rootView = view.findViewById(R.id.root_view);
            }

            public RatingBar getRatingBar() {
                return ratingBar;
            }

            public View getRootView() {
                return rootView;
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }


        @Override
        public Filter getFilter(){
            Filter filter = new Filter() {
                @Override
                public Filter.FilterResults performFiltering(CharSequence charSequence) {
                    // Lower-cases the query once and saves it in searchQuery so a later genre
                    // change can rerun the same search.
                    charSequence = charSequence.toString().toLowerCase();
                    searchQuery = charSequence.toString();
                    FilterResults results = new FilterResults();
                    // A whitespace-only query counts as empty, but a non-empty query is matched
                    // untrimmed, so leading spaces take part in the comparison.
                    if(charSequence.toString().trim().length()>0){
                        //we have provided some text to filter
                        AnimeList prefixMatches = new AnimeList();
                        AnimeList nonPrefixMatches = new AnimeList();

                        // Two passes rank the results. The first keeps entries whose title or
                        // search index starts with the query; the second appends remaining entries
                        // that contain it anywhere. For example, with query nar and no
                        // search-index hits, Naruto comes first as a prefix hit, Binary follows as
                        // a substring hit, and a title with neither is dropped.
                        for (int i=0 ; i<SearchActivity.this.animeList.size(); i++){
                            Anime anime = SearchActivity.this.animeList.get(i);
                            if(anime.getTitle().toLowerCase().startsWith(charSequence.toString())  || anime.getSearchIndex().matchesPrefix(charSequence.toString())){
                                prefixMatches.add(anime.getId());
                            }else{
                                nonPrefixMatches.add(anime.getId());
                            }
                        }

                        for(int i=0 ; i<nonPrefixMatches.size(); i++){
                            Anime anime = nonPrefixMatches.get(i);


                            if(anime.getTitle().toLowerCase().contains(charSequence.toString())  || anime.getSearchIndex().matchesAnywhere(charSequence.toString())){
                                prefixMatches.add(anime.getId());
                            }

                        }

                        results.values = prefixMatches;
                        results.count = prefixMatches.size();
                    }else{
                        // An empty query returns the current list itself, so clearing the text
                        // shows every entry of the catalogue or of the genre-narrowed list.
                        AnimeList allAnime = SearchActivity.this.animeList;
                        results.values = allAnime;
                        results.count = allAnime.size();
                    }
                    return results;
                }

                @Override
                public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Replaces the adapter's list with the filter output and redraws every row.
                    SearchResultAdapter.this.animeList = (AnimeList) filterResults.values;
                    SearchResultAdapter.this.notifyDataSetChanged();
                }
            };


            return filter;
        }
    }

    public final void showGenreFilter() {
        try {
            // Points the pending map at the applied one, so while the popup is open both names
            // refer to a single map object.
            AppState.pendingGenreFilters = AppState.genreFilters;
            // Refreshes the genre rows so they show the current selection before the popup is
            // centred over the list.
            genreAdapter.notifyDataSetChanged();
            genreFilterPopup.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}

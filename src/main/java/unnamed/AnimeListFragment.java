/*
 * Builds a RecyclerView in code whose anonymous adapter reads the animeList field on every count
 * and bind, so replacing that field and notifying the adapter is enough to redraw. bindRow fills
 * one inflated row from an Anime and wires its tap.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrozo.app.home.AnimeDetailActivity;
import com.iridiumgames.animeapp.R;
import com.squareup.picasso.Picasso;

/**
 * A tab listing anime in rows of R.layout.anime_list_item, bound as on the search screen. A tap
 * opens the detail screen with the anime id in ANIME_DETAIL.
 */
public class AnimeListFragment extends Fragment {
    public AnimeList animeList;
    public RecyclerView recyclerView;

    /**
     * The list may be null; getItemCount then reports zero rows, so no row is bound until a list
     * arrives.
     */
    public AnimeListFragment(AnimeList animeList) {
        this.animeList = animeList;
    }

    /** Shows a new list; before the view exists the list is only kept for onCreateView. */
    public void updateList(AnimeList animeList) {
        this.animeList = animeList;
        if (recyclerView != null)
            recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new RecyclerView is made on each onCreateView and kept in the field, so updateList can
        // notify the adapter that belongs to the current view.
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.anime_list_item, parent, false)) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // AnimeList.get looks in the detail cache before the list cache, so a row shows
                // the fuller record once the detail screen has loaded it.
                bindRow(holder.itemView, animeList.get(position));
            }

            @Override
            public int getItemCount() {
                return animeList == null ? 0 : animeList.size();
            }
        });
        return recyclerView;
    }

    public void bindRow(View view, Anime anime) {
        ImageView cover = view.findViewById(R.id.cover_image);
        // A cover URL not starting with "http" (which also covers "https") is relative; for
        // example "a.jpg" becomes the thumbnail base URL followed by "a.jpg".
        String url = anime.getCoverUrl();
        if (!url.startsWith("http"))
            url = ServerConfig.getInstance().getAnimeThumbnailBaseUrl() + url;
        // When this preference is off, the launcher icon is shown and no image is fetched.
        if (PreferenceStore.getBoolean(view.getContext(), "LOAD_ANIME_COVER_URL"))
            Picasso.with(view.getContext()).load(url).transform(new CoverTransform(view.getContext()))
                    .placeholder(R.drawable.loading).error(R.drawable.launcher).into(cover);
        else
            cover.setImageResource(R.drawable.launcher);
        ((RatingBar) view.findViewById(R.id.rating_Bar)).setRating(anime.getRating());
        ((TextView) view.findViewById(R.id.anime_title)).setText(Html.fromHtml(anime.getTitle()));
        ((TextView) view.findViewById(R.id.genere_text)).setText(Html.fromHtml(anime.getGenres().toString()));
        // The title is cut out of the latest-episode text; for example "Naruto Ep 5" with title
        // "Naruto" shows " Ep 5".
        TextView latest = view.findViewById(R.id.latest_episode_text);
        if (AppState.showLatestEpisode)
            latest.setText(Html.fromHtml(anime.getLatestEpisode().replace(Html.fromHtml(anime.getTitle()), "")));
        else
            latest.setVisibility(View.GONE);
        // The listener is set again on each bind and captures this row's anime, so a recycled row
        // opens the anime it now shows.
        view.findViewById(R.id.root_view).setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), AnimeDetailActivity.class);
            intent.putExtra("ANIME_DETAIL", anime.getId());
            v.getContext().startActivity(intent);
        });
    }
}

/*
 * Builds a RecyclerView of plain text rows in code, one per episode, with an adapter that reads
 * the shared EpisodeList on every bind. Each row shows the title with the anime name removed, is
 * highlighted when its id matches resumeLocation, and on tap starts the player with the anime key
 * and a reversed index.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrozo.app.home.EpisodePlayerActivity;
import com.iridiumgames.animeapp.R;

/**
 * The Episodes tab of the anime detail screen: one row per episode, the one to resume marked in
 * the watched colour. A tap opens the player with the position counted from the end of the list,
 * as EpisodePlayerActivity reads EXTRA_NUMBER.
 */
public class EpisodeListFragment extends Fragment {
    public final Activity activity;
    public final String animeKey;
    public final String animeName;
    public final EpisodeList episodes;
    /**
     * Compared case-insensitively with each episode id; String.valueOf lets it be null.
     */
    public final String resumeLocation;

    /**
     * Everything the list needs arrives here and is kept in final fields, which onCreateView reads
     * each time it builds the view.
     */
    public EpisodeListFragment(Activity activity, String animeKey, String animeName, String animeTitle, EpisodeList episodes, String resumeLocation) {
        this.activity = activity;
        this.animeKey = animeKey;
        this.animeName = animeName;
        this.episodes = episodes;
        this.resumeLocation = resumeLocation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Padding is given in pixels.
                row.setPadding(24, 24, 24, 24);
                // An empty anonymous subclass, because ViewHolder is abstract and the row needs no
                // extra fields.
                return new RecyclerView.ViewHolder(row) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Episode episode = episodes.get(position);
                TextView row = (TextView) holder.itemView;
                // The anime name is parsed from HTML to plain text and removed wherever it occurs
                // in the title, then the rest is parsed as HTML; title "Hero Episode 5" with name
                // "Hero" shows " Episode 5".
                row.setText(Html.fromHtml(episode.getTitle().replace(Html.fromHtml(animeName), "")));
                // Resource 0 clears the background, so a recycled row that was highlighted does
                // not keep the watched colour.
                row.setBackgroundResource(episode.getId().equalsIgnoreCase(String.valueOf(resumeLocation)) ? R.color.watched : 0);
                row.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, EpisodePlayerActivity.class);
                    intent.putExtra("EXTRA_LOCATION", animeKey);
                    // With 10 episodes, the top row (position 0) sends 9 and the bottom row
                    // (position 9) sends 0.
                    intent.putExtra("EXTRA_NUMBER", episodes.size() - position - 1);
                    activity.startActivity(intent);
                });
            }

            @Override
            public int getItemCount() {
                // Read live, so the count follows changes to the shared list once the adapter is
                // notified.
                return episodes.size();
            }
        });
        return recyclerView;
    }
}

package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

/** Plays a post's video full screen; current is the one showing, which back stops. */
public class PlaybackController extends Fragment {
    public static PlaybackController current;
    public final String url;
    public SimpleExoPlayer player;

    public PlaybackController(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        current = this;
        SimpleExoPlayerView playerView = new SimpleExoPlayerView(getContext());
        player = ExoPlayerFactory.newSimpleInstance(getContext(), new DefaultTrackSelector(), new DefaultLoadControl());
        playerView.setPlayer(player);
        final String userAgent = Util.getUserAgent(getContext(), getString(com.iridiumgames.animeapp.R.string.app_name));
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return new DefaultHttpDataSource(userAgent, null);
            }
        };
        player.prepare(new ExtractorMediaSource(Uri.parse(url), factory, new DefaultExtractorsFactory(), null, null));
        player.setPlayWhenReady(true);
        return playerView;
    }

    public void stopPlayback() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroyView() {
        stopPlayback();
        if (current == this) current = null;
        super.onDestroyView();
    }
}

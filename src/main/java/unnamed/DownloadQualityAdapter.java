package unnamed;

import android.content.Context;
import android.os.Handler;

import com.evrozo.app.home.EpisodePlayerActivity;

import java.util.Set;

/** Rows of the player's download popup: a tap hands the picked label to the download handler. */
public class DownloadQualityAdapter extends QualitySelectorAdapter {
    public DownloadQualityAdapter(Context context, Set<String> labels) {
        super(context, labels, null);
    }

    @Override
    public Handler getHandler() {
        return EpisodePlayerActivity.downloadHandler;
    }
}

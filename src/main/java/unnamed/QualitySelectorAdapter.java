package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrozo.app.home.EpisodePlayerActivity;

import java.util.ArrayList;
import java.util.Set;

/**
 * Rows of the player's quality popup, the current quality in bold. A tap hands the picked label to
 * the player's quality handler.
 */
public class QualitySelectorAdapter extends ArrayAdapter<String> {
    public final String currentQuality;

    public QualitySelectorAdapter(Context context, Set<String> labels, String currentQuality) {
        super(context, android.R.layout.simple_list_item_1, new ArrayList<String>(labels));
        this.currentQuality = currentQuality;
    }

    public Handler getHandler() {
        return EpisodePlayerActivity.qualityHandler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        String label = getItem(position);
        view.setTypeface(null, label.equalsIgnoreCase(currentQuality) ? Typeface.BOLD : Typeface.NORMAL);
        view.setOnClickListener(v -> getHandler().obtainMessage(0, label).sendToTarget());
        return view;
    }
}

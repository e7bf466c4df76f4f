/*
 * Shows the summary it was built with as one padded TextView, rendering any HTML markup in it; a
 * null summary shows an empty view.
 */
package unnamed;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** The Summary tab of the anime detail screen: the summary text. */
public class SummaryFragment extends Fragment {
    /**
     * Set once at construction and read each time the view is created.
     */
    public final String text;

    public SummaryFragment(String text) {
        this.text = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with no layout file; its context comes from the inflater.
        TextView view = new TextView(inflater.getContext());
        // setPadding takes pixels, so this is 24 px on each side, not density-scaled.
        view.setPadding(24, 24, 24, 24);
        // Html.fromHtml turns the markup into styled text, so tags such as <b> render instead of
        // showing as text.
        view.setText(Html.fromHtml(text == null ? "" : text));
        return view;
    }
}

/*
 * Inflates the start page layout and fills its start_text view with a welcome line that ends in
 * the full name of the user held by CurrentUser, read each time the view is created.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iridiumgames.animeapp.R;

/**
 * The start page: greets the signed-in user.
 */
public class StartFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.axbits_start_page, container, false);
        ((TextView) rootView.findViewById(R.id.start_text)).setText("Welcome, " + CurrentUser.getInstance().getFullName());
        return rootView;
    }
}

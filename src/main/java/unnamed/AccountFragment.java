/*
 * Inflates the account page and fills its two labels from CurrentUser once, when the view is
 * created, so later changes to the user show only after the view is rebuilt.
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
 * The account tab: the signed-in user's name and user name.
 */
public class AccountFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.axbits_account_page, container, false);
        ((TextView) rootView.findViewById(R.id.account_full_name)).setText(CurrentUser.getInstance().getFullName());
        ((TextView) rootView.findViewById(R.id.account_user_name)).setText("@" + CurrentUser.getInstance().getUserName());
        return rootView;
    }
}

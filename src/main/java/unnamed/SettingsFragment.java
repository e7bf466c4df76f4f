package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.iridiumgames.animeapp.R;

/**
 * The settings tab: logging out forgets the session and goes back to the social entry, which
 * then asks for an account.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.axbits_settings_page, container, false);
        rootView.findViewById(R.id.settings_logout).setOnClickListener(v -> {
            PrivacyConsent privacyConsent = new PrivacyConsent(getContext());
            privacyConsent.setAccessId(null);
            privacyConsent.setAuthId(null);
            AppState3.profileLoaded = false;
            Navigation.openMainScreen(getContext());
            getActivity().finish();
        });
        return rootView;
    }
}

/*
 * Builds a vertical layout in code with the ad-free status and coin count, read once when the view
 * is made, and buttons below them. The membership button appears only for members who are not
 * ad-free; the coins button opens the buy-coins URL from ServerConfig.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The membership tab of the accounts screen: ad-free status and coin balance, with buttons to the
 * membership page and to buying coins.
 */
public class MembershipFragment extends Fragment {
    /**
     * Used as the context of every view and to start activities, in place of getActivity().
     */
    public final Activity activity;

    public MembershipFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView status = new TextView(activity);
        // Read only here, so a change shows only when the view is created again.
        status.setText((AdBlockCheck.getInstance().isAdFree() ? "Ad-free member" : "Free member with ads")
                + "\nCoins: " + CoinWallet.getInstance().getCoins());
        layout.addView(status);
        if (!AdBlockCheck.getInstance().isAdFree())
            addButton(layout, "Get membership", v -> OverlayDialog.openMembershipPage(activity));
        // ACTION_VIEW lets the system choose the app for the URL; with none to handle it,
        // startActivity throws ActivityNotFoundException.
        addButton(layout, "Buy coins", v -> activity.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(ServerConfig.getInstance().getBuyCoinsUrl()))));
        return layout;
    }

    /**
     * Buttons are added in call order, below the status text.
     */
    public void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }
}

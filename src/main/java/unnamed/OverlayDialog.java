package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * The ad-free offer: the monthly membership fee, with a button that opens the membership page
 * from the server configuration.
 */
public class OverlayDialog extends DialogFragment {
    public final Activity activity;

    public OverlayDialog(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(activity)
                .setTitle("Go Ad-Free")
                .setMessage("Watch without ads with a membership: " + ServerConfig.getInstance().getMonthlyMembershipFees() + " a month.")
                .setPositiveButton("Get membership", (dialog, which) -> openMembershipPage(activity))
                .setNegativeButton("Later", null)
                .create();
    }

    public static void openMembershipPage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerConfig.getInstance().getActivateMembershipUrl())));
    }
}

package unnamed;

import android.content.Context;

/**
 * The social part's update gate.
 */
public class UpdateChecker {

    /**
     * The master manifest names the manifest URL that serves this build. When it is not the one
     * this build read (the main manifest's axbits_url), the build is out of date and false is
     * returned.
     */
    public boolean check(Context context, String masterManifestUrl) {
        return masterManifestUrl.equals(PreferenceStore.getString(context, "axbits_url"));
    }
}

package unnamed;

import android.app.Activity;

/** The app's window look on a screen: the opaque black status bar. */
public class ThemeApplier {
    public static void apply(Activity activity) {
        WindowStyler.configureStatusBar(activity);
    }
}

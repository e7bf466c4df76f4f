package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * The activity in front, kept by MyApplication's activity lifecycle callbacks (and by the screens
 * that set it themselves), and the application context before any activity exists.
 */
public class AppContext {
    private static Activity currentActivity;

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Context getContext() {
        return currentActivity != null ? currentActivity : AppState.appContext;
    }
}

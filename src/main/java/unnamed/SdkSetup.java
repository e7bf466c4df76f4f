package unnamed;

import android.content.Context;

/** Set-up of the start-up ads SDK: keeps the app id it is configured with. */
public class SdkSetup {
    public static String appId;

    public static void configure(Context context, String appId) {
        SdkSetup.appId = appId;
    }
}

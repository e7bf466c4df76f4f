package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrozo.app.axbits.MainActivity;
import com.evrozo.app.axbits.intentservices.ReadProfileService;
import com.evrozo.app.axbits.subactivities.WelcomeActivity;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;
import com.evrozo.app.axbits.subactivities.register.RegisterActivity;

/**
 * Where the social part goes next. Called from activities and from services (a context that is
 * not an activity starts the screen in a new task).
 */
public class Navigation {

    /** The social entry, which reads the master manifest again and then proceeds. */
    public static void openMainScreen(Context context) {
        start(context, MainActivity.class);
    }

    /** Consent first, then an account, then the home screen. */
    public static void proceed(Context context) {
        PrivacyConsent privacyConsent = new PrivacyConsent(context);
        String accessId = privacyConsent.getAccessId();
        if (!privacyConsent.isAccepted()) {
            start(context, WelcomeActivity.class);
        } else if (accessId == null || accessId.equals("NULL")) {
            start(context, RegisterActivity.class);
        } else {
            openHome(context);
        }
    }

    /** The social home screen once the profile is loaded; until then ReadProfileService loads it. */
    public static void openHome(Context context) {
        if (SocialState.profileLoaded) {
            start(context, HomeActivity.class);
        } else {
            context.startService(new Intent(context, ReadProfileService.class));
        }
    }

    public static void start(Context context, Class<?> screen) {
        Intent intent = new Intent(context, screen);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

package com.evrozo.app.axbits;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.iridiumgames.animeapp.R;
import com.evrozo.app.axbits.intentservices.NotificationListenerService;
import com.evrozo.app.axbits.intentservices.ReadMasterManifestService;

import unnamed.AppContext;
import unnamed.SocialState;
import unnamed.Navigation;

/**
 * The social part's entry: reads the master manifest through ReadMasterManifestService, which
 * messages updateHandler when this build needs an update and manifestReadHandler when the manifest is read.
 */
public class MainActivity extends AppCompatActivity {

    public static Handler updateHandler, manifestReadHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.setCurrentActivity(this);
        setContentView(R.layout.axbits_activity_main);
        updateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                showDialog("Update Available!!", "Please update your app", "Update App",
                        "https://play.google.com/store/apps/details?id=" + getPackageName());
            }
        };
        manifestReadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (SocialState.serverBlocked) {
                    showDialog("Server under maintenance", "We will be back shortly!!", "OK", null);
                } else {
                    Navigation.proceed(MainActivity.this);
                    finish();
                }
            }
        };
        startService(new Intent(this, ReadMasterManifestService.class));
        // Waits for a signed-in user, then polls the notifications.
        startService(new Intent(this, NotificationListenerService.class));
    }

    /** A dialog that cannot be cancelled; its button opens url (when given) and closes this screen. */
    public void showDialog(String title, String message, String button, final String url) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(button, (dialog, which) -> {
                    if (url != null) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    finish();
                }).show();
    }
}

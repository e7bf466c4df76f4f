package com.evrozo.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.iridiumgames.animeapp.R;

import java.util.Map;

import unnamed.AppDataCleaner;
import unnamed.AppDatabaseHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            String title;
            String message;

            Map<String, String> DATA = remoteMessage.getData();
            String ACTION = DATA.get("ACTION");
            String COMIC = DATA.get("DATA");
            String MESSAGE = DATA.get("MESSAGE");
            String TITLE = DATA.get("TITLE");
            String TIME = DATA.get("TIME");
            String COVER_URL = DATA.get("COVER_URL");
            // Any missing key comes back as null and is stored unchanged.
            AppDatabaseHelper db = AppDatabaseHelper.getInstance(this);
            db.addNotification(TITLE, ACTION, COMIC, MESSAGE, TIME, COVER_URL);

            message = MESSAGE;

            title = TITLE;
            // A parsed count above 1 is appended to the title in parentheses. 0 or 1 leaves the
            // title as sent.
            int num = AppDataCleaner.countNotification(COMIC);
            if (num > 1) {
                title = title + " (" + AppDataCleaner.formatCount(num, "") + ")";
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notifications")
                    .setSmallIcon(R.drawable.launcher)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentInfo(message)
                    .setContentText(message);
            Intent launch = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("OPEN", "READ_NOTIFICATIONS");
            bundle.putString("ACTION", ACTION);
            bundle.putString("DATA", COMIC);
            launch.putExtras(bundle);
            int id = AppDataCleaner.getNotificationId(COMIC);
            PendingIntent launch1;
            // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT
            // alone.
            if (Build.VERSION.SDK_INT >= 23) {
                // The notification id as request code gives each notification its own
                // PendingIntent. FLAG_UPDATE_CURRENT gives a replaced notification the latest extras.
                launch1 = PendingIntent.getActivity(this, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                launch1 = PendingIntent.getActivity(this, id, launch, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setContentIntent(launch1);
            builder.setDefaults(7);
            builder.setPriority(4);
            builder.setStyle(new NotificationCompat.BigTextStyle());

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                notificationManager.createNotificationChannel(new NotificationChannel("notifications", getString(R.string.notification), NotificationManager.IMPORTANCE_HIGH));
            }
            notificationManager.notify(id, builder.build());
        }

        remoteMessage.getNotification();
    }

}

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

            Map<String, String> payload = remoteMessage.getData();
            String ACTION = payload.get("ACTION");
            String DATA = payload.get("DATA");
            String MESSAGE = payload.get("MESSAGE");
            String TITLE = payload.get("TITLE");
            String TIME = payload.get("TIME");
            String COVER_URL = payload.get("COVER_URL");
            // Any missing key comes back as null and is stored unchanged.
            AppDatabaseHelper db = AppDatabaseHelper.getInstance(this);
            db.addNotification(TITLE, ACTION, DATA, MESSAGE, TIME, COVER_URL);

            message = MESSAGE;

            title = TITLE;
            // A count above 1 (the messages with this DATA so far) is appended to the title in
            // parentheses. The first leaves the title as sent.
            int num = AppDataCleaner.countNotification(DATA);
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
            bundle.putString("DATA", DATA);
            launch.putExtras(bundle);
            int id = AppDataCleaner.getNotificationId(DATA);
            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The notification id as request code gives each notification its own
                // PendingIntent. FLAG_UPDATE_CURRENT gives a replaced notification the latest extras.
                pendingIntent = PendingIntent.getActivity(this, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, id, launch, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setContentIntent(pendingIntent);
            builder.setDefaults(7);
            builder.setPriority(4);
            builder.setStyle(new NotificationCompat.BigTextStyle());

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel("notifications", getString(R.string.notification), NotificationManager.IMPORTANCE_HIGH));
            }
            notificationManager.notify(id, builder.build());
        }

        remoteMessage.getNotification();
    }

}

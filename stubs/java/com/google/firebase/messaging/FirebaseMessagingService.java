// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService: a started
// service that hands each com.google.firebase.MESSAGING_EVENT intent (its extras are the data) to onMessageReceived;
// one sent to a topic (extra "from" = "/topics/<topic>") only while that topic is subscribed.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String from = intent == null ? null : intent.getStringExtra("from");
        boolean subscribed = from == null || !from.startsWith("/topics/") || FirebaseMessaging.getInstance().topics.contains(from.substring(8));
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()) && subscribed) {
            onMessageReceived(new RemoteMessage(intent.getExtras() == null ? new Bundle() : intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

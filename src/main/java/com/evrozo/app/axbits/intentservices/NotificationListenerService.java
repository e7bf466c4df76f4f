/*
 * Polls the server for notifications from a loop in pollNotifications that has no exit. It first
 * waits, in 50-second steps, until CurrentUser has a user name. It then posts an empty request
 * every five seconds. Each entry in a SUCCESS reply's FEED_RESULT goes to
 * FollowManager.addNotification. A non-empty batch then raises one system notification that opens
 * HomeActivity.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.iridiumgames.animeapp.R;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActionTypes;
import unnamed.ApiClient;
import unnamed.ApiKeys;
import unnamed.ApiUrls;
import unnamed.CurrentUser;
import unnamed.FollowManager;
import unnamed.JsonEncoder;

public class NotificationListenerService extends IntentService {

    public NotificationListenerService() {
        super(NotificationListenerService.class.getName());
    }

    public final void showNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(this, HomeActivity.class);
        // Marks the launched intent with this class's name under ACTION.
        resultIntent.putExtra("ACTION", NotificationListenerService.class.getName());
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and replaces its
            // extras on each call.
            pendingIntent = PendingIntent.getActivity(NotificationListenerService.this, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(NotificationListenerService.this, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        Notification notification = new Notification.Builder(this)
                .setContentTitle("Axbits")
                .setContentText("You have new notification")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        // DEFAULT_SOUND adds the default sound. FLAG_AUTO_CANCEL repeats what setAutoCancel
        // already set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Id 0 is fixed, so each new batch replaces the previous notification instead of stacking.
        notificationManager.notify(0, notification);

    }

    public void pollNotifications(){

        // Nothing is requested until a user name exists. With 50,000 ms steps, a login just after
        // a check waits up to 50 seconds.
        while(CurrentUser.getInstance().getUserName()==null) {
            try {
                Thread.sleep(50000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        while (true) {

            JSONObject jsonObject = null;


                try {
                    JSONObject notificationJson = new JSONObject();


                    // The request carries no fields; only the encoded empty object is appended to
                    // the URL.
                    String notificationRequest = JsonEncoder.encode(notificationJson);
                    jsonObject = ApiClient.post(ApiUrls.notificationUrl() + notificationRequest);
                    // has() throws on a null reply. The catch logs it and the finally still
                    // sleeps, so polling continues.
                    if (jsonObject.has(ApiKeys.statusKey) && jsonObject.getString(ApiKeys.statusKey).equalsIgnoreCase(ActionTypes.SUCCESS)) {

                            JSONObject data = jsonObject.getJSONObject(ApiKeys.dataKey);

                            if (data.has("FEED_RESULT")) {
                                JSONArray notifications= data.getJSONArray("FEED_RESULT");
                                for(int i=0; i<notifications.length(); i++){
                                    JSONObject notificationChunk=notifications.getJSONObject(i);
                                    String text=notificationChunk.getString("TEXT");
                                    // A missing field throws here. That abandons the rest of the
                                    // batch and skips showNotification, while entries already
                                    // added stay added.
                                    int type=notificationChunk.getInt("TYPE");
                                    String action=notificationChunk.getString("ACTION");
                                    String notificationTime=notificationChunk.getString("NOTIFICATION_TIME");
                                    String systemTime=notificationChunk.getString("SYSTEM_TIME");
                                    FollowManager.getInstance().addNotification(text, type, action, notificationTime, systemTime);
                                }

                                // Runs for a SUCCESS reply whose FEED_RESULT holds any entry.
                                if (notifications.length() > 0) showNotification();
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    try {
                        // The sleep sits in finally so it follows both success and failure,
                        // keeping the poll interval at five seconds.
                        Thread.sleep(5000);
                        jsonObject.put("STATUS", false);
                    } catch (Exception ex) {
                    }
                }
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {

            // Occupies the IntentService's single worker thread indefinitely, so any further
            // intents sent to this service wait unhandled.
            pollNotifications();

    }
}

package com.zenmemex.cytacare.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.zenmemex.cytacare.CytaInfo_MainActivity;
import com.zenmemex.cytacare.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Only messages with a notification payload produce a visible notification, and only while the
 * Notifications setting is on; data-only messages are received here and dropped.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static int requestCode;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Nothing shows while the Notifications setting is off.
        if (message.getNotification() != null && PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.get_notifications), true)) {
            sendNotification(message.getNotification().getTitle(), message.getNotification().getBody());
        }
    }

    /**
     * The activity is told it was opened from a notification through "has_notification", "title"
     * and "body" extras.
     */
    private void sendNotification(String title, String messageBody) {
        Intent intent = new Intent(this, CytaInfo_MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("has_notification",true);
        // "title" is added only when the message supplied a non-empty one, so the activity never
        // receives the app-name fallback below.
        if(title !=null && title.length()>0){
            intent.putExtra("title", title );
        }
        intent.putExtra("body", messageBody);

        // A request code of its own per message keeps each pending intent's extras; FLAG_ONE_SHOT
        // means it can fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, ++requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

        // The fallback is applied after the extras are written, so it affects only the displayed
        // title.
        if(title==null || title.length()<=0){
            title = getString(R.string.app_name);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(getColor(R.color.primary))//This changes the color of just the small icon in the push notification view.
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0: each new message replaces the previous notification instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

}

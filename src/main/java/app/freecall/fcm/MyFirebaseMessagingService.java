/*
 * Turns every incoming message into a notification that opens the app's launch activity, after
 * logging the sender and any notification body. The notification channel is set up again on each
 * message, and the notification manager it needs is fetched just before that. The notification's
 * title is the message's notification body, and it is null for messages without a notification
 * part.
 */
package app.freecall.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.freecall.vpn.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    NotificationManager notificationManager;
    /**
     * Channel the notifications are posted on; createNotificationChannel creates it on API 26 (O)
     * and later.
     */
    private static final String CHANNEL_ID ="custom_1";

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "default";
            String description = "default";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.wtf("-FCM", "From: " + remoteMessage.getFrom());

        if(remoteMessage.getNotification() != null){

            Log.wtf("-FCM", "Message Notification Body: "  + remoteMessage.getNotification().getBody());


        }


        // Must be set before createNotificationChannel, which uses this field.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel();
        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        notificationIntent.setPackage(null);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent,0);
        // The body, not the title, becomes the notification's title; auto-cancel is off, so the
        // notification stays after a tap.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.fc_white)
                .setContentTitle(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(intent)
                .setAutoCancel(false);

        // Fixed id 1, so each new message replaces the notification still shown from the previous
        // one.
        notificationManager.notify(1, builder.build());


    }

    @Override
    public void onNewToken(String s) {

        Log.wtf("-FCM", "Refreshed token: " + s);

    }

}

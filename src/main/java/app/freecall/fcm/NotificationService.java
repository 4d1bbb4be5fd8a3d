/*
 * Posts a notification for each incoming message on channel "999", which is registered first on
 * API 26 and later. When the message data carries "extra_key", tapping opens WebViewActivity with
 * that value as ARG_LINK, above its parent activities. Without that key the notification gets no
 * tap action. The title and text come from the message's notification part and are null when it
 * has none.
 */
package app.freecall.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import app.freecall.activity.WebViewActivity;
import app.freecall.vpn.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.jetbrains.annotations.NotNull;

public class NotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NotNull RemoteMessage message) {
        super.onMessageReceived(message);

        CharSequence name;
        String description, url;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            name = getString(R.string.channel_name);
            description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
           // The builder below posts to this same id, so the two must stay equal.
           NotificationChannel channel = new NotificationChannel("999", name, importance);
            channel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
           NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        PendingIntent pendingIntent = null;
        if (message.getData().get("extra_key") !=null){
           url = message.getData().get("extra_key");
            Log.wtf("-fcm", "Link : " + url);
            /// Setting URL intent to open in the WebViewActivity.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("ARG_LINK", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            /// Creating and Building the Pending intent for notification.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(intent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so a later
            // message's link replaces the extras of an earlier one still shown.
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        //// Creating and building Builder notification.
        RemoteMessage.Notification notification = message.getNotification();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "999")
                .setContentTitle(notification != null ? notification.getTitle() : null)
                .setContentText(notification != null ? notification.getBody() : null)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.mipmap.fc_white)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0, so a new message replaces the one already shown.
        notificationManager.notify(0, mBuilder.build());

    }

    @Override
    public void onNewToken(@NonNull String s) {
        // Nothing beyond the base class is done with a new token.
        super.onNewToken(s);
    }
}

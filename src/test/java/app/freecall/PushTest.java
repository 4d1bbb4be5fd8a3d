/*
 * Feeds hand-built RemoteMessage bundles straight to the two messaging services, then reads what
 * the shadow NotificationManager holds. It also runs the token service once and checks its log.
 * NotificationService posts under id 0 and MyFirebaseMessagingService under id 1, which is how the
 * data-only test tells their notifications apart. The intent saved inside each notification's
 * PendingIntent decides which screen is checked next. In the link case that screen is launched
 * from the same intent and driven to its close button.
 */
package app.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.freecall.activity.SplashActivity;
import app.freecall.activity.WebViewActivity;
import app.freecall.fcm.MyFirebaseInstanceIDService;
import app.freecall.fcm.MyFirebaseMessagingService;
import app.freecall.fcm.NotificationService;
import app.freecall.vpn.R;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Issue 3, push: what Firebase's servers hand the messaging services, and the token refresh. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Checked twice: against what the WebView shadow records as last loaded, and against the
     * ARG_LINK extra on the tap intent.
     */
    private static final String LINK = "http://127.0.0.1/offer";

    private static RemoteMessage message(String link) {
        Bundle bundle = new Bundle();
        // The gcm.n.* entries give the message a notification part, whose title and body the first
        // test reads back.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Weekend offer");
        bundle.putString("gcm.n.body", "Premium is half price");
        // With a null link the bundle has no extra_key entry, so the notification carries no link.
        if (link != null) {
            // extra_key is the data entry holding the link; the first test sees it arrive in the
            // WebView.
            bundle.putString("extra_key", link);
        }
        return new RemoteMessage(bundle);
    }

    private static Notification posted(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing was posted under that id, which is what the assertNotNull in
        // the data-only test guards.
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void notificationWithLinkOpensWebViewWhoseCloseButtonCloses() {
        // onMessageReceived is called directly on a created service, so the test controls exactly
        // which bundle the service sees.
        Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(message(LINK));

        Notification notification = posted(0);
        assertEquals("Weekend offer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Premium is half price", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent exposes the intent wrapped in the PendingIntent, that is, what a tap on
        // the notification would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), tap.getComponent().getClassName());

        // The screen is launched with the tap intent itself, so the link reaches it the same way a
        // tap would deliver it.
        Activity web = Host.launch(WebViewActivity.class, tap);
        assertEquals(LINK, shadowOf((android.webkit.WebView) web.findViewById(R.id.wvContent)).getLastLoadedUrl());
        // The close view must finish the WebView screen, not just hide itself.
        web.findViewById(R.id.cvClose).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void messagingServiceNotificationOpensTheApp() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message(null));

        Notification notification = posted(1);
        // This service shows the message body as the notification title, so the body text is what
        // EXTRA_TITLE holds.
        assertEquals("Premium is half price", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessagesArePostedToo() {
        // No gcm.n.* entries here: the bundle holds only the link, so the message carries data
        // alone.
        Bundle data = new Bundle();
        data.putString("extra_key", LINK);
        Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Both services get the same data-only message, and each must still post under its own id.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        Intent tap = shadowOf(posted(0).contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), tap.getComponent().getClassName());
        // The link is forwarded to WebViewActivity under the ARG_LINK extra.
        assertEquals(LINK, tap.getStringExtra("ARG_LINK"));
        assertNotNull(posted(1));
    }

    @Test
    public void tokenRefreshIsLogged() {
        // startCommand runs the service's start path once; a debug line on the -FCM tag beginning
        // "Refreshed token: " shows that the refresh ran.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);

        assertTrue(ShadowLog.getLogsForTag("-FCM").stream().anyMatch(
                item -> item.type == Log.DEBUG && item.msg.startsWith("Refreshed token: ")));
    }
}

/*
 * Drives VPN connect and disconnect from the free and premium main screens against the stub
 * backend. It also covers faults on the way: no network, refused credentials, an answer without
 * nodes, and the premium and maintenance notices. The helpers chain together: tapConnect presses
 * connect and confirms the notice, connect does a full connect and waits for the connected image
 * and traffic, and pick chooses a location by route prefix. image reads which drawable resource a
 * view shows. Tests that edit Backend.data() put the original back in finally, and stopTunnel ends
 * the session and empties the database after every test.
 */
package app.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.VPNDatabase;
import app.freecall.activity.AccountActivity;
import app.freecall.activity.GrantPermissionsActivity;
import app.freecall.activity.LocationActivity;
import app.freecall.activity.PremiumConnectActivity;
import app.freecall.activity.SplashActivity;
import app.freecall.activity.SplitTunnelingActivity;
import app.freecall.model.InstalledApp;
import app.freecall.service.OpenVpnService;
import app.freecall.vpn.R;
import app.utils.UserDefaults;

import com.google.firebase.database.Attached;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** Connect and disconnect from both main screens, and the server answers and faults on the way. */
@RunWith(RobolectricTestRunner.class)
public class VpnConnectTest {

    /**
     * Toast text the tests wait for when the credentials call fails or its answer holds no
     * credentials.
     */
    private static final String SERVER_ERROR = "Server Error, Please Choose other server and try again!";

    /**
     * The app's stored settings, read for the node address and password the connection uses, and
     * written to plant a bad password.
     */
    private final UserDefaults defaults = new UserDefaults(RuntimeEnvironment.getApplication());

    @After
    public void stopTunnel() {
        // Ends any tunnel left running, then empties the database so saved split-tunneling choices
        // don't carry over.
        Host.endSession();
        VPNDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
    }

    @Test
    public void connectShowsConnectedImageAndTraffic() {
        Activity main = connect(Host.startApp());
        // The stored server address must be the node IP and node port joined by a colon.
        assertEquals(defaults.getNodeIP() + ":" + defaults.getNodePort(), defaults.getAnyConnectServer());
        // 64 B is the traffic reading both counters must show once connected.
        assertEquals("64 B", Host.text(main, R.id.tv_up_vol));
        assertEquals("64 B", Host.text(main, R.id.tv_down_vol));
        assertPasswordNotLogged();
    }

    @Test
    public void locationPickedFromALongerListStillConnects() {
        // The full array is kept to restore later; the location is picked while the list is still
        // complete.
        JsonArray nodes = Backend.data().getAsJsonArray("nodes");
        pick(Host.startApp(), "gb");
        JsonArray shorter = new JsonArray();
        // Only the first 3 nodes stay, so the splash that follows stores a shorter list than the
        // one gb was picked from.
        for (int i = 0; i < 3; i++) {
            shorter.add(nodes.get(i));
        }
        // add replaces the nodes member; the finally block puts the full array back the same way.
        Backend.data().add("nodes", shorter);
        try {
            // Relaunching the splash makes the app fetch and store the shorter list before
            // connecting.
            Activity splash = Host.launch(SplashActivity.class);
            Host.waitFor("the splash to hand over", splash::isFinishing);
            connect(Host.follow());
        } finally {
            Backend.data().add("nodes", nodes);
        }
    }

    @Test
    public void failedCredentialsCallEndsTheConnectingState() {
        Activity main = Host.startApp();
        Host.offline(() -> {
            // The whole tap runs offline, so the credentials call fails and the screen must leave
            // its connecting state.
            tapConnect(main);
            Host.waitFor("the server error", () -> SERVER_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        });
        // After the failure, the button is back to the disconnected image and the connecting
        // animation is hidden.
        assertEquals(R.mipmap.disconnect, image(main.findViewById(R.id.ll_top_view)));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.animationView).getVisibility());
    }

    @Test
    public void disconnectResetsScreenAndInforms() {
        Activity main = connect(Host.startApp());
        // Tapping the top view while connected starts the disconnect.
        main.findViewById(R.id.ll_top_view).performClick();
        dialog("VPN is disconnected");
        Host.waitFor("the disconnected image", () -> image(main.findViewById(R.id.ll_top_view)) == R.mipmap.disconnect);
        // After a disconnect the service state reads 6, and both counters go back to 0 B.
        assertEquals(6, Host.vpn().getConnectionState());
        assertEquals("0 B", Host.text(main, R.id.tv_up_vol));
        assertEquals("0 B", Host.text(main, R.id.tv_down_vol));
    }

    @Test
    public void refusedCredentialsFailTheConnection() {
        Activity main = Host.startApp();
        tapConnect(main);
        // The permission screen starting is the point before consent, when the stored password can
        // still be swapped.
        awaitStarted(GrantPermissionsActivity.class);
        // A password the backend never issued makes the tunnel's login fail.
        defaults.setPassword("not-issued");
        defaults.save();
        // Consent starts the tunnel with the replaced credentials.
        Host.consentToVpn();
        Host.waitFor("the failure toast",
                () -> "VPN Server Connection Failed, please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused login ends in state 6, the same value as a deliberate disconnect, with the
        // disconnected image.
        assertEquals(6, Host.vpn().getConnectionState());
        assertEquals(R.mipmap.disconnect, image(main.findViewById(R.id.ll_top_view)));
    }

    @Test
    public void resetSessionAndMaintenanceAnswersShowTheirDialogs() {
        JsonObject init = Backend.data().getAsJsonObject("init");
        JsonObject germany = Backend.data().getAsJsonArray("nodes").get(2).getAsJsonObject();
        // The original notice text is saved so the finally block can restore the shared init data.
        String notice = init.get("displayNoticeOnTapConnectMessageString").getAsString();
        try {
            Activity main = pick(Host.startApp(), "gb");
            tapConnect(main);
            // Changed after the tap but before the premium dialog is confirmed, so the new value
            // can reach the defaults only through an init call made after OK.
            init.addProperty("displayNoticeOnTapConnectMessageString", "renewed");
            dialog("This location is for premium users").findViewById(R.id.ok_btn).performClick();
            // Waiting for "renewed" shows that confirming the premium dialog refreshed the init
            // settings.
            Host.waitFor("the init call", () -> "renewed".equals(defaults.getdisplayNoticeOnTapConnectMessageString()));

            // With nodes entry 2 under maintenance, connecting to the de location brings up the
            // maintenance dialog.
            germany.addProperty("underMaintenance", true);
            main = pick(main, "de");
            tapConnect(main);
            dialog("under maintenance").findViewById(R.id.ok_btn).performClick();
            // After OK the selection falls back to Auto at position 0 and position 3 is listed for
            // removal. The location icon returns to the generic country image, and no screen is
            // started.
            assertEquals(Collections.singletonList(3), defaults.getSelectedServerPositionForRemove());
            assertEquals(0, defaults.getSelectedServerPosition());
            assertEquals("Auto", defaults.getRoutePrefix());
            assertEquals(R.mipmap.country, image(main.findViewById(R.id.iv_location)));
            assertEquals(null, Host.app().peekNextStartedActivity());
        } finally {
            init.addProperty("displayNoticeOnTapConnectMessageString", notice);
            germany.remove("underMaintenance");
        }
    }

    @Test
    public void premiumScreenConnectsAndDisconnects() {
        JsonObject devices = Backend.data().getAsJsonObject("devices");
        String id = Host.DEVICE_ID;
        JsonElement before = devices.get(id);
        // deepCopy leaves the shared deviceDefaults untouched, while this device's copy gets
        // isFreeOrTrialOrPremium set to 3, the value that leads to the premium screen here.
        JsonObject premium = Backend.data().getAsJsonObject("deviceDefaults").deepCopy();
        premium.addProperty("isFreeOrTrialOrPremium", 3);
        devices.add(id, premium);
        try {
            // Going to the account screen and back is the route by which the premium main screen
            // appears in this test.
            Host.startApp().findViewById(R.id.rl_my_account).performClick();
            awaitStarted(AccountActivity.class);
            Host.follow().onBackPressed();
            Activity main = Host.follow();
            assertTrue(main instanceof PremiumConnectActivity);
            View top = main.findViewById(R.id.ll_top_view);
            // Listener count on Urls/base_url before connecting; it must be the same after the
            // connect completes.
            long listening = Attached.at("Urls/base_url");
            top.performClick();
            awaitStarted(GrantPermissionsActivity.class);
            Host.consentToVpn();
            Host.waitFor("the connected image and traffic", () -> image(top) == R.mipmap.connect
                    && "64 B".equals(Host.text(main, R.id.tv_up_vol)) && "64 B".equals(Host.text(main, R.id.tv_down_vol)));
            assertEquals("the connect left a listener on base_url", listening, Attached.at("Urls/base_url"));
            assertPasswordNotLogged();

            top.performClick();
            Host.waitFor("the disconnected image", () -> image(top) == R.mipmap.disconnect);
            assertEquals(6, Host.vpn().getConnectionState());
            assertEquals("0 B", Host.text(main, R.id.tv_up_vol));

            // an answer without credentials
            JsonElement nodes = Backend.data().remove("nodes");
            try {
                // Connecting while nodes is removed gets an answer without credentials, which
                // shows SERVER_ERROR and keeps the disconnected image.
                top.performClick();
                Host.waitFor("the server error", () -> SERVER_ERROR.equals(ShadowToast.getTextOfLatestToast()));
                assertEquals(R.mipmap.disconnect, image(top));
            } finally {
                Backend.data().add("nodes", nodes);
            }
        } finally {
            // Removes the premium record when the device had none before, so later tests see the
            // defaults again.
            if (before == null) {
                devices.remove(id);
            } else {
                devices.add(id, before);
            }
        }
    }

    @Test
    public void splashDuringASessionGoesStraightToTheMainScreen() {
        connect(Host.startApp());
        JsonArray nodes = Backend.data().getAsJsonArray("nodes");
        // Without nodes a normal splash shows parse_error, so a hand-over here shows that a
        // running session takes another path.
        Backend.data().remove("nodes");
        try {
            Activity splash = Host.launch(SplashActivity.class);
            Host.waitFor("the splash to hand over", splash::isFinishing);
            Activity main = Host.follow();
            // The main screen it hands over to must still show the tunnel as connected.
            Host.waitFor("the connected image", () -> image(main.findViewById(R.id.ll_top_view)) == R.mipmap.connect);
        } finally {
            Backend.data().add("nodes", nodes);
        }
    }

    @Test
    public void savedSplitTunnelingReachesTheRunningTunnel() {
        Activity main = Host.startApp();
        tapConnect(main);
        awaitStarted(GrantPermissionsActivity.class);
        Host.consentToVpn();
        main.findViewById(R.id.rl_split_tunneling).performClick();
        Activity split = Host.follow();
        assertTrue(split instanceof SplitTunnelingActivity);
        // The shadow ActivityManager reports OpenVpnService as running, so the split screen sees a
        // live tunnel when saving.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(split, OpenVpnService.class);
        shadowOf((ActivityManager) split.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        RecyclerView apps = split.findViewById(R.id.recyclerView);
        // State 5 is what the test waits for before editing; a bound view holder at position 0
        // means the app list has loaded.
        Host.waitFor("the tunnel and the app list",
                () -> Host.vpn().getConnectionState() == 5 && apps.findViewHolderForAdapterPosition(0) != null);

        // Unticks the first listed app, so exactly one package is saved as left out.
        apps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox).performClick();
        split.findViewById(R.id.btnSave).performClick();
        List<String> left = VPNDatabase.getDatabase(split).appDao().getAll().stream()
                .filter(app -> !app.getSelected()).map(InstalledApp::getPackageName).collect(Collectors.toList());
        assertEquals(1, left.size());
        // The running service must log exactly the excluded list just read from the database.
        Host.waitFor("the tunnel to leave out " + left, () -> ShadowLog.getLogsForTag("OpenVpnService").stream()
                .anyMatch(log -> log.msg.equals("Apps left out of the tunnel: " + left)));
    }

    @Test
    public void byteCountsReadAsTheCountersShowThem() {
        // 64 stays in bytes; 1500 is 1.5 kB in base 1000; 1024 is 1.0 KiB in base 1024.
        // Long.MAX_VALUE, about 9.22×10^18, reads 9.2 EB, and divided by 2^60 it is just under 8,
        // shown as 8.0 EiB.
        assertEquals("64 B", OpenVpnService.humanReadableByteCountSI(64));
        assertEquals("1.5 kB", OpenVpnService.humanReadableByteCountSI(1500));
        assertEquals("1.0 KiB", OpenVpnService.humanReadableByteCount(1024, false));
        assertEquals("9.2 EB", OpenVpnService.humanReadableByteCountSI(Long.MAX_VALUE));
        assertEquals("8.0 EiB", OpenVpnService.humanReadableByteCount(Long.MAX_VALUE, false));
    }

    private void assertPasswordNotLogged() {
        String password = defaults.getPassword();
        // An empty password fails the assertion outright; otherwise no log message may contain the
        // password.
        assertTrue(!password.isEmpty() && ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(password)));
    }

    /** Taps connect on the free screen and confirms the notice; the connect ad then runs. */
    private static void tapConnect(Activity main) {
        // The free screen asks for the Respected User notice before the connect goes ahead.
        main.findViewById(R.id.ll_top_view).performClick();
        dialog("Respected User").findViewById(R.id.ok_btn).performClick();
    }

    /** Connects from the free screen as a user does and waits for the connected screen. */
    private static Activity connect(Activity main) {
        Host.connect(main);
        // Connected means the connect image plus a nonzero upload counter, so waiting on the image
        // alone could return before any traffic is shown.
        Host.waitFor("the connected image and traffic", () -> image(main.findViewById(R.id.ll_top_view)) == R.mipmap.connect
                && !"0 B".equals(Host.text(main, R.id.tv_up_vol)));
        return main;
    }

    /** Picks the location with this route prefix through the location screen. */
    private static Activity pick(Activity main, String prefix) {
        ((View) main.findViewById(R.id.iv_location).getParent()).performClick();
        awaitStarted(LocationActivity.class);
        Activity locations = Host.follow();
        RecyclerView list = locations.findViewById(R.id.rv_location);
        int position = 0;
        // Walks the stored server list until the route prefix matches; a prefix not in the list
        // runs past the end and get throws.
        while (!new UserDefaults(locations).getServerList().get(position).getRoutePrefix().equals(prefix)) {
            position++;
        }
        int at = position;
        // Scrolls first so the row is laid out and has a view holder to click.
        list.scrollToPosition(at);
        Host.waitFor("the location list", () -> list.findViewHolderForAdapterPosition(at) != null);
        list.findViewHolderForAdapterPosition(at).itemView.performClick();
        // Clicking a location closes the location screen; follow returns the main screen that
        // takes over.
        return Host.follow();
    }

    private static void awaitStarted(Class<? extends Activity> type) {
        Host.waitFor(type.getSimpleName() + " to start", () -> {
            // Peeks without removing, so the intent stays queued for the Host.follow that comes
            // next.
            Intent next = Host.app().peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
    }

    private static Dialog dialog(String text) {
        // One-element array so the lambda can hand back the dialog it matched.
        Dialog[] found = new Dialog[1];
        Host.waitFor("a dialog saying " + text, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // getShownDialogs also returns dialogs already dismissed, so isShowing narrows the
                // search to a visible dialog holding the text.
                if (dialog.isShowing() && Host.texts(dialog.getWindow().getDecorView()).contains(text)) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The resource that a shown view's image (or, for other views, its background) was made from; 0 if hidden. */
    private static int image(View view) {
        // isShown also checks every ancestor, so a view inside a hidden parent counts as hidden
        // and gives 0.
        return !view.isShown() ? 0 : view instanceof ImageView
                ? shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()
                : view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }
}

package app.freecall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.freecall.service.OpenVpnService;
import app.freecall.vpn.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

/**
 * Does the host's part of a run: the backend stand-in is started, the VPN service is created and
 * bound as Android would on bindService, started services and activities are delivered, and the
 * main looper is advanced while the backend and the tunnel answer on their own threads.
 */
public final class Host {

    /** The ANDROID_ID that boot gives the device. */
    public static final String DEVICE_ID = "5a1d0c3e9b7f2468";

    private static OpenVpnService vpnService;
    private static int startId;

    private Host() {
    }

    /** Starts the backend and makes OpenVpnService bindable. Call first in every run. */
    public static void boot() {
        Backend.start();
        // Android gives every device an ANDROID_ID; Robolectric leaves it unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        forgetEarlierScreens();
        vpnService = Robolectric.buildService(OpenVpnService.class).create().get();
        app().setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), OpenVpnService.class),
                vpnService.onBind(new Intent()));
    }

    /**
     * A run is a new process, but OpenVpnService's statics outlive it in this JVM: screens of an
     * earlier run, never paused, would still take its updates. They are dropped.
     */
    private static void forgetEarlierScreens() {
        try {
            Field listeners = OpenVpnService.class.getDeclaredField("sUpdateListeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Boots, launches SplashActivity and follows it to the screen it opens, as a user's start does. */
    public static Activity startApp() {
        boot();
        ActivityController<?> splash = Robolectric.buildActivity(app.freecall.activity.SplashActivity.class).setup();
        waitFor("the splash to hand over", splash.get()::isFinishing);
        // Android ends a finished activity: the splash stops taking the VPN's updates.
        splash.pause().stop().destroy();
        return follow();
    }

    /** Runs the steps while the backend is out of reach, as when the network is down. */
    public static void offline(Runnable steps) {
        String url = Backend.url();
        // nothing listens on port 1 of this machine
        System.setProperty("backend.url", "http://127.0.0.1:1");
        try {
            steps.run();
        } finally {
            System.setProperty("backend.url", url);
        }
    }

    public static OpenVpnService vpn() {
        return vpnService;
    }

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Advances the main looper in small steps until the condition holds, for at most 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    /** Runs the main looper for the given time of its clock. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        deliverStartedServices();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Hands each started intent for OpenVpnService to the one service instance; others are dropped. */
    private static void deliverStartedServices() {
        Intent intent;
        while ((intent = app().getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && OpenVpnService.class.getName().equals(intent.getComponent().getClassName())) {
                vpnService.onStartCommand(intent, 0, ++startId);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent of the activity started last, or null; it is taken off the list. */
    public static Intent nextStarted() {
        return app().getNextStartedActivity();
    }

    /** Launches the activity that the app started last, as Android would. */
    public static Activity follow() {
        Intent intent = nextStarted();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }

        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Ends a tunnel that a run left up: the connection outlives a test in OpenVpnService's static state. */
    public static void endSession() {
        if (vpnService != null && vpnService.getConnectionState() != 6) {
            vpnService.stopVPN();
            waitFor("the tunnel to stop", () -> vpnService.getConnectionState() == 6);
        }
    }

    /** On the free main screen: taps connect, confirms the notice, lets the ad run and accepts the VPN permission. */
    public static void connect(Activity main) {
        main.findViewById(R.id.ll_top_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        consentToVpn();
        waitFor("the tunnel to connect", () -> vpnService.getConnectionState() == 5);
    }

    /** Follows GrantPermissionsActivity once the app starts it and gives the VPN consent it asks for, as the user does. */
    public static void consentToVpn() {
        waitFor("the permission screen", () -> app().peekNextStartedActivity() != null);
        Activity grant = follow();
        shadowOf(grant).receiveResult(nextStarted(), Activity.RESULT_OK, null);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible texts of a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}

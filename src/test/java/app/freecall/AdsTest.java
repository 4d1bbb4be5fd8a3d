/*
 * Robolectric tests of the free tier's ads. They cover the rewarded connect, the reward screen
 * that adds hours, and the interstitials shown on connect, disconnect, FAQ, account and location
 * taps. They also cover the ad shown when the app returns from the background. Screens are driven
 * by clicking views found by their text, and dialogs are read through dialogText, while Seen
 * objects replace the app's interstitials to count how often each is shown. Backend flags changed
 * for one test are set back in finally blocks, and disconnect ends the VPN session after every
 * test.
 */
package app.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import app.freecall.activity.AccountActivity;
import app.freecall.activity.ClaimRewardActivity;
import app.freecall.activity.FAQActivity;
import app.freecall.activity.FreeConnectActivity;
import app.freecall.activity.LocationActivity;
import app.freecall.activity.SplashActivity;
import app.freecall.vpn.R;
import app.utils.UserDefaults;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

/** Rewarded connect, the reward screen, the interstitials and the reopen ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static final String NOTICE = "Free connections are supported by ads. Watch one short ad to connect.";
    private static final String WATCH_FULL = "To claim the free reward please watch the full video, Thanks";

    /** An interstitial that counts the times it was shown. */
    static class Seen extends InterstitialAd {
        /**
         * Only shows of a loaded ad are counted, so a show() call made before the ad has loaded
         * does not count as seen.
         */
        int shows;

        Seen() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void show() {
            shows += isLoaded() ? 1 : 0;
            super.show();
        }
    }

    @Test
    public void rewardedAdConnects() {
        Activity main = Host.startApp();
        // Requests served before the tap are left out, so the checks below see only this
        // connection's calls.
        int from = Backend.served().size();
        tap(main, R.string.connect_with_reward);
        // The first dialog holds only the analyzing text; the notice appears after the reward.
        assertEquals("Analyzing Connection\n", dialogText());
        Host.waitFor("the notice after the reward", () -> dialogText().contains(NOTICE));
        ok();
        connectsThroughPermissionScreen();
        List<String> served = Backend.served().subList(from, Backend.served().size());
        // The rewarded connection gets its node from the rewarded function and not from the
        // standard one.
        assertTrue(served.contains("POST /functions/onCallGetRewardedVpnNodeUserPass"));
        assertFalse(served.contains("POST /functions/onCallGetStandardVpnNodeUserPass"));
    }

    @Test
    public void unfinishedRewardedAdShowsTheNoticeThenAWatchedOneConnects() {
        Activity main = Host.startApp();
        // The ad closes before its end. The finally block turns full watching back on even if an
        // assertion fails, so later tests get fully watched ads.
        RewardedAd.setWatchedToEndForTests(false);
        try {
            tap(main, R.string.connect_with_reward);
            Host.waitFor("the watch-to-the-end notice", () -> dialogText().contains(WATCH_FULL));
            ok();
            // A second passes with no activity started, which shows that the unwatched ad did not
            // lead to the permission screen.
            Host.run(1000);
            assertNull(Host.nextStarted());
        } finally {
            RewardedAd.setWatchedToEndForTests(true);
        }
        // the second try plays the screen's own ad
        tap(main, R.string.connect_with_reward);
        Host.waitFor("the notice after the reward", () -> dialogText().contains(NOTICE));
        ok();
        connectsThroughPermissionScreen();
    }

    @Test
    public void eachWatchedAdAddsAnHour() {
        JsonObject init = Backend.data().getAsJsonObject("init");
        // The reward screen flag is on only while the app starts, so this test opens
        // ClaimRewardActivity and the other tests open the main screen.
        init.addProperty("displayRewardAdScreen", true);
        Activity reward;
        try {
            reward = Host.startApp();
        } finally {
            init.addProperty("displayRewardAdScreen", false);
        }
        assertTrue(reward instanceof ClaimRewardActivity);
        TextView remaining = reward.findViewById(R.id.textViewRemainingTime);
        // The Backend's data gives a start of 100 hours, and each watched ad adds one: 100, then
        // 101, then 102.
        assertEquals("100hr(s)", remaining.getText().toString());
        for (String hours : new String[]{"101hr(s)", "102hr(s)"}) {
            tap(reward, R.string.watch_ad);
            Host.waitFor(hours, () -> hours.contentEquals(remaining.getText()));
            // Half a second more lets a late notice appear before the check that a watched ad
            // raised none.
            Host.run(500);
            assertFalse("a watched ad asks to be watched", dialogText().contains(WATCH_FULL));
        }
        // Another second must add nothing, and UserDefaults must hold the same 102 that the label
        // shows.
        Host.run(1000);
        assertEquals("102hr(s)", remaining.getText().toString());
        assertEquals(102, new UserDefaults(reward).getRemainingTime());
        tap(reward, R.string.back);
        assertTrue(reward.isFinishing());
        assertTrue(Host.follow() instanceof FreeConnectActivity);
    }

    @Test
    public void flaggedInterstitialsShowAndLeadOn() {
        // With the Backend's flags as they stand, each of the five interstitials is shown once.
        goThroughInterstitials(1);
    }

    @Test
    public void unflaggedInterstitialsAreSkipped() {
        JsonObject init = Backend.data().getAsJsonObject("init");
        String[] flags = {"displayFullScreenAdOnConnect", "displayFullScreenAddOnDisconnect",
                "displayFullScreenAdOnCountrySelect", "displayOnTapFaqsInterstitialAd", "displayOnTapMyAccountInterstitialAd"};
        // With all five flags off, no ad is shown. The finally block sets them back to true for
        // later tests.
        for (String flag : flags) {
            init.addProperty(flag, false);
        }
        try {
            goThroughInterstitials(0);
        } finally {
            for (String flag : flags) {
                init.addProperty(flag, true);
            }
        }
    }

    /** Connect, FAQs, disconnect, My account and location select, each counted against its ad. */
    private void goThroughInterstitials(int shows) {
        Activity main = Host.startApp();
        // The app's interstitial fields are replaced after start, so each count begins at zero.
        Application app = Application.getInstance();
        Seen connect = new Seen(), disconnect = new Seen(), country = new Seen(), faqs = new Seen(), account = new Seen();
        app.onConnectNoonAndroidInterstitialAd = connect;
        app.onDisconnectNoonAndroidInterstitialAd = disconnect;
        app.onCountrySelectNoonAndroidInterstitialAd = country;
        app.onTapFaqsInterstitialAd = faqs;
        app.onTapMyAccountInterstitialAd = account;

        // Tapping the top view starts a connection, and ok closes the dialog shown before the
        // permission screen.
        main.findViewById(R.id.ll_top_view).performClick();
        ok();
        connectsThroughPermissionScreen();
        assertEquals(shows, connect.shows);

        main.findViewById(R.id.rl_faqs).performClick();
        leadsTo(FAQActivity.class);
        assertEquals(shows, faqs.shows);

        // a main screen opened again loads the disconnect ad, which is shown only when loaded before
        Activity again = Host.launch(FreeConnectActivity.class);
        ImageView top = again.findViewById(R.id.ll_top_view);
        // The tap waits for the connected image, so it ends the session rather than starting a new
        // one.
        Host.waitFor("the screen to show connected",
                () -> shadowOf(top.getDrawable()).getCreatedFromResId() == R.mipmap.connect);
        top.performClick();
        Host.waitFor("the disconnected notice", () -> dialogText().contains("VPN is disconnected"));
        // In OpenVpnService, 6 is the disconnected state.
        assertEquals(6, Host.vpn().getConnectionState());
        assertEquals(shows, disconnect.shows);

        again.findViewById(R.id.rl_my_account).performClick();
        leadsTo(AccountActivity.class);
        assertEquals(shows, account.shows);

        ((View) Host.launch(FreeConnectActivity.class).findViewById(R.id.iv_location).getParent()).performClick();
        // The location screen opens from a click on the parent of the location icon on a fresh
        // main screen.
        leadsTo(LocationActivity.class);
        assertEquals(shows, country.shows);
    }

    @Test
    public void reopenAdShowsOnceAfterComingBack() {
        // Registering the process lifecycle provider makes foreground and background changes of
        // the whole app visible in this test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "app.freecall.vpn.lifecycle-process");
        Host.boot();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Host.waitFor("the splash to hand over", splash.get()::isFinishing);
        // The splash is torn down by hand so that only the main screen keeps the app in the
        // foreground.
        splash.pause().stop().destroy();
        // Host.startApp's steps, keeping the main screen's controller to move it to the background
        ActivityController<FreeConnectActivity> main =
                Robolectric.buildActivity(FreeConnectActivity.class, Host.nextStarted()).setup();
        try {
            Host.run(1000);
            Seen reopen = new Seen();
            Application.getInstance().onReopenNoonAndroidInterstitialAd = reopen;
            // A pause and resume with no stop does not count as leaving the app, so no reopen ad
            // follows.
            main.pause().resume();
            Host.run(1000);
            assertEquals("no reopen ad without leaving", 0, reopen.shows);

            // Stopping the only activity and waiting a second puts the process in the background,
            // so the restart counts as coming back.
            main.pause().stop();
            Host.run(1000);
            main.restart().resume();
            // On return, the stats loading dialog shows first; a second later the ad has been
            // shown once and the dialog has closed.
            assertEquals("Loading VPN Stats\n", dialogText());
            Host.run(1000);
            assertEquals(1, reopen.shows);
            assertEquals("", dialogText());

            // A later pause and resume must not show the ad again.
            main.pause().resume();
            Host.run(1000);
            assertEquals("shown once", 1, reopen.shows);
        } finally {
            // leaves the process lifecycle stopped for the tests that follow
            main.pause().stop().destroy();
            Host.run(1000);
        }
    }

    private static void connectsThroughPermissionScreen() {
        Host.consentToVpn();
        // In OpenVpnService, 5 is the connected state.
        Host.waitFor("the VPN to connect", () -> Host.vpn().getConnectionState() == 5);
    }

    @After
    public void disconnect() {
        // Ends any VPN session the test started, so the next test begins disconnected.
        Host.endSession();
    }

    private static void leadsTo(Class<? extends Activity> screen) {
        // Waits until some activity has been started, then checks that it is the expected screen.
        Host.waitFor(screen.getSimpleName(), () -> Host.app().peekNextStartedActivity() != null);
        assertEquals(screen.getName(), Host.nextStarted().getComponent().getClassName());
    }

    /** The visible texts of the dialog shown last, or "" when it is not showing. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is closed or was never shown gives "", so waits can poll before any dialog
        // exists.
        return dialog != null && dialog.isShowing() ? Host.texts(dialog.getWindow().getDecorView()) : "";
    }

    static void ok() {
        // Throws a NullPointerException if no dialog has been shown or the latest dialog has no ok
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
    }

    /** Clicks the shown view whose text is the given string. */
    static void tap(Activity activity, int text) {
        // Only visible views are searched, so a hidden view with the same text is never clicked.
        View view = find(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotEquals("no view shows " + activity.getString(text), null, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        // An invisible or gone view hides its whole subtree, so the search stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Buttons are TextViews too; the search goes depth first, and the first match in child
        // order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

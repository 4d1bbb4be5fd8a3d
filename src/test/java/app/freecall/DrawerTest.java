/*
 * Tests the main screen's navigation drawer. Each row that leaves the main screen is tapped, the
 * started activity is launched and checked, and back returns to a new FreeConnectActivity; the
 * "like us" row starts a market view intent instead. A second test connects the tunnel first and
 * checks that the split tunnelling row is refused with a dialog while the main screen stays. After
 * each test the tunnel is stopped and the database tables are cleared, since both outlive a run in
 * this JVM.
 */
package app.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.db.VPNDatabase;
import app.freecall.activity.AccountActivity;
import app.freecall.activity.FAQActivity;
import app.freecall.activity.FreeConnectActivity;
import app.freecall.activity.SplitTunnelingActivity;
import app.freecall.vpn.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @After
    public void disconnectAndForgetApps() {
        // Stops a tunnel left up by the connected test, so the next test starts disconnected.
        Host.endSession();
        VPNDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
    }

    /** Opens the drawer with the menu button and taps one of its rows. */
    static void tap(Activity main, int row) {
        main.findViewById(R.id.iv_menu).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Robolectric draws no frames: each step does a frame's part of the drawer's slide.
        Host.waitFor("the drawer to open", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        // The row is tapped only once the drawer reports itself open.
        main.findViewById(row).performClick();
    }

    /** Taps a row that leaves the main screen, checks the screen it opens, and goes back. */
    private static Activity openAndBack(Activity main, int row, Class<? extends Activity> screen) {
        tap(main, row);
        // The main screen finishing is the sign that it started the next screen; follow then
        // launches that intent.
        Host.waitFor("the main screen to hand over", main::isFinishing);
        Activity opened = Host.follow();
        assertEquals(screen, opened.getClass());
        // Back from the opened screen starts a new main screen, which is returned so the next row
        // is tapped on a live screen.
        opened.onBackPressed();
        Activity back = Host.follow();
        assertEquals(FreeConnectActivity.class, back.getClass());
        return back;
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        Activity main = Host.startApp();
        main = openAndBack(main, R.id.rl_my_account, AccountActivity.class);
        main = openAndBack(main, R.id.rl_split_tunneling, SplitTunnelingActivity.class);
        main = openAndBack(main, R.id.rl_faqs, FAQActivity.class);

        tap(main, R.id.rl_like_us);
        // nextStarted takes the store intent off the list without launching it.
        Intent store = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=app.freecall.vpn", store.getDataString());
    }

    @Test
    public void splitTunnellingIsRefusedWhileConnected() {
        Activity main = Host.startApp();
        Host.connect(main);
        tap(main, R.id.rl_split_tunneling);
        assertEquals("Please disconnect the VPN to change the setting.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMain)).getText().toString());
        // 500 ms of looper time shows that the refusal holds: the main screen does not finish and
        // the dialog stays up.
        Host.run(500);
        assertFalse(main.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

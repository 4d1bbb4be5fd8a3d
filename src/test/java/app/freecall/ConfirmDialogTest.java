/*
 * Checks the screen another app opens to ask for control of the VPN. The prompt names the calling
 * app by its installed label, and OK stays disabled until the checkbox is ticked. OK returns
 * RESULT_OK and adds the caller's package to the "allowed_apps" set in shared preferences. Cancel,
 * back on the dialog, and a start with no calling package each finish the screen without adding
 * anything. installCaller runs before each test, and results are read only after Host.run has let
 * the main looper handle the click.
 */
package app.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.TextView;

import app.freecall.activity.ConfirmDialog;
import app.freecall.vpn.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    private static final String CALLER = "com.example.vpncontrol";

    @Before
    public void installCaller() {
        // The backend is started and OpenVpnService is made bindable before any screen is built.
        Host.boot();
        PackageInfo info = new PackageInfo();
        info.packageName = CALLER;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CALLER;
        // nonLocalizedLabel is the name the prompt quotes, "VPN Control", since no string resource
        // backs this label.
        info.applicationInfo.nonLocalizedLabel = "VPN Control";
        // Registers the package with Robolectric's package manager so that the caller given to
        // setCallingPackage resolves to an installed app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Starts the screen as another app does, for a result; a null caller starts it plainly. */
    private static ConfirmDialog startFrom(String caller) {
        ActivityController<ConfirmDialog> controller = Robolectric.buildActivity(ConfirmDialog.class);
        // The calling package is set on the shadow before setup, so it is in place when the
        // activity's lifecycle starts.
        shadowOf(controller.get()).setCallingPackage(caller);
        return controller.setup().get();
    }

    private static Object allowed() {
        // The preference file and key are read directly; a missing set reads as the empty set, so
        // a run that allowed nothing compares equal to Collections.emptySet().
        return RuntimeEnvironment.getApplication().getSharedPreferences("openconnect_external_apps", Context.MODE_PRIVATE)
                .getStringSet("allowed_apps", Collections.emptySet());
    }

    @Test
    public void okAfterTheBoxAllowsTheCallingApp() {
        ConfirmDialog screen = startFrom(CALLER);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("VPN Control wants to control the VPN connection of FreeCall VPN. Allow it only if you trust this app.",
                ((TextView) alert.findViewById(R.id.prompt)).getText().toString());
        Button ok = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK starts disabled, and three clicks on the box show it toggles both ways; the odd count
        // leaves it ticked for the tap below.
        assertFalse(ok.isEnabled());
        alert.findViewById(R.id.check).performClick();
        assertTrue(ok.isEnabled());
        alert.findViewById(R.id.check).performClick();
        assertFalse(ok.isEnabled());
        alert.findViewById(R.id.check).performClick();

        ok.performClick();
        // 100 ms of the main looper's clock, two 50 ms steps, lets the click's handling finish the
        // activity.
        Host.run(100);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Exactly one package is stored, the caller's.
        assertEquals(Collections.singleton(CALLER), allowed());
    }

    @Test
    public void cancelBackOrNoCallerAllowNothing() {
        ConfirmDialog screen = startFrom(CALLER);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.run(100);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // Back goes to the dialog, which has the focus.
        screen = startFrom(CALLER);
        // Back is sent to the dialog rather than the activity.
        ShadowDialog.getLatestDialog().onBackPressed();
        Host.run(100);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // With no calling package, the screen is already finishing after setup, with no click at
        // all; the allowed set stays empty after all three cases.
        assertTrue(startFrom(null).isFinishing());
        assertEquals(Collections.emptySet(), allowed());
    }
}

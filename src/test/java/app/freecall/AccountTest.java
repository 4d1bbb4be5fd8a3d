/*
 * Robolectric tests of the account screen, which is opened from the main screen's drawer. plan()
 * changes the plan the Backend reports. The @Before and @After pair copies the Backend's device
 * data and puts it back, so each test's changes end with that test. openAccount and fourTaps drive
 * the screen, and the tests check its texts, the device-ID dialog, the toast and the screen
 * started next.
 */
package app.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import app.freecall.activity.AccountActivity;
import app.freecall.activity.FreeConnectActivity;
import app.freecall.activity.PremiumActivity;
import app.freecall.activity.PremiumConnectActivity;
import app.freecall.vpn.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Deep copies are taken before each test because plan() edits the live objects in place.
     */
    private JsonObject savedDefaults;
    private JsonObject savedDevices;

    @Before
    public void keepDevices() {
        savedDefaults = Backend.data().getAsJsonObject("deviceDefaults").deepCopy();
        // If the Backend has no devices object, an empty one is kept, and restoreDevices adds that
        // empty object back.
        savedDevices = Backend.data().has("devices") ? Backend.data().getAsJsonObject("devices").deepCopy() : new JsonObject();
    }

    @After
    public void restoreDevices() {
        Backend.data().add("deviceDefaults", savedDefaults);
        Backend.data().add("devices", savedDevices);
    }

    /** Makes the backend answer this plan for every device, known or new. */
    private static void plan(int type, String expiry) {
        // deviceDefaults covers devices the Backend has not seen yet, and the loop covers devices
        // already stored, so the app gets the same answer whatever id it sends. In the tests
        // below, type 2 shows as a trial and type 3 as premium.
        JsonObject defaults = Backend.data().getAsJsonObject("deviceDefaults");
        defaults.addProperty("isFreeOrTrialOrPremium", type);
        defaults.addProperty("expiryDate", expiry);
        if (Backend.data().has("devices")) {
            for (Map.Entry<String, JsonElement> device : Backend.data().getAsJsonObject("devices").entrySet()) {
                device.getValue().getAsJsonObject().addProperty("isFreeOrTrialOrPremium", type);
                device.getValue().getAsJsonObject().addProperty("expiryDate", expiry);
            }
        }
    }

    private static Activity openAccount() {
        // The main screen finishing shows it has handed over to the account screen, and follow
        // returns the activity started in its place.
        Activity main = Host.startApp();
        DrawerTest.tap(main, R.id.rl_my_account);
        Host.waitFor("the account screen", main::isFinishing);
        return Host.follow();
    }

    /** Taps the type and expiry rows four times in all; nothing shows before the fourth. */
    private static Dialog fourTaps(Activity account) {
        // The third tap must leave the latest dialog unchanged, which proves the first three taps
        // open nothing. The fourth tap may also open nothing, as when there is no device id, so
        // callers compare the result with the earlier dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        account.findViewById(R.id.llAccountType).performClick();
        account.findViewById(R.id.llExpiry).performClick();
        account.findViewById(R.id.llAccountType).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        account.findViewById(R.id.llExpiry).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void freeAccountShowsPlanDeviceIdAndBuyPremium() {
        Activity account = openAccount();
        assertEquals("Free User", Host.text(account, R.id.tv_type));
        assertEquals("Buy Premium", Host.text(account, R.id.btnBuyPremium));
        assertEquals("No active plan", Host.text(account, R.id.tv_expiry));

        // A device without an id: four taps only tell so, and start the count anew.
        Settings.Secure.putString(account.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // With ANDROID_ID null, the fourth tap gives only a toast. The later rounds do open the
        // dialog after four taps, so the failed round restarted the count.
        Dialog before = ShadowDialog.getLatestDialog();
        fourTaps(account);
        assertEquals("Device ID not Found!", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());

        Settings.Secure.putString(account.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a01c2d4e5b678");
        // A second dialog after four more taps shows that closing with yes also starts the count
        // over.
        for (int round = 0; round < 2; round++) {
            Dialog dialog = fourTaps(account);
            assertNotSame(before, dialog);
            assertEquals("3f9a01c2d4e5b678", ((TextView) dialog.findViewById(R.id.tvDeviceID)).getText().toString());
            dialog.findViewById(R.id.yes_btn).performClick();
            assertFalse(dialog.isShowing());
            before = dialog;
        }

        account.findViewById(R.id.btnBuyPremium).performClick();
        Intent premium = Host.nextStarted();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("AccountActivity", premium.getStringExtra("RootPage"));
    }

    @Test
    public void trialAndPremiumShowTheirPlanAndGoBackToTheirMainScreen() {
        // The texts are joined into one string so that a mismatch shows all of them at once.
        plan(2, "2027-03-01");
        Activity account = openAccount();
        assertEquals("Trial User\n2027-03-01\nBuy Premium\n", Host.text(account, R.id.tv_type) + "\n"
                + Host.text(account, R.id.tv_expiry) + "\n" + Host.text(account, R.id.btnBuyPremium) + "\n");
        // Back leads to the main screen that matches the plan: FreeConnectActivity for a trial,
        // PremiumConnectActivity for premium.
        account.onBackPressed();
        assertEquals(FreeConnectActivity.class, Host.follow().getClass());

        plan(3, "2027-12-31");
        account = openAccount();
        assertEquals("Premium User\n2027-12-31\nUpgrade to Premium\n", Host.text(account, R.id.tv_type) + "\n"
                + Host.text(account, R.id.tv_expiry) + "\n" + Host.text(account, R.id.btnBuyPremium) + "\n");
        account.onBackPressed();
        assertEquals(PremiumConnectActivity.class, Host.follow().getClass());
    }
}

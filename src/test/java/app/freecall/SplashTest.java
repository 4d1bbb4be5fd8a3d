/*
 * Drives SplashActivity against the stub backend in four cases: a first start, a failed init call,
 * a missing nodes list, and the main screen's secretString listener. The tests read and change the
 * shared Backend.data() JSON directly and put back whatever they removed in finally blocks, so one
 * test's edits don't reach the next. What the splash stores is read back through a fresh
 * UserDefaults on the application. Each hand-over is detected by the splash finishing, and the
 * next screen is then taken with Host.follow.
 */
package app.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.freecall.activity.FreeConnectActivity;
import app.freecall.activity.SplashActivity;
import app.freecall.requestHandler.ApiUtils;
import app.freecall.vpn.R;
import app.utils.UserDefaults;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.Attached;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** Issues 2 and 3: the splash signs in, stores the backend's settings and hands over. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private static UserDefaults stored() {
        return new UserDefaults(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstStartSignsInStoresSettingsAndOpensMainScreen() {
        Host.boot();
        // The same id the app uses as its key in the Users collection, as the later lookup of
        // users.getAsJsonObject(deviceID) relies on.
        String deviceID = new ApiUtils().getDeviceID(RuntimeEnvironment.getApplication());
        JsonObject users = Backend.data().getAsJsonObject("firestore").getAsJsonObject("Users");
        // Removing this device's record makes the run a first start as far as the backend is
        // concerned; the old record, if any, is kept so it can be put back.
        JsonElement before = users.remove(deviceID);
        try {
            Activity splash = Host.launch(SplashActivity.class);
            TextView version = splash.findViewById(R.id.tv_version);
            assertEquals("Version: 1.0", version.getText().toString());
            assertEquals(View.VISIBLE, version.getVisibility());

            // The splash finishing is the sign it has started the next screen.
            Host.waitFor("the splash to hand over", splash::isFinishing);
            Activity main = Host.follow();
            assertTrue(main instanceof FreeConnectActivity);

            UserDefaults stored = stored();
            // The stored uid must match the signed-in Firebase user, and the new Users record must
            // carry the deviceID and firebaseDeviceID the app stored.
            assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), stored.getFirebaseAuthUId());
            JsonObject user = users.getAsJsonObject(deviceID);
            assertEquals(deviceID, user.get("deviceID").getAsString());
            assertEquals(stored.getFirebaseDeviceID(), user.get("firebaseDeviceID").getAsLong());
            // These values come from the stub backend's settings; the server list has 5 entries,
            // with the premium United Kingdom one last at index 4.
            assertEquals(3, stored.getPopupPeriod());
            assertEquals(1, stored.getInAppRatePopup());
            assertEquals(0, stored.getAdsAfterDays());
            assertEquals("local-secret-7f3a91c2", stored.getSecretString());
            assertEquals("No active plan", stored.getExpiryDate());
            assertEquals(5, stored.getServerList().size());
            assertEquals("United Kingdom (Premium)", stored.getServerList().get(4).getDisplayString());
        } finally {
            // Always drops the record this run created before restoring the earlier one, so a
            // device with no earlier record ends with none.
            users.remove(deviceID);
            if (before != null) {
                users.add(deviceID, before);
            }
        }
    }

    @Test
    public void failedInitCallOffersRetry() {
        Host.boot();
        // One-element array because the lambda cannot assign a local, yet the activity is needed
        // after the offline block ends.
        SplashActivity[] splash = new SplashActivity[1];
        Host.offline(() -> {
            splash[0] = Host.launch(SplashActivity.class);
            View retry = splash[0].findViewById(R.id.tv_retry);
            Host.waitFor("the retry button", () -> retry.getVisibility() == View.VISIBLE);
            // While the network is down, the failure also raises the server_error toast.
            assertEquals(splash[0].getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        });
        // Retry is clicked outside the offline block, so the repeated init call succeeds and the
        // splash hands over.
        splash[0].findViewById(R.id.tv_retry).performClick();
        Host.waitFor("the splash to hand over", splash[0]::isFinishing);
        assertTrue(Host.follow() instanceof FreeConnectActivity);
    }

    @Test
    public void mainScreenDetachesItsSecretStringListenerWhenDestroyed() {
        Host.boot();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Host.waitFor("the splash to hand over", splash.get()::isFinishing);
        // The splash is torn down before the first reading, so its own lifecycle cannot change the
        // count between the two readings.
        splash.pause().stop().destroy();
        long before = Attached.at("secretString");
        // Builds the main screen from the intent the splash started; setup drives it to resumed,
        // which must attach exactly one secretString listener.
        ActivityController<FreeConnectActivity> main = Robolectric.buildActivity(FreeConnectActivity.class, Host.nextStarted()).setup();
        assertEquals(before + 1, Attached.at("secretString"));
        // Destroying the main screen must bring the count back to its value before that screen
        // existed.
        main.pause().stop().destroy();
        assertEquals(before, Attached.at("secretString"));
    }

    @Test
    public void initWithoutNodesShowsParseErrorThenRetryProceeds() {
        // Without nodes the init answer cannot be parsed, which gives parse_error; the removed
        // array is kept so it can be restored.
        JsonElement nodes = Backend.data().remove("nodes");
        try {
            Host.boot();
            SplashActivity splash = Host.launch(SplashActivity.class);
            TextView error = splash.findViewById(R.id.error);
            View retry = splash.findViewById(R.id.tv_retry);
            Host.waitFor("the parse error", () -> error.getText().length() > 0);
            assertEquals(splash.getString(R.string.parse_error), error.getText().toString());
            // A failed parse leaves both the server list and the expiry date stored as empty
            // strings.
            assertEquals("", stored().getServerListForCheck());
            assertEquals("", stored().getExpiryDate());

            // The retry button appears only after the splash ad, and by then the error text is
            // gone and the progress bar is invisible.
            Host.waitFor("the retry button after the splash ad", () -> retry.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, error.getVisibility());
            assertEquals(View.INVISIBLE, splash.findViewById(R.id.pbar).getVisibility());

            Backend.data().add("nodes", nodes);
            // Nulled once the array is put back, so the finally block doesn't add it a second
            // time.
            nodes = null;
            retry.performClick();
            // Retry hides itself as soon as it is clicked.
            assertEquals(View.GONE, retry.getVisibility());
            Host.waitFor("the splash to hand over", splash::isFinishing);
            assertTrue(Host.follow() instanceof FreeConnectActivity);
            // With nodes back, the retried call stores the full 5-server list.
            assertEquals(5, stored().getServerList().size());
        } finally {
            if (nodes != null) {
                Backend.data().add("nodes", nodes);
            }
        }
    }
}

/*
 * Tests the premium screen and the rating popup. openPremium starts the app, taps upgrade and
 * waits for the prices. servedSince reads the backend's log of served requests from an index taken
 * before an action, so only the requests that action caused are checked. The tests cover the
 * product list, a product tap with no purchase delivered, a refused trial that leads back to
 * FreeConnectActivity, a paid purchase that is stored, sent for verification and refused, the
 * rating banner's "not now" and "rate" paths, and the rule for when the popup is due. dialogText,
 * ok and tap come from AdsTest.
 */
package app.freecall;

import static app.freecall.AdsTest.dialogText;
import static app.freecall.AdsTest.ok;
import static app.freecall.AdsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;
import android.widget.ImageView;

import app.freecall.activity.FreeConnectActivity;
import app.freecall.activity.PremiumActivity;
import app.freecall.vpn.R;
import app.utils.AdsAndPopupInfo;
import app.utils.UserDefaults;

import com.android.billingclient.api.PaidPurchase;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** The premium screen (products, purchase, trial) and the rating popup with its rule. */
@RunWith(RobolectricTestRunner.class)
public class PremiumAndRatingTest {

    /**
     * One day in seconds, 86400, the unit of the Unix times UserDefaults stores.
     */
    private static final long DAY = 24 * 60 * 60;

    private static Activity openPremium() {
        Activity main = Host.startApp();
        main.findViewById(R.id.toolbar_upgrade).performClick();
        Activity premium = Host.follow();
        assertTrue(premium instanceof PremiumActivity);
        // The prices are filled in after the screen opens, so the test waits for a non-empty
        // price.
        Host.waitFor("the products", () -> Host.text(premium, R.id.tv_three_price).length() > 0);
        return premium;
    }

    private static List<String> servedSince(int from) {
        List<String> served = Backend.served();
        return served.subList(from, served.size());
    }

    @Test
    public void premiumListsProductsBuysUnpaidAndTheTrialIsRefused() {
        Activity premium = openPremium();
        assertEquals("Premium for one month", Host.text(premium, R.id.tv_one_title));
        assertEquals("$4.99", Host.text(premium, R.id.tv_one_price));
        assertEquals("Premium for six months", Host.text(premium, R.id.tv_two_title));
        assertEquals("$19.99", Host.text(premium, R.id.tv_two_price));
        assertEquals("Premium for twelve months", Host.text(premium, R.id.tv_three_title));
        assertEquals("$29.99", Host.text(premium, R.id.tv_three_price));

        // The log's current size marks where the requests of this test begin.
        int from = Backend.served().size();
        premium.findViewById(R.id.item_one_month).performClick();
        // With no purchase delivered, a second of looper time leaves the sku and token empty and
        // the tier at 1, and no request is served.
        Host.run(1000);
        UserDefaults stored = new UserDefaults(premium);
        assertEquals("", stored.getSku());
        assertEquals("", stored.getPurchaseToken());
        assertEquals(1, stored.getIsFreeOrTrialOrPremium());
        assertTrue(servedSince(from).isEmpty());

        premium.findViewById(R.id.btn_trial).performClick();
        Host.waitFor("the trial answer",
                () -> dialogText().contains("The free trial could not be activated for this device."));
        ImageView icon = ShadowDialog.getLatestDialog().findViewById(R.id.img_trial_error);
        assertEquals(R.drawable.ic_error_outline, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The error shown follows a claimtrial request to the backend, and its icon is the
        // error-outline drawable.
        assertTrue(servedSince(from).contains("POST /noon/claimtrial"));
        // Dismissing the error leads to an onCallGenInitResponse call, then FreeConnectActivity is
        // started and the premium screen finishes.
        ok();
        Host.waitFor("the main screen", () -> Host.app().peekNextStartedActivity() != null);
        assertTrue(servedSince(from).contains("POST /functions/onCallGenInitResponse"));
        assertEquals(FreeConnectActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(premium.isFinishing());
    }

    @Test
    public void paidPurchaseIsConsumedSentForVerificationAndRefused() {
        Activity premium = openPremium();
        int from = Backend.served().size();
        premium.findViewById(R.id.item_six_month).performClick();
        Host.run(100);
        // Feeds a purchase of item_two for this package to the screen after the six-month item is
        // tapped.
        PaidPurchase.deliver((PremiumActivity) premium, "item_two", premium.getPackageName());
        Host.waitFor("the verification answer",
                () -> "Purchase is not verified. Try again!".equals(ShadowToast.getTextOfLatestToast()));
        UserDefaults stored = new UserDefaults(premium);
        assertEquals("item_two", stored.getSku());
        // The sku, consumption state "1" and a non-empty token are stored even though verification
        // is refused, and the tier stays 1.
        assertEquals("1", stored.getConsumptionState());
        assertFalse(stored.getPurchaseToken().isEmpty());
        assertEquals(1, stored.getIsFreeOrTrialOrPremium());
        assertTrue(servedSince(from).contains("POST /noon/markandroiddevicepremium"));
        // The refusal is only a toast: no dialog text is shown and no activity is started.
        assertEquals("", dialogText());
        assertNull(Host.nextStarted());
    }

    @Test
    public void ratingPopupNotNowThenRate() {
        JsonObject rateUs = Backend.data().getAsJsonObject("firestore").getAsJsonObject("configurations")
                .getAsJsonObject("rateUsConfigs");
        // The two delays are zero only while startApp runs; the second main screen below still
        // shows the popup after the data is restored, so the values taken at start are the ones
        // that apply.
        JsonObject before = rateUs.deepCopy();
        rateUs.addProperty("showInAppRatePopupToFreshUserAfterDays", 0);
        rateUs.addProperty("repeatInAppRatePopupDaysDelay", 0);
        Activity main;
        try {
            main = Host.startApp();
        } finally {
            rateUs.add("showInAppRatePopupToFreshUserAfterDays", before.get("showInAppRatePopupToFreshUserAfterDays"));
            rateUs.add("repeatInAppRatePopupDaysDelay", before.get("repeatInAppRatePopupDaysDelay"));
        }
        // A bound connection whose class is in the Play Core packages is taken as the in-app
        // review request.
        assertTrue("in-app review asked of Play Core", reviewRequested());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutRating).getVisibility());
        // now is taken before the tap, so a stored lastPopupShown of at least now shows that the
        // tap recorded the current time.
        long now = System.currentTimeMillis() / 1000;
        tap(main, R.string.not_now);
        assertEquals(View.GONE, main.findViewById(R.id.layoutRating).getVisibility());
        UserDefaults stored = new UserDefaults(main);
        assertTrue(stored.getLastPopupShown() >= now);
        assertFalse(stored.isPopupOpened());

        // no days between popups here: the next main screen shows it again
        main = Host.launch(FreeConnectActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutRating).getVisibility());
        // Rate opens the store page, hides the banner and marks the popup opened, so a new main
        // screen no longer shows it.
        tap(main, R.string.rate);
        Intent store = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=app.freecall.vpn", store.getDataString());
        assertEquals(View.GONE, main.findViewById(R.id.layoutRating).getVisibility());
        assertTrue(new UserDefaults(main).isPopupOpened());
        assertEquals(View.GONE, Host.launch(FreeConnectActivity.class).findViewById(R.id.layoutRating).getVisibility());
    }

    /**
     * Scans the application's bound service connections by class name; none found gives false.
     */
    private static boolean reviewRequested() {
        for (ServiceConnection connection : Host.app().getBoundServiceConnections()) {
            if (connection.getClass().getName().startsWith("com.google.android.play.core.")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rateUsRule() {
        Context context = RuntimeEnvironment.getApplication();
        AdsAndPopupInfo rule = new AdsAndPopupInfo(context);
        UserDefaults stored = new UserDefaults(context);
        long now = System.currentTimeMillis() / 1000;
        // Due 2 days after install, repeated every 3 days. Installed 1 day ago gives false and 2
        // days gives true; last shown 2 days ago gives false and 3 days gives true; once the popup
        // has been opened, the answer is false. Each change is saved before the rule is asked.
        stored.setInAppRatePopup(2);
        stored.setPopupPeriod(3);
        stored.setInstallUnixTime(now - DAY);
        stored.save();
        assertFalse("installed too recently", rule.showInAPPRatePopup());

        stored.setInstallUnixTime(now - 2 * DAY);
        stored.save();
        assertTrue("due, never shown", rule.showInAPPRatePopup());

        stored.setLastPopupShown(now - 2 * DAY);
        stored.save();
        assertFalse("shown within the repeat delay", rule.showInAPPRatePopup());

        stored.setLastPopupShown(now - 3 * DAY);
        stored.save();
        assertTrue("the repeat delay is over", rule.showInAPPRatePopup());

        stored.setPopupOpened(true);
        stored.save();
        assertFalse("already rated", rule.showInAPPRatePopup());
    }
}

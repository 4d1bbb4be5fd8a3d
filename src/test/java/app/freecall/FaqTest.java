/*
 * Tests the FAQ screen reached from the drawer. Questions must appear in the order of the
 * backend's "faqs" array, and each answer opens and closes on tap and keeps that state when its
 * row is rebound. A fetch that fails must still close the progress dialog. A premium user leaving
 * the FAQ screen lands on PremiumConnectActivity, which stores the secret string current at that
 * moment. The premium test edits Backend.data in place and puts the values back in finally, so
 * later runs see the original data.
 */
package app.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.freecall.activity.FAQActivity;
import app.freecall.activity.PremiumConnectActivity;
import app.freecall.vpn.R;
import app.utils.UserDefaults;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

/** Issue 3: the FAQ screen from the drawer, and the way back to the premium main screen. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    /** Opens the drawer on the main screen, taps FAQs and follows to the FAQ screen. */
    private static Activity openFaqs(Activity main) {
        main.findViewById(R.id.iv_menu).performClick();
        main.findViewById(R.id.rl_faqs).performClick();
        // peekNextStartedActivity leaves the intent on the list, so follow can still take it once
        // it is FAQActivity.
        Host.waitFor("the FAQ screen", () -> {
            Intent next = Host.app().peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(FAQActivity.class.getName());
        });
        return Host.follow();
    }

    @Test
    public void faqsListedInOrderAndAnswersOpenAndClose() {
        Activity faqs = openFaqs(Host.startApp());
        RecyclerView list = faqs.findViewById(R.id.rvFaqs);
        JsonArray expected = Backend.data().getAsJsonArray("faqs");
        // The rows arrive after the fetch, so the looper is stepped until the list has as many
        // children as the array has entries.
        Host.waitFor("the FAQ rows", () -> list.getChildCount() == expected.size());
        for (int i = 0; i < expected.size(); i++) {
            TextView question = list.getChildAt(i).findViewById(R.id.tvQuestion);
            assertEquals(expected.get(i).getAsJsonObject().get("question").getAsString(), question.getText().toString());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The loading dialog must be gone once the rows are shown.
        assertTrue("a dialog is left over the list", dialog == null || !dialog.isShowing());

        // The second row, index 1, is used so that rebinding its holder to position 0 gives it a
        // different question.
        View row = list.getChildAt(1);
        View answer = row.findViewById(R.id.llAnsView);
        assertEquals(View.GONE, answer.getVisibility());
        row.findViewById(R.id.rlQuestion).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(expected.get(1).getAsJsonObject().get("answer").getAsString(),
                ((TextView) row.findViewById(R.id.tvAns)).getText().toString());
        // the row recycled for the first question, then for its own again
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
        // Binding the holder to position 0 hides the answer and binding it back to 1 shows it
        // again, so the open state follows the item's position, not the view.
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.GONE, answer.getVisibility());
        list.getAdapter().bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, answer.getVisibility());
        row.findViewById(R.id.rlQuestion).performClick();
        assertEquals(View.GONE, answer.getVisibility());
    }

    @Test
    public void failedFetchClosesTheProgressDialog() {
        Activity main = Host.startApp();
        // While offline, the backend URL points at port 1, so the fetch fails and the test checks
        // that the "Getting FAQ Data" dialog still closes.
        Host.offline(() -> {
            openFaqs(main);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("Getting FAQ Data"));
            Host.waitFor("the progress dialog to close", () -> !dialog.isShowing());
        });
    }

    @Test
    public void premiumUserBackFromFaqsOpensPremiumConnectWhichStoresSecret() {
        JsonObject data = Backend.data();
        JsonObject devices = data.getAsJsonObject("devices");
        JsonObject secret = data.getAsJsonObject("database").getAsJsonObject("secretString");
        String oldSecret = secret.get("appSecretStringForFunctionCalls").getAsString();
        // An empty devices map and a default isFreeOrTrialOrPremium of 3 make the freshly started
        // device a premium user for this run.
        data.add("devices", new JsonObject());
        data.getAsJsonObject("deviceDefaults").addProperty("isFreeOrTrialOrPremium", 3);
        try {
            Activity faqs = openFaqs(Host.startApp());
            // The secret is changed only after the FAQ screen is open, so a stored
            // "rotated-secret" can only come from a fetch made after back.
            secret.addProperty("appSecretStringForFunctionCalls", "rotated-secret");
            faqs.onBackPressed();
            Activity premium = Host.follow();
            assertTrue(premium instanceof PremiumConnectActivity);
            UserDefaults stored = new UserDefaults(RuntimeEnvironment.getApplication());
            Host.waitFor("the secret string", () -> stored.getSecretString().equals("rotated-secret"));
        } finally {
            data.add("devices", devices);
            // The default is put back as 1, the value the other tests run with.
            data.getAsJsonObject("deviceDefaults").addProperty("isFreeOrTrialOrPremium", 1);
            secret.addProperty("appSecretStringForFunctionCalls", oldSecret);
        }
    }
}

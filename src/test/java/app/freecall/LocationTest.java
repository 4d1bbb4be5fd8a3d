package app.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.freecall.activity.LocationActivity;
import app.freecall.vpn.R;
import app.utils.UserDefaults;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @After
    public void disconnect() {
        Host.endSession();
    }

    private static LocationActivity openLocations(Activity main) {
        ((View) main.findViewById(R.id.iv_location).getParent()).performClick();
        Host.waitFor("the location screen to open", main::isFinishing);
        LocationActivity locations = (LocationActivity) Host.follow();
        Host.run(100);
        return locations;
    }

    private static String search(LocationActivity locations, String query) {
        ((EditText) locations.findViewById(R.id.et_search)).setText(query);
        Host.run(100);
        return rows(locations.findViewById(R.id.rv_location));
    }

    /** The texts of every row, scrolling each into view as a user would. */
    private static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Host.run(50);
            out.append(Host.texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return out.toString();
    }

    @Test
    public void pickedLocationIsShownAndAskedForOnConnect() {
        JsonObject de = Backend.data().getAsJsonArray("nodes").get(2).getAsJsonObject();
        JsonElement nodeIP = de.get("nodeIP");
        de.addProperty("nodeIP", "localhost");
        try {
            Activity main = Host.startApp();
            ImageView flag = main.findViewById(R.id.iv_location);
            assertEquals(R.mipmap.country, shadowOf(flag.getDrawable()).getCreatedFromResId());

            LocationActivity locations = openLocations(main);
            assertEquals("Auto\nFree\nus\nFree\nde\nFree\nsg\nFree\ngb\nPremium\n",
                    rows(locations.findViewById(R.id.rv_location)));
            search(locations, "de");
            ((RecyclerView) locations.findViewById(R.id.rv_location)).getChildAt(0).performClick();
            assertEquals("de", new UserDefaults(locations).getRoutePrefix());

            main = Host.follow();
            Drawable shown = ((ImageView) main.findViewById(R.id.iv_location)).getDrawable();
            assertNotEquals(R.mipmap.country, shown == null ? 0 : shadowOf(shown).getCreatedFromResId());

            Host.connect(main);
            assertEquals("localhost:" + java.net.URI.create(Backend.url()).getPort(),
                    new UserDefaults(RuntimeEnvironment.getApplication()).getAnyConnectServer());
        } finally {
            de.add("nodeIP", nodeIP);
        }
    }

    @Test
    public void searchKeepsMatchingPrefixesAndClearingShowsAll() {
        LocationActivity locations = openLocations(Host.startApp());
        assertEquals("us\nFree\nsg\nFree\n", search(locations, "S"));
        assertEquals("de\nFree\n", search(locations, "de"));
        assertEquals("", search(locations, "fr"));
        assertEquals("Auto\nFree\nus\nFree\nde\nFree\nsg\nFree\ngb\nPremium\n", search(locations, ""));
    }
}

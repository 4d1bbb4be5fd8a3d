/*
 * Tests the location picker. The list shows Auto and one row per location with its tier, and every
 * visible row's flag is a different bitmap loaded from the backend. A search narrows the rows and
 * an empty one shows all of them again. Picking a row stores its route prefix and returns to the
 * main screen showing the same flag bitmap; connecting then uses that node's address. The helpers
 * step the looper after each action, and endSession after each test stops any tunnel left up.
 */
package app.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.freecall.activity.LocationActivity;
import app.freecall.vpn.R;
import app.utils.UserDefaults;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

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
        // 100 ms of looper time lets the list fill before the test reads it.
        Host.run(100);
        return locations;
    }

    private static String search(LocationActivity locations, String query) {
        ((EditText) locations.findViewById(R.id.et_search)).setText(query);
        // 100 ms lets the list update to the new query before its rows are read.
        Host.run(100);
        return rows(locations.findViewById(R.id.rv_location));
    }

    /** The texts of every row, scrolling each into view as a user would. */
    private static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling each position into view and stepping 50 ms lays out its holder;
            // findViewHolderForAdapterPosition returns null for rows that are not laid out.
            list.scrollToPosition(i);
            Host.run(50);
            out.append(Host.texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return out.toString();
    }

    /** The image a flag view shows once Glide has loaded it from the backend. */
    private static Bitmap flag(ImageView view) {
        Host.waitFor("a flag", () -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void pickedLocationIsShownAndAskedForOnConnect() {
        // The test later picks "de" and expects the stored server to be localhost, so this node's
        // nodeIP is replaced for the run and restored in finally.
        JsonObject de = Backend.data().getAsJsonArray("nodes").get(2).getAsJsonObject();
        JsonElement nodeIP = de.get("nodeIP");
        de.addProperty("nodeIP", "localhost");
        try {
            Activity main = Host.startApp();
            ImageView flag = main.findViewById(R.id.iv_location);
            // Before any pick, the main screen shows the generic country mipmap.
            assertEquals(R.mipmap.country, shadowOf(flag.getDrawable()).getCreatedFromResId());

            LocationActivity locations = openLocations(main);
            RecyclerView list = locations.findViewById(R.id.rv_location);
            // Each row adds its name and its tier as two lines: Auto first, and gb the only
            // Premium row.
            assertEquals("Auto\nFree\nus\nFree\nde\nFree\nsg\nFree\ngb\nPremium\n", rows(list));
            Set<Bitmap> flags = new HashSet<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                flags.add(flag(list.getChildAt(i).findViewById(R.id.iv_flag)));
            }
            // The set holds distinct bitmaps, so its size equals the child count only if no two
            // visible rows share one.
            assertEquals(list.getChildCount(), flags.size());
            search(locations, "de");
            // After searching "de", that row is the only one, at child 0.
            Bitmap picked = flag(list.getChildAt(0).findViewById(R.id.iv_flag));
            list.getChildAt(0).performClick();
            assertEquals("de", new UserDefaults(locations).getRoutePrefix());

            // Picking finishes the picker and starts the main screen, which follow launches.
            main = Host.follow();
            // The main screen shows the very Bitmap instance the picked row showed, not just one
            // with equal pixels.
            assertSame(picked, flag(main.findViewById(R.id.iv_location)));

            Host.connect(main);
            // The stored server joins the picked node's nodeIP with the backend's port, here
            // "localhost:" and that port.
            assertEquals("localhost:" + java.net.URI.create(Backend.url()).getPort(),
                    new UserDefaults(RuntimeEnvironment.getApplication()).getAnyConnectServer());
        } finally {
            de.add("nodeIP", nodeIP);
        }
    }

    @Test
    public void searchKeepsMatchingPrefixesAndClearingShowsAll() {
        LocationActivity locations = openLocations(Host.startApp());
        // An upper-case "S" still keeps us and sg and drops Auto, de and gb.
        assertEquals("us\nFree\nsg\nFree\n", search(locations, "S"));
        assertEquals("de\nFree\n", search(locations, "de"));
        // A query that matches nothing leaves no rows, so rows returns the empty string.
        assertEquals("", search(locations, "fr"));
        assertEquals("Auto\nFree\nus\nFree\nde\nFree\nsg\nFree\ngb\nPremium\n", search(locations, ""));
    }

    @Test
    public void emptySearchOnAFreshScreenKeepsAllRows() {
        LocationActivity locations = openLocations(Host.startApp());
        // An empty query on a screen that has not been searched yet still lists every row.
        assertEquals("Auto\nFree\nus\nFree\nde\nFree\nsg\nFree\ngb\nPremium\n", search(locations, ""));
    }
}

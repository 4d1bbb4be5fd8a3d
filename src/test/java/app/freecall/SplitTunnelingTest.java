/*
 * Checks the split tunneling screen against four fake installed packages: which apps it lists, how
 * search and ticking switch the Save button, and what saving writes to VPNDatabase. The @Before
 * step installs the packages through the shadow package manager, and @After clears every table, so
 * a saved choice never carries into the next test. open reaches the screen through the main
 * screen's drawer. rows and tick work on the RecyclerView's attached children, so their indexes
 * follow the visible order after any search. Of the four packages, only Maps and Chrome are
 * listed, next to the app itself.
 */
package app.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.VPNDatabase;
import app.freecall.activity.FreeConnectActivity;
import app.freecall.model.InstalledApp;
import app.freecall.vpn.R;

import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplitTunnelingTest {

    @Before
    public void installApps() {
        install("com.example.maps", "Maps", 0, Manifest.permission.INTERNET);
        install("com.example.notes", "Notes", 0);
        // Both system packages request INTERNET, yet only Chrome shows up in the list.
        install("com.android.chrome", "Chrome", ApplicationInfo.FLAG_SYSTEM, Manifest.permission.INTERNET);
        install("com.android.dialer", "Phone", ApplicationInfo.FLAG_SYSTEM, Manifest.permission.INTERNET);
    }

    @After
    public void clearDatabase() {
        // Runs after each test so apps saved by one test don't set the ticks in the next.
        VPNDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
    }

    private static void install(String packageName, String label, int flags, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The varargs may be empty, as for Notes, which gives a package that requests no
        // permissions.
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // Installing through the shadow makes the package show up in the app's package manager
        // queries.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static Activity open(Activity main) {
        // The drawer entry finishes the main screen as it starts the split screen, so the wait is
        // on main finishing.
        DrawerTest.tap(main, R.id.rl_split_tunneling);
        Host.waitFor("the split tunneling screen", main::isFinishing);
        Activity split = Host.follow();
        // 700 ms of run time lets the app list load before rows are read.
        Host.run(700);
        return split;
    }

    /** Each listed app's name with its box, as "name=ticked". */
    private static String rows(Activity split) {
        RecyclerView list = split.findViewById(R.id.recyclerView);
        StringBuilder out = new StringBuilder();
        // Only children attached to the RecyclerView are read, so rows scrolled out of view would
        // be missing; the lists here are short.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.tvInstalledAppName)).getText())
                    .append('=').append(((CheckBox) list.getChildAt(i).findViewById(R.id.checkBox)).isChecked()).append(' ');
        }
        // trim drops the trailing space; an empty list gives an empty string.
        return out.toString().trim();
    }

    private static void tick(Activity split, int row) {
        RecyclerView list = split.findViewById(R.id.recyclerView);
        // row indexes the visible children, so after a search row 0 is the first match.
        list.getChildAt(row).findViewById(R.id.checkBox).performClick();
    }

    private static void search(Activity split, String text) {
        ((EditText) split.findViewById(R.id.etSearch)).setText(text);
        // 200 ms lets the filtered list settle before it is read.
        Host.run(200);
    }

    @Test
    public void unselectedAppIsSavedAndKept() {
        Activity split = open(Host.startApp());
        // Save starts deselected because nothing yet differs from the stored choice.
        assertEquals("FreeCall VPN=true Maps=true Chrome=true", rows(split));
        assertFalse(split.findViewById(R.id.btnSave).isSelected());

        // Search ignores case: "MA" finds only Maps.
        search(split, "MA");
        assertEquals("Maps=true", rows(split));
        tick(split, 0);
        assertTrue(split.findViewById(R.id.btnSave).isSelected());
        split.findViewById(R.id.btnSave).performClick();
        assertEquals("Split tunneling settings saved.", ShadowToast.getTextOfLatestToast());

        TreeMap<String, Boolean> stored = new TreeMap<>();
        for (InstalledApp app : VPNDatabase.getDatabase(split).appDao().getAll()) {
            stored.put(app.getPackageName(), app.getSelected());
        }
        // TreeMap sorts by package name so the expected string has a fixed order; Maps, the one
        // unticked app, is the only false.
        assertEquals("{app.freecall.vpn=true, com.android.chrome=true, com.example.maps=false}", stored.toString());

        // Saving returns to the main screen, and reopening split tunneling from there shows the
        // stored choice.
        Activity main = Host.follow();
        assertEquals(FreeConnectActivity.class, main.getClass());
        assertEquals("FreeCall VPN=true Maps=false Chrome=true", rows(open(main)));
    }

    @Test
    public void saveIsOnOnlyWhileTheChoiceDiffers() {
        Activity split = open(Host.startApp());
        // Row 2 is Chrome; ticking it twice brings back the stored state, so Save turns off again.
        tick(split, 2);
        assertTrue(split.findViewById(R.id.btnSave).isSelected());
        tick(split, 2);
        assertFalse(split.findViewById(R.id.btnSave).isSelected());

        search(split, "maps");
        // Maps is unticked while the list is filtered; clearing the search keeps that change, now
        // at row 1 of the full list.
        tick(split, 0);
        search(split, "");
        assertEquals("FreeCall VPN=true Maps=false Chrome=true", rows(split));
        assertTrue(split.findViewById(R.id.btnSave).isSelected());
        // Ticking Maps again at its full-list position matches the stored choice and turns Save
        // off.
        tick(split, 1);
        assertFalse(split.findViewById(R.id.btnSave).isSelected());
        assertEquals("FreeCall VPN=true Maps=true Chrome=true", rows(split));
    }
}

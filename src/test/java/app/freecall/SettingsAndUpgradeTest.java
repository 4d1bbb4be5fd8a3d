/*
 * Starts the app, opens the settings and upgrade-plan screens in turn, and compares every visible
 * text in each window, in order, with what that screen should show.
 */
package app.freecall;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.freecall.activity.SettingsActivity;
import app.freecall.activity.UpgradePlanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndUpgradeTest {

    @Test
    public void settingsAndUpgradePlanOpenWithTheirLayouts() {
        Host.startApp();
        Activity settings = Host.launch(SettingsActivity.class);
        assertEquals("Back\nSettings\n", Host.texts(settings.getWindow().getDecorView()));

        Activity upgrade = Host.launch(UpgradePlanActivity.class);
        // Host.run(100) comes before the check, so the Ad entry is already present in the upgrade
        // screen's text dump.
        Host.run(100);
        assertEquals("Back\nUpgrade plan\nAd\n", Host.texts(upgrade.getWindow().getDecorView()));
    }
}

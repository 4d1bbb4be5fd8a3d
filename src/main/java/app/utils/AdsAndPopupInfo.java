package app.utils;

import android.content.Context;

/**
 * Decides from the rate-us values in UserDefaults whether the in-app rating popup is due.
 */
public class AdsAndPopupInfo {

    private static final long SECONDS_PER_DAY = 24 * 60 * 60;

    private final Context context;

    public AdsAndPopupInfo(Context context) {
        this.context = context;
    }

    /**
     * True when the app was installed at least getInAppRatePopup() days ago, the user has not
     * rated it yet, and the popup was never shown or was last shown at least getPopupPeriod() days
     * ago. Times are Unix seconds.
     */
    public boolean showInAPPRatePopup() {
        UserDefaults userDefaults = new UserDefaults(context);
        long now = System.currentTimeMillis() / 1000;

        if (userDefaults.isPopupOpened()) {
            return false;
        }
        if (now - userDefaults.getInstallUnixTime() < userDefaults.getInAppRatePopup() * SECONDS_PER_DAY) {
            return false;
        }
        long lastShown = userDefaults.getLastPopupShown();
        return lastShown == 0 || now - lastShown >= userDefaults.getPopupPeriod() * SECONDS_PER_DAY;
    }
}

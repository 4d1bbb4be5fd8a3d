// Stand-in for the OpenConnect client library's list of other apps allowed to control the VPN:
// the package names are kept in SharedPreferences.
package app.openconnect.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class ExternalAppDatabase {

    private static final String PREFS_NAME = "openconnect_external_apps";
    private static final String KEY_ALLOWED = "allowed_apps";

    private final SharedPreferences mPrefs;

    public ExternalAppDatabase(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void addApp(String packageName) {
        // A copy: the set returned by getStringSet must not be modified.
        Set<String> allowed = new HashSet<>(mPrefs.getStringSet(KEY_ALLOWED, new HashSet<String>()));
        allowed.add(packageName);
        mPrefs.edit().putStringSet(KEY_ALLOWED, allowed).apply();
    }
}

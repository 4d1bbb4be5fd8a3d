// Stand-in for the OpenConnect client library's profile manager: profiles kept in SharedPreferences
// (one entry per profile, UUID string -> name), so they survive a restart.
package app.openconnect.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.openconnect.VpnProfile;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ProfileManager {

    private static final String PREFS_NAME = "openconnect_profiles";

    private static SharedPreferences sPrefs;
    private static final Map<String, VpnProfile> sProfiles = new LinkedHashMap<>();

    /**
     * Loads the saved profiles. Called once from Application.onCreate.
     */
    public static synchronized void init(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sProfiles.clear();
        for (Map.Entry<String, ?> entry : sPrefs.getAll().entrySet()) {
            sProfiles.put(entry.getKey(),
                    new VpnProfile((String) entry.getValue(), UUID.fromString(entry.getKey())));
        }
    }

    public static synchronized Collection<VpnProfile> getProfiles() {
        return sProfiles.values();
    }

    /**
     * Makes a profile with a new UUID and saves it.
     */
    public static synchronized VpnProfile create(String name) {
        VpnProfile profile = new VpnProfile(name);
        String uuid = profile.getUUID().toString();
        sProfiles.put(uuid, profile);
        sPrefs.edit().putString(uuid, name).apply();
        return profile;
    }

    /**
     * The profile saved under this UUID string, or null.
     */
    public static synchronized VpnProfile get(String uuid) {
        if (uuid == null) {
            return null;
        }
        return sProfiles.get(uuid);
    }
}

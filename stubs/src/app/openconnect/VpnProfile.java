// Stand-in for the OpenConnect client library's VPN profile: a name under a UUID.
package app.openconnect;

import java.util.UUID;

public class VpnProfile {

    public String name;

    private final UUID mUuid;

    public VpnProfile(String name) {
        this(name, UUID.randomUUID());
    }

    public VpnProfile(String name, UUID uuid) {
        this.name = name;
        this.mUuid = uuid;
    }

    public UUID getUUID() {
        return mUuid;
    }
}

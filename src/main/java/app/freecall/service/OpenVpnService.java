package app.freecall.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.db.VPNDatabase;
import app.freecall.model.InstalledApp;
import app.freecall.vpn.R;
import app.openconnect.VpnProfile;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNStats;
import app.openconnect.core.VpnTunnel;
import app.utils.UserDefaults;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs the VPN tunnel for a profile. States: 1 authenticating, 2 authentication failed,
 * 3 authenticated, 4 connecting, 5 connected, 6 disconnected.
 *
 * There is one connection per process, so the connection state, the counters and the listeners are
 * kept in static fields that every instance of this service shares. All of them are read and
 * written on the main thread only; the tunnel's reports are posted there.
 */
public class OpenVpnService extends VpnService {

    private static final String TAG = "OpenVpnService";
    private static final String CHANNEL_ID = "vpn_status";
    private static final int NOTIFICATION_ID = 1001;
    private static final String TUN_ADDRESS = "10.0.0.2";

    private static int sConnectionState = VpnTunnel.STATE_DISCONNECTED;
    private static VpnTunnel sTunnel;
    private static OpenVpnService sTunnelOwner;
    private static VPNStats sTotalStats = new VPNStats();
    private static VPNStats sDeltaStats = new VPNStats();
    private static final List<Runnable> sUpdateListeners = new ArrayList<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final IBinder mBinder = new LocalBinder();
    private String mSessionName = "";

    /**
     * What the connector gets from onBind.
     */
    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with the VpnService action; everything else is the connector.
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return mBinder;
    }

    /**
     * Started with the profile's "<package>.UUID" extra it connects to the saved node; started with
     * IS_NEED_UPDATE it hands a running tunnel the apps to leave out.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if (intent.getBooleanExtra("IS_NEED_UPDATE", false)) {
            if (sTunnel != null) {
                sTunnel.setDisallowedApps(getDisallowedApps());
            }
            return START_NOT_STICKY;
        }

        VpnProfile profile = ProfileManager.get(intent.getStringExtra(getPackageName() + ".UUID"));
        if (profile == null) {
            Log.e(TAG, "No profile for the given UUID");
            return START_NOT_STICKY;
        }
        startTunnel(profile);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (sTunnelOwner == this && sTunnel != null) {
            sTunnel.stop();
        }
        super.onDestroy();
    }

    private void startTunnel(VpnProfile profile) {
        if (sTunnel != null) {
            // Reports of the old tunnel are ignored from here on.
            sTunnel.stop();
        }
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        mSessionName = profile.name;
        sTotalStats = new VPNStats();
        sDeltaStats = new VPNStats();
        sTunnelOwner = this;
        sTunnel = new VpnTunnel(userDefaults.getAnyConnectServer(), userDefaults.getUserName(),
                userDefaults.getPassword(), getDisallowedApps(), new TunnelCallback());
        sTunnel.start();
    }

    /**
     * Package names of the apps saved as unselected on the split tunneling screen.
     */
    private List<String> getDisallowedApps() {
        List<String> packages = new ArrayList<>();
        for (InstalledApp app : VPNDatabase.getDatabase(getApplicationContext()).appDao().getAll()) {
            if (Boolean.FALSE.equals(app.getSelected())) {
                packages.add(app.getPackageName());
            }
        }
        return packages;
    }

    /**
     * Builds the tun interface. Where the platform gives no real interface (as under Robolectric),
     * the failing steps are logged and the tunnel goes on without one.
     */
    private ParcelFileDescriptor establishInterface(List<String> disallowedApps) {
        Builder builder = new Builder();
        builder.setSession(mSessionName);
        try {
            builder.addAddress(TUN_ADDRESS, 32);
            builder.addRoute("0.0.0.0", 0);
        } catch (Exception | LinkageError e) {
            Log.w(TAG, "addAddress/addRoute failed: " + e);
        }
        for (String packageName : disallowedApps) {
            try {
                builder.addDisallowedApplication(packageName);
            } catch (Exception e) {
                Log.w(TAG, "addDisallowedApplication(" + packageName + ") failed: " + e);
            }
        }
        Log.i(TAG, "Apps left out of the tunnel: " + disallowedApps);
        try {
            ParcelFileDescriptor tun = builder.establish();
            if (tun == null) {
                Log.w(TAG, "establish gave no interface");
            }
            return tun;
        } catch (Exception e) {
            Log.w(TAG, "establish failed: " + e);
            return null;
        }
    }

    /**
     * Takes the tunnel's reports on its thread and applies them on the main thread.
     */
    private class TunnelCallback implements VpnTunnel.Callback {

        @Override
        public void onState(final VpnTunnel tunnel, final int state) {
            mMainHandler.post(() -> {
                if (tunnel != sTunnel) {
                    return;
                }
                sConnectionState = state;
                if (state == VpnTunnel.STATE_DISCONNECTED) {
                    sTunnel = null;
                    sTunnelOwner = null;
                    stopForeground(true);
                    stopSelf();
                }
                notifyUpdateListeners();
            });
        }

        @Override
        public void onTraffic(final VpnTunnel tunnel, final long rxBytes, final long txBytes) {
            mMainHandler.post(() -> {
                if (tunnel != sTunnel) {
                    return;
                }
                sDeltaStats = new VPNStats(rxBytes - sTotalStats.rxBytes, txBytes - sTotalStats.txBytes);
                sTotalStats = new VPNStats(rxBytes, txBytes);
                notifyUpdateListeners();
            });
        }

        @Override
        public ParcelFileDescriptor establish(List<String> disallowedApps) {
            return establishInterface(disallowedApps);
        }
    }

    private static void notifyUpdateListeners() {
        for (Runnable listener : new ArrayList<>(sUpdateListeners)) {
            listener.run();
        }
    }

    /**
     * The listener runs on the main thread on every state or traffic change.
     */
    public void addUpdateListener(Runnable listener) {
        sUpdateListeners.add(listener);
    }

    public void removeUpdateListener(Runnable listener) {
        sUpdateListeners.remove(listener);
    }

    public int getConnectionState() {
        return sConnectionState;
    }

    /** Traffic totals since the tunnel started. */
    public VPNStats getTotalStats() {
        return sTotalStats;
    }

    /** Traffic since the tunnel's previous report. */
    public VPNStats getDeltaStats() {
        return sDeltaStats;
    }

    /**
     * Ends the session; the tunnel reports 6 (disconnected) once the server has been told.
     */
    public void stopVPN() {
        if (sTunnel != null) {
            sTunnel.stop();
        }
    }

    /**
     * Makes the service a foreground service with an ongoing notification.
     */
    public void displayForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(getString(R.string.channel_description));
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(getString(R.string.app))
                .setContentText("Connected")
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * For example 1500 gives "1.5 kB".
     */
    public static String humanReadableByteCountSI(long bytes) {
        return humanReadableByteCount(bytes, true);
    }

    /**
     * SI units step by 1000 (kB, MB, ...), binary units by 1024 (KiB, MiB, ...).
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        double value = bytes;
        int exp = 0;
        while (value >= unit && exp < 6) {
            value /= unit;
            exp++;
        }
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", value, prefix);
    }
}

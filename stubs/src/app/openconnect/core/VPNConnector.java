// Stand-in for the OpenConnect client library's connector: binds the VPN service and calls
// onUpdate, on the main thread, once bound and on every state or traffic change the service reports.
package app.openconnect.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.freecall.service.OpenVpnService;

public abstract class VPNConnector {

    public OpenVpnService service;

    /** Totals since the tunnel started. */
    public VPNStats newStats = new VPNStats();

    /** Traffic since the previous report. */
    public VPNStats deltaStats = new VPNStats();

    private final Context mContext;
    private final Runnable mUpdate = () -> update();
    private boolean mUnbound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (mUnbound) {
                // Android delivers no connection after unbindService; the host may.
                return;
            }
            service = ((OpenVpnService.LocalBinder) binder).getService();
            service.addUpdateListener(mUpdate);
            update();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * isActivity tells whether the owner is a screen; this stand-in opens no dialogs of its own,
     * so it makes no difference here.
     */
    public VPNConnector(Context context, boolean isActivity) {
        mContext = context;
        mContext.bindService(new Intent(mContext, OpenVpnService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService service);

    /**
     * This stand-in shows no dialogs, so there is none to close.
     */
    public void stopActiveDialog() {
    }

    public void unbind() {
        mUnbound = true;
        if (service != null) {
            service.removeUpdateListener(mUpdate);
        }
        mContext.unbindService(mConnection);
    }

    private void update() {
        newStats = service.getTotalStats();
        deltaStats = service.getDeltaStats();
        onUpdate(service);
    }
}

// Stand-in for the OpenConnect client library's connection thread, i.e. the link to the VPN server
// and the tun device. It speaks the node protocol of the backend stand-in over plain HTTP:
//   POST /vpn/connect {"username","password"} -> 200 {"session"} | 401
//   POST /vpn/echo?session=<id> raw bytes     -> 200 the same bytes | 401
//   POST /vpn/disconnect?session=<id>         -> 200
// While connected it echoes a small packet every second and counts the bytes it moves.
package app.openconnect.core;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

public class VpnTunnel implements Runnable {

    public static final int STATE_AUTHENTICATING = 1;
    public static final int STATE_AUTH_FAILED = 2;
    public static final int STATE_AUTHENTICATED = 3;
    public static final int STATE_CONNECTING = 4;
    public static final int STATE_CONNECTED = 5;
    public static final int STATE_DISCONNECTED = 6;

    private static final String TAG = "VpnTunnel";
    private static final int ECHO_INTERVAL_MILLIS = 1000;
    private static final int ECHO_PACKET_SIZE = 64;
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * What the tunnel asks of the VPN service that owns it.
     */
    public interface Callback {
        void onState(VpnTunnel tunnel, int state);

        void onTraffic(VpnTunnel tunnel, long rxBytes, long txBytes);

        /** Builds the tun interface leaving these apps out; may give null. */
        ParcelFileDescriptor establish(List<String> disallowedApps);
    }

    private final String mServer;
    private final String mUserName;
    private final String mPassword;
    private final Callback mCallback;
    private final Random mRandom = new Random();

    private List<String> mDisallowedApps;
    private boolean mDisallowedAppsChanged;
    private boolean mStopped;
    private ParcelFileDescriptor mTun;
    private long mRxBytes;
    private long mTxBytes;

    /**
     * server is the node address as "ip:port".
     */
    public VpnTunnel(String server, String userName, String password, List<String> disallowedApps,
                     Callback callback) {
        mServer = server;
        mUserName = userName;
        mPassword = password;
        mDisallowedApps = disallowedApps;
        mCallback = callback;
    }

    public void start() {
        Thread thread = new Thread(this, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Ends the session: the thread sends the disconnect and reports STATE_DISCONNECTED.
     */
    public synchronized void stop() {
        mStopped = true;
        notifyAll();
    }

    /**
     * Hands a new list of apps to leave out; a connected tunnel rebuilds its interface with it.
     */
    public synchronized void setDisallowedApps(List<String> disallowedApps) {
        mDisallowedApps = disallowedApps;
        mDisallowedAppsChanged = true;
        notifyAll();
    }

    public synchronized List<String> getDisallowedApps() {
        return mDisallowedApps;
    }

    @Override
    public void run() {
        String session = null;
        try {
            // Opening the link to the node comes first; the credentials are sent over it.
            mCallback.onState(this, STATE_CONNECTING);
            mCallback.onState(this, STATE_AUTHENTICATING);
            JSONObject credentials = new JSONObject();
            credentials.put("username", mUserName);
            credentials.put("password", mPassword);
            Response login = post("/vpn/connect", "application/json", credentials.toString().getBytes("UTF-8"));
            if (login.code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "connect answered " + login.code + ": " + new String(login.body, "UTF-8"));
                mCallback.onState(this, STATE_AUTH_FAILED);
                return;
            }
            session = new JSONObject(new String(login.body, "UTF-8")).getString("session");
            mCallback.onState(this, STATE_AUTHENTICATED);
            if (isStopped()) {
                return;
            }

            mCallback.onState(this, STATE_CONNECTING);
            mTun = mCallback.establish(getDisallowedApps());
            mCallback.onState(this, STATE_CONNECTED);

            while (waitForNextPacket()) {
                rebuildInterfaceIfAsked();
                byte[] packet = new byte[ECHO_PACKET_SIZE];
                mRandom.nextBytes(packet);
                Response echo = post("/vpn/echo?session=" + URLEncoder.encode(session, "UTF-8"),
                        "application/octet-stream", packet);
                if (echo.code != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, "echo answered " + echo.code + ", session ended by the server");
                    session = null;
                    break;
                }
                mTxBytes += packet.length;
                mRxBytes += echo.body.length;
                mCallback.onTraffic(this, mRxBytes, mTxBytes);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "VPN link to " + mServer + " failed", e);
        } finally {
            if (session != null) {
                try {
                    post("/vpn/disconnect?session=" + URLEncoder.encode(session, "UTF-8"),
                            "application/octet-stream", new byte[0]);
                } catch (IOException e) {
                    Log.e(TAG, "disconnect failed", e);
                }
            }
            closeTun();
            mCallback.onState(this, STATE_DISCONNECTED);
        }
    }

    private synchronized boolean isStopped() {
        return mStopped;
    }

    /**
     * Waits one echo interval; false once the tunnel is stopped.
     */
    private synchronized boolean waitForNextPacket() {
        long end = System.currentTimeMillis() + ECHO_INTERVAL_MILLIS;
        long left = ECHO_INTERVAL_MILLIS;
        while (!mStopped && !mDisallowedAppsChanged && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                mStopped = true;
            }
            left = end - System.currentTimeMillis();
        }
        return !mStopped;
    }

    private void rebuildInterfaceIfAsked() {
        List<String> apps;
        synchronized (this) {
            if (!mDisallowedAppsChanged) {
                return;
            }
            mDisallowedAppsChanged = false;
            apps = mDisallowedApps;
        }
        closeTun();
        mTun = mCallback.establish(apps);
    }

    private void closeTun() {
        if (mTun != null) {
            try {
                mTun.close();
            } catch (IOException e) {
                Log.e(TAG, "closing the tun device failed", e);
            }
            mTun = null;
        }
    }

    private Response post(String path, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + mServer + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            Response response = new Response();
            response.code = connection.getResponseCode();
            InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.body = in == null ? new byte[0] : readAll(in);
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static class Response {
        int code;
        byte[] body;
    }
}

/*
 * Runs the VPN client's main connect screen. A connect tap goes through connectVPNServer to
 * getServerInfo, which reads a base URL once from the Firebase Realtime Database and POSTs device
 * and route details to get credentials and a node address. Those are stored in UserDefaults, then
 * connectWithVPNServer and saveNodeAndStartVpn hand a profile to GrantPermissionsActivity. A
 * VPNConnector created in onResume and unbound in onPause reports service state, which
 * updateOpenConnectUI maps onto the isConnected and isConnecting flags that setupView draws. A
 * Firebase callable refreshes account tier, ad switches and the server list, while a
 * SecretStringListener attached in onCreate keeps the stored secret string used by both calls
 * current.
 */
package app.freecall.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.freecall.Application;
import app.freecall.fragment.DrawerFragment;
import app.freecall.model.Server;
import app.freecall.requestHandler.ApiUtils;
import app.freecall.service.OpenVpnService;
import app.freecall.vpn.R;
import app.openconnect.VpnProfile;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;
import app.utils.StringChecker;
import app.utils.UserDefaults;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumConnectActivity extends AppCompatActivity implements DrawerFragment.DrawerListener {

    private FirebaseDatabase database;
    /**
     * Points at the "Urls" node once onCreate has run; getServerInfo reads its base_url child, so
     * it must not be called before onCreate.
     */
    private DatabaseReference myRef;

    private ImageView ivLocation;
    /**
     * Reassigned from FirebaseFunctions.getInstance() at the start of each method that makes a
     * callable request.
     */
    private FirebaseFunctions mFunctions;

    private TextView tvUpVolume, tvDownVolume, tvUserType, tvLocation;
    private DrawerLayout drawerLayout;
    /**
     * Set true only by updateOpenConnectUI on state 5 and cleared on state 6 or any earlier state;
     * connectVPN uses it to choose between disconnecting and starting a new connection.
     */
    private boolean isConnected = false;

    /**
     * Null until the first onResume; onResume replaces it with a new connector every time and
     * onPause unbinds it, so it is only valid between those two callbacks.
     */
    private VPNConnector mConn = null;

    private LinearLayout llTopView, llViewPremium;
    private RelativeLayout rlUpgrade, rl_top_view_bg;
    /**
     * Set by connectVPN and by updateOpenConnectUI for states 1 to 4, and cleared on every error
     * path and once connected; while true and not connected, setupView shows the animation instead
     * of the top view.
     */
    private boolean isConnecting = false;
    private LottieAnimationView animationView;

    /**
     * Kept so onDestroy can detach the same instance that onCreate attached.
     */
    private SecretStringListener secretStringListener;

    /**
     * Timestamp taken when the credentials request is built; paired with finResponseDelay to
     * measure the round trip, for example 1000 then 1350 gives a stored delay of 350 ms.
     */
    private long initResponseDelay = 0L;
    private long finResponseDelay = 0L;

    private ScrollView llViewFree;

    /**
     * Used by the drawer's split-tunnelling entry to refuse changes while the tunnel is up;
     * returns false while the connector or its service is not bound yet.
     */
    private boolean checkConnectionState() {
        // 5 is the connected state of the VPN service
        return mConn != null && mConn.service != null && mConn.service.getConnectionState() == 5;
    }

    /**
     * Chooses the server at the stored selected position, falling back to the first entry and
     * saving position 0 when the position is out of range: with three servers and position 5,
     * index 0 is used. It then needs the node IP and port that getServerInfo stored; any
     * exception, including get(0) on an empty list, is printed and nothing starts.
     */
    private void connectWithVPNServer() {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        Server selectedServer = null;

        try {
            ArrayList<Server> serverList = userDefaults.getServerList();
            selectedServer = serverList.get(0);

            if (serverList.size() > userDefaults.getSelectedServerPosition()) {
                selectedServer = serverList.get(userDefaults.getSelectedServerPosition());
            } else {
                userDefaults.setSelectedServerPosition(0);
                userDefaults.save();
            }

            setLocation();

            String nodeIP = userDefaults.getNodeIP();
            // The port is stored as an int and turned into a string here so saveNodeAndStartVpn
            // can join it with the IP.
            String nodePort = "" + userDefaults.getNodePort();

            // An empty node IP means no credentials response has been stored yet, so the user is
            // sent to pick a location instead of connecting.
            if (!nodeIP.isEmpty()) {
                saveNodeAndStartVpn(nodeIP, nodePort);
            } else {
                Application.getInstance().showToast("Please select location");
                goToLocationPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a title-less dialog with a transparent window background from the incomplete-dialog
     * layout; the later dialogs in this class follow the same setup.
     */
    private void displayIncompleteAlert() {

        final Dialog dialog = new Dialog(PremiumConnectActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With both flags false, neither the back key nor a tap outside closes the dialog; only
        // the OK button does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.incomplete_dialog_layout);

        AppCompatButton ok_btn = dialog.findViewById(R.id.ok_btn);

        ok_btn.setOnClickListener(view -> {
                    dialog.dismiss();
                }
        );
        dialog.show();
    }

    /**
     * Called after the user confirms a session reset. It sends the device identity and the stored
     * secret string to the onCallGenInitResponse callable, then writes account tier, expiry, trial
     * eligibility, ad switches and the server list into UserDefaults and saves once. Required keys
     * are read with getX, which throws when a key is missing, so one absent key skips every setter
     * after it and the save; optional keys are guarded with has() and keep their old stored value
     * when absent.
     */
    private void getDetailFromInitAPI() {

        mFunctions = FirebaseFunctions.getInstance();
        ApiUtils apiUtils = new ApiUtils();
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        JSONObject params = new JSONObject();

        try {
            params.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
            params.put("firebaseDeviceID", userDefaults.getFirebaseDeviceID());
            params.put("deviceType", apiUtils.getDeviceType());
            params.put("devicePlatform", apiUtils.getDevicePlatform());
            params.put("deviceVersion", apiUtils.getDeviceVersion());
            params.put("appVersion", apiUtils.getAppVersion(getApplicationContext()));
            params.put("brandCode", apiUtils.getBrandCode());
            params.put("brandName", getString(R.string.app).toLowerCase());
            params.put("appSecretStringForFunctionCalls", userDefaults.getSecretString());
            // deviceCountry is always sent as an empty string.
            params.put("deviceCountry", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.wtf("-this", "762 get Server Info called ");

        // continueWith runs then() whether the call succeeded or failed; on failure
        // task.getResult() throws, so the continuation fails and only the failure listener runs,
        // logging the exception.
        mFunctions.getHttpsCallable("onCallGenInitResponse").call(params).continueWith(new Continuation<HttpsCallableResult, String>() {
            @Override
            public String then(@NonNull Task<HttpsCallableResult> task) {

                String result = task.getResult().getData().toString();

                try {

                    // The callable returns plain Java maps and lists; serialising them with Gson
                    // and reparsing gives an org.json object with the typed getters used below.
                    String json = new Gson().toJson(task.getResult().getData());
                    JSONObject obj = new JSONObject(json);
                    Log.wtf("-this", "JSON : " + obj.toString());

                    String expiryDate = obj.getString("expiryDate");
                    Boolean isEligibleForTrial = obj.getBoolean("isEligibleForTrial");
                    Boolean displayFullScreenAdd = obj.getBoolean("displayFullScreenAdd");
                    Boolean disconnectVpnSessionOnIncompleteAdd = obj.getBoolean("disconnectVpnSessionOnIncompleteAdd");
                    Boolean displayMainScreenBannerAdd = obj.getBoolean("displayMainScreenBannerAdd");
                    Boolean displayConnectingPopupBannerAdd = obj.getBoolean("displayConnectingPopupBannerAdd");
                    Boolean displayInfoScreenBannerAdd = obj.getBoolean("displayInfoScreenBannerAdd");
                    Boolean displayCouponScreenBannerAdd = obj.getBoolean("displayCouponScreenBannerAdd");
                    Boolean displayBuyPremiumScreenBannerAdd = obj.getBoolean("displayBuyPremiumScreenBannerAdd");
                    Boolean displayDisconnectPopupBannerAdd = obj.getBoolean("displayDisconnectPopupBannerAdd");
                    Boolean displayFullScreenAddOnStartup = obj.getBoolean("displayFullScreenAddOnStartup");
                    Boolean displayFullScreenAddOnDisconnect = obj.getBoolean("displayFullScreenAddOnDisconnect");
                    int isFreeOrTrialOrPremium = obj.getInt("isFreeOrTrialOrPremium");
                    // The value is discarded, but reading it means a missing or non-integer
                    // addType aborts the parse just like the other required keys.
                    obj.getInt("addType");

                    userDefaults.setExpiryDate(expiryDate);
                    userDefaults.setEligibleForTrial(isEligibleForTrial);
                    userDefaults.setDisplayMainScreenBannerAdd(displayMainScreenBannerAdd);
                    userDefaults.setDisplayConnectingPopupBannerAdd(displayConnectingPopupBannerAdd);
                    userDefaults.setDisplayDisconnectPopupBannerAdd(displayDisconnectPopupBannerAdd);
                    userDefaults.setDisplayFullScreenAddOnStartup(displayFullScreenAddOnStartup);
                    userDefaults.setDisplayFullScreenAddOnDisconnect(displayFullScreenAddOnDisconnect);
                    userDefaults.setIsFreeOrTrialOrPremium(isFreeOrTrialOrPremium);
                    userDefaults.setDisplayCouponScreenBannerAdd(displayCouponScreenBannerAdd);
                    userDefaults.setDisplayInfoScreenBannerAdd(displayInfoScreenBannerAdd);
                    userDefaults.setDisplayBuyPremiumScreenBannerAdd(displayBuyPremiumScreenBannerAdd);
                    userDefaults.setDisplayFullScreenAdd(displayFullScreenAdd);
                    userDefaults.setDisconnectVpnSessionOnIncompleteAdd(disconnectVpnSessionOnIncompleteAdd);
                    // The server list is stored as the raw JSON text of nodesArray; setLocation,
                    // selectDefaultServer and the connect path all read it back through
                    // getServerList.
                    userDefaults.setServerList(obj.getJSONArray("nodesArray").toString());

                    // Each optional key is written only when present, so a response without it
                    // leaves the value saved by an earlier response in place.
                    if (obj.has("displayRewardAdScreen")) {
                        Boolean displayRewardAdScreen = obj.getBoolean("displayRewardAdScreen");
                        userDefaults.setDisplayRewardAdScreen(displayRewardAdScreen);
                    }

                    if (obj.has("enforceToCompleteRewardAd")) {
                        Boolean enforceToCompleteAd = obj.getBoolean("enforceToCompleteRewardAd");
                        userDefaults.setEnforceToCompleteRewardAd(enforceToCompleteAd);
                    }

                    if (obj.has("displayFullScreenAdOnCountrySelect")) {
                        Boolean displayFullScreenAdOnCountrySelect = obj.getBoolean("displayFullScreenAdOnCountrySelect");
                        userDefaults.setDisplayFullScreenAdOnCountrySelect(displayFullScreenAdOnCountrySelect);
                    }

                    if (obj.has("displayNoticeOnTapConnectButton")) {
                        Boolean displayNoticeOnTapConnectButton = obj.getBoolean("displayNoticeOnTapConnectButton");
                        userDefaults.setDisplayNoticeOnTapConnectButton(displayNoticeOnTapConnectButton);
                    }

                    if (obj.has("loadingAdPopupMinShowTimeMs")) {
                        int loadingAdPopupMinShowTimeMs = obj.getInt("loadingAdPopupMinShowTimeMs");
                        userDefaults.setLoadingAdPopupMinShowTimeMs(loadingAdPopupMinShowTimeMs);
                    }

                    if (obj.has("loadingAdPopupMaxShowTimeMs")) {
                        int loadingAdPopupMaxShowTimeMs = obj.getInt("loadingAdPopupMaxShowTimeMs");
                        userDefaults.setLoadingAdPopupMaxShowTimeMs(loadingAdPopupMaxShowTimeMs);
                    }

                    if (obj.has("displayNoticeOnTapConnectMessageString")) {
                        String displayNoticeMessageOnTapConnectMessageString = obj.getString("displayNoticeOnTapConnectMessageString");
                        userDefaults.setDisplayNoticeOnTapConnectMessageString(displayNoticeMessageOnTapConnectMessageString);
                    }

                    if (obj.has("displayMenuScreenBannerAd")) {
                        Boolean displayMenuScreenBannerAd = obj.getBoolean("displayMenuScreenBannerAd");
                        userDefaults.setDisplayMenuScreenBannerAd(displayMenuScreenBannerAd);
                    }

                    if (obj.has("displayLoadingAdPopupBannerAd")) {
                        Boolean displayLoadingAdPopupBannerAd = obj.getBoolean("displayLoadingAdPopupBannerAd");
                        userDefaults.setDisplayLoadingAdPopupBannerAd(displayLoadingAdPopupBannerAd);
                    }

                    if (obj.has("displayInformDisconnectedVpnPopupBannerAd")) {
                        Boolean displayInformDisconnectedVpnPopupBannerAd = obj.getBoolean("displayInformDisconnectedVpnPopupBannerAd");
                        userDefaults.setDisplayInformDisconnectedVpnPopupBannerAd(displayInformDisconnectedVpnPopupBannerAd);
                    }

                    if (obj.has("displayOnTapMyAccountInterstitialAd")) {
                        Boolean displayOnTapMyAccountInterstitialAd = obj.getBoolean("displayOnTapMyAccountInterstitialAd");
                        userDefaults.setDisplayOnTapMyAccountInterstitialAd(displayOnTapMyAccountInterstitialAd);
                    }

                    if (obj.has("displayOnTapFaqsInterstitialAd")) {
                        Boolean displayOnTapFaqsInterstitialAd = obj.getBoolean("displayOnTapFaqsInterstitialAd");
                        userDefaults.setDisplayOnTapFaqsInterstitialAd(displayOnTapFaqsInterstitialAd);
                    }

                    if (obj.has("displayOnTapPinInterstitialAd")) {
                        Boolean displayOnTapPinInterstitialAd = obj.getBoolean("displayOnTapPinInterstitialAd");
                        userDefaults.setDisplayOnTapPinInterstitialAd(displayOnTapPinInterstitialAd);
                    }

                    if (obj.has("displayOnTapSpeedtestInterstitialAd")) {
                        Boolean displayOnTapSpeedtestInterstitialAd = obj.getBoolean("displayOnTapSpeedtestInterstitialAd");
                        userDefaults.setDisplayOnTapSpeedtestInterstitialAd(displayOnTapSpeedtestInterstitialAd);
                    }

                    if (obj.has("displayOnTapShareWithFriendsInterstitialAd")) {
                        Boolean displayOnTapShareWithFriendsInterstitialAd = obj.getBoolean("displayOnTapShareWithFriendsInterstitialAd");
                        userDefaults.setDisplayOnTapShareWithFriendsInterstitialAd(displayOnTapShareWithFriendsInterstitialAd);
                    }

                    // The save runs only after every required key has been read, so a throw
                    // earlier in the block skips it.
                    userDefaults.save();
                    Application.getInstance().hideProgressDialog();

                } catch (Throwable t) {
                    // Any parse failure, including a key of the wrong type, only logs and hides
                    // the progress dialog.
                    Log.e("My App", "Could not parse malformed JSON");
                    Application.getInstance().hideProgressDialog();
                }

                // The raw string form of the result goes to the success listener, which only logs
                // it.
                return result;
            }
        }).addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String message) {
                Log.wtf("-this", " Success : " + message);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.wtf("-this", " Failure : " + e);
            }
        });
    }

    /**
     * Fetches credentials for the chosen route. Both callers pass the stored route prefix as
     * routeId and routePrefix. A reply with resetSessionAndStartOver opens a renew dialog; a reply
     * with username and password stores credentials and the node address and then connects, or
     * asks the user to accept the default server; anything else, a JSON error or a Volley error
     * clears isConnecting, redraws and shows the server-error toast.
     */
    private void getServerInfo(String routeId, String routePrefix) {

        mFunctions = FirebaseFunctions.getInstance();
        ApiUtils apiUtils = new ApiUtils();
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        ArrayList<Server> serverList = userDefaults.getServerList();
        // The first stored server, not the one at the selected position, is what goes out as
        // selectedServerObject.
        Server selectedServer = serverList.get(0);

        JSONObject params = new JSONObject();
        try {
            params.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
            params.put("deviceType", apiUtils.getDeviceType());
            params.put("devicePlatform", apiUtils.getDevicePlatform());
            params.put("deviceVersion", apiUtils.getDeviceVersion());
            params.put("appVersion", apiUtils.getAppVersion(getApplicationContext()));
            // versionCode is filled with the same app version value as appVersion.
            params.put("versionCode", apiUtils.getAppVersion(getApplicationContext()));
            params.put("brandCode", apiUtils.getBrandCode());
            params.put("brandName", getString(R.string.app).toLowerCase());
            params.put("appSecretStringForFunctionCalls", userDefaults.getSecretString());
            params.put("routeID", routeId);
            params.put("selectedServerObject", selectedServer);
            params.put("routePrefix", routePrefix);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The current base_url is read once, so each connect tap builds and queues one POST.
        myRef.child("base_url").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String url = snapshot.getValue().toString();

                // finResponseDelay is reset so that a finish time from an earlier request is never
                // paired with this start time.
                initResponseDelay = (System.currentTimeMillis());
                Log.wtf("-time", "598 initResponseDelay : " + initResponseDelay);
                finResponseDelay = 0L;

                // The path from getVpnuserpassAPI is appended directly to base_url, so the stored
                // URL must carry any separator the path needs.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url + apiUtils.getVpnuserpassAPI(), params,
                        serverResponse -> {
                            // Success : Server info fetched here from server.
                            Log.e("Server Response : ", "" + serverResponse.names());
                            try {
                                // The reset branch is checked first, so a reply carrying both a
                                // reset flag and credentials is treated as a reset and its
                                // credentials are ignored.
                                if (serverResponse.has("resetSessionAndStartOver")) {
                                    Boolean resetSession = serverResponse.getBoolean("resetSessionAndStartOver");
                                    // A reset reply without resetSessionMessage throws here and
                                    // lands in the JSONException handler, which treats it as a
                                    // server error.
                                    String msgResetServer = serverResponse.getString("resetSessionMessage");

                                    // The dialog appears if either the flag is true or a message
                                    // is present: a reply with false and the message "x" still
                                    // shows it.
                                    if (resetSession || msgResetServer.isEmpty() == false) {
                                        Dialog dialog1 = new Dialog(PremiumConnectActivity.this);
                                        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog1.setCancelable(false);
                                        dialog1.setCanceledOnTouchOutside(false);
                                        dialog1.setContentView(R.layout.incomplete_dialog_layout);

                                        TextView tv_Message_Dialog = dialog1.findViewById(R.id.tv_message_dialog);

                                        String msg = "session ended, tapping ok will renew your session.";

                                        // A non-empty server message replaces the default text;
                                        // otherwise the default text is shown.
                                        if (!msgResetServer.isEmpty()) {
                                            msg = "" + msgResetServer;
                                        } else {
                                            msg = msgResetServer + msg;
                                        }

                                        tv_Message_Dialog.setText(msg);

                                        AppCompatButton ok_btn = dialog1.findViewById(R.id.ok_btn);

                                        // OK calls getDetailFromInitAPI to refresh account state
                                        // and the server list; it does not reconnect by itself.
                                        ok_btn.setOnClickListener(view -> {
                                                    onRenewSessionConfirmed(dialog1, view);
                                                }
                                        );
                                        dialog1.show();
                                    }
                                } else if (serverResponse.has("username") && serverResponse.has("password")) {
                                    // Only the credentials branch records a round-trip time: a
                                    // start of 5000 and a finish of 5420 store 420 ms through
                                    // setRequestDelay.
                                    finResponseDelay = (System.currentTimeMillis());
                                    Long timeDelay = finResponseDelay - initResponseDelay;
                                    Log.wtf("-time", "598 finResponseDelay : " + timeDelay);
                                    userDefaults.setRequestDelay(timeDelay);

                                    userDefaults.setUserName(serverResponse.getString("username"));
                                    userDefaults.setPassword(serverResponse.getString("password"));
                                    // The session limit is kept as a string of milliseconds.
                                    userDefaults.setMaxSessionTime("" + serverResponse.getInt("maxSessionTimeMilliSeconds"));
                                    // nodeIP and nodePort are what connectWithVPNServer later
                                    // reads; a missing one throws after the earlier setters ran
                                    // but before save.
                                    userDefaults.setNodeIP(serverResponse.getString("nodeIP"));
                                    userDefaults.setNodePort(serverResponse.getInt("nodePort"));

                                    userDefaults.save();

                                    // Without forceSelectFirstRoute, or with it false, the stored
                                    // node IP is used to connect straight away.
                                    if (serverResponse.has("forceSelectFirstRoute")) {
                                        if (serverResponse.getBoolean("forceSelectFirstRoute")) {

                                            Dialog dialog1 = new Dialog(PremiumConnectActivity.this);
                                            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog1.setCancelable(false);
                                            dialog1.setCanceledOnTouchOutside(false);
                                            dialog1.setContentView(R.layout.incomplete_dialog_layout);

                                            TextView tv_Message_Dialog = dialog1.findViewById(R.id.tv_message_dialog);
                                            String msg = "Your selected server is under maintenance, routing you to a default server, or plz choose some other server";
                                            tv_Message_Dialog.setText(msg);

                                            AppCompatButton ok_btn = dialog1.findViewById(R.id.ok_btn);

                                            ok_btn.setOnClickListener(view -> {
                                                        // OK marks the current server for removal and
                                                        // switches to the first server, but starts no
                                                        // connection.
                                                        onUseDefaultServerConfirmed(dialog1, view);
                                                    }
                                            );
                                            dialog1.show();
                                            Application.getInstance().hideProgressDialog();
                                        } else {
                                            Application.getInstance().hideProgressDialog();

                                            // The connection proceeds only when a node IP was
                                            // stored; an empty one leaves nothing started.
                                            if (!userDefaults.getNodeIP().isEmpty()) {
                                                connectWithVPNServer();
                                            }
                                        }
                                    } else {

                                        // On this path the progress dialog is not hidden here;
                                        // updateOpenConnectUI hides it once the service reports
                                        // state 5 or 6.
                                        if (!userDefaults.getNodeIP().isEmpty()) {
                                            connectWithVPNServer();
                                        }
                                    }
                                } else {
                                    // A reply with neither shape counts as a server error:
                                    // isConnecting is cleared first so setupView draws the idle,
                                    // disconnected view.
                                    Application.getInstance().hideProgressDialog();
                                    isConnecting = false;
                                    setupView();
                                    Application.getInstance().showToast("Server Error, Please Choose other server and try again!");
                                }
                            } catch (
                                    JSONException e) {
                                e.printStackTrace();
                                Log.e("Server Exception : ", e.toString());

                                Application.getInstance().hideProgressDialog();
                                isConnecting = false;
                                setupView();
                                Application.getInstance().showToast("Server Error, Please Choose other server and try again!");
                            }
                        },
                        error -> {
                            Application.getInstance().hideProgressDialog();
                            isConnecting = false;
                            setupView();
                            Log.e("Server Error : ", error.toString());
                            try {
                                Application.getInstance().showToast("Server Error, Please Choose other server and try again!");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Application.getInstance().showToast("Server Error, Please Choose other server and try again!");
                            }
                        });
                // 20 s initial timeout, one retry and backoff multiplier 1.0: Volley raises the
                // timeout to 20000 + 20000 × 1.0 = 40000 ms for the retry, so the error listener
                // can take up to about 60 s to run.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
                Application.getInstance().addToRequestQueue(jsonObjectRequest);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // If the base_url read is cancelled, it is only logged and no request is sent.
                Log.wtf("-this", "Failed to read value.", databaseError.toException());
            }
        });
    }

    /**
     * This helper and the other navigation helpers below, except goToLikePage, finish this
     * activity, so the back key does not return to it.
     */
    private void goToFAQPage() {
        Intent faqIntent = new Intent(PremiumConnectActivity.this, FAQActivity.class);
        startActivity(faqIntent);
        finish();
    }

    /**
     * Opens the store listing through a market: URI; the exception startActivity throws when no
     * app handles that URI is caught and printed.
     */
    private void goToLikePage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goToLocationPage() {
        Intent locationIntent = new Intent(PremiumConnectActivity.this, LocationActivity.class);
        startActivity(locationIntent);
        finish();
    }

    private void goToMyAccount() {
        Intent locationIntent = new Intent(PremiumConnectActivity.this, AccountActivity.class);
        startActivity(locationIntent);
        finish();
    }

    private void goToSplitTunneling() {
        Intent stIntent = new Intent(PremiumConnectActivity.this, SplitTunnelingActivity.class);
        startActivity(stIntent);
        finish();
    }

    private void openDrawer(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    private void onRenewSessionConfirmed(Dialog dialog, View view) {
        dialog.dismiss();
        getDetailFromInitAPI();
    }

    /**
     * The order matters: setRemovalOfThisServerInfuture records the current serverListPosition
     * before selectDefaultServer overwrites it, so swapping them would mark the default server
     * instead. setLocation runs last to redraw the flag.
     */
    private void onUseDefaultServerConfirmed(Dialog dialog, View view) {
        dialog.dismiss();
        setRemovalOfThisServerInfuture();
        selectDefaultServer();
        setLocation();
    }

    /**
     * Makes the first stored server the selection by saving its list place number, its route
     * prefix and selected position 0 together; an empty list throws from get(0).
     */
    private void selectDefaultServer() {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        Server selectedServer;
        ArrayList<Server> serverList = userDefaults.getServerList();
        selectedServer = serverList.get(0);
        userDefaults.setServerListPosition(selectedServer.getListPlaceNumber());
        userDefaults.setRoutePrefix(selectedServer.getRoutePrefix());
        userDefaults.setSelectedServerPosition(0);
        userDefaults.save();
    }

    /**
     * Finds the server whose list place number equals the stored serverListPosition; the last
     * match wins and no match keeps the first entry. With places 3, 7 and 9 and a stored 7, the
     * second server is shown. An empty or "AUTO" prefix shows the placeholder mipmap, and any
     * exception also falls back to it.
     */
    private void setLocation() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        try {
            ArrayList<Server> serverList = userDefaults.getServerList();
            Server selectedServer = serverList.get(0);

            for (int j = 0; j < serverList.size(); j++) {
                if (serverList.get(j).getListPlaceNumber() == userDefaults.getServerListPosition()) {
                    selectedServer = serverList.get(j);
                }
            }

            if (StringChecker.isEmpty(selectedServer.getRoutePrefix()))
                ivLocation.setImageResource(R.mipmap.country);
            else if (selectedServer.getRoutePrefix().equalsIgnoreCase("AUTO"))
                ivLocation.setImageResource(R.mipmap.country);
            else
                Glide.with(PremiumConnectActivity.this).load(selectedServer.getFlagImageUrl()).apply(RequestOptions.circleCropTransform()).into(ivLocation);

        } catch (Exception e) {
            e.printStackTrace();
            ivLocation.setImageResource(R.mipmap.country);
        }
    }

    /**
     * Adds the current serverListPosition to the stored removal list, starting a new list when
     * none is stored; duplicates are not filtered, so confirming twice adds the same position
     * twice.
     */
    private void setRemovalOfThisServerInfuture() {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        int currentPos = userDefaults.getServerListPosition();

        ArrayList<Integer> removalPositionList = new ArrayList<>();

        if (userDefaults.getSelectedServerPositionForRemove() != null) {
            removalPositionList = userDefaults.getSelectedServerPositionForRemove();
        }
        removalPositionList.add(currentPos);
        userDefaults.setSelectedServerPositionForRemove(removalPositionList);
        userDefaults.save();
    }

    private void setupAdView() {
    }

    /**
     * Tier value 1 shows the free layout with the upgrade bar. Any other value shows the free
     * layout without the bar when the pin-based banner flag is set; otherwise it shows the premium
     * layout, labelled trial with the upgrade bar for 2 and premium without it for any other
     * value. The top view then shows the connect image, the animation or the disconnect image.
     */
    private void setupView() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        if (userDefaults.getIsFreeOrTrialOrPremium() != 1) {

            if (userDefaults.getShowMainScreenBannerAdForPinBasedPremiumUser()) {
                llViewPremium.setVisibility(View.GONE);
                llViewFree.setVisibility(View.VISIBLE);
                rlUpgrade.setVisibility(View.GONE);
            } else {
                llViewFree.setVisibility(View.GONE);
                llViewPremium.setVisibility(View.VISIBLE);
                if (userDefaults.getIsFreeOrTrialOrPremium() == 2) {
                    tvUserType.setText(getResources().getString(R.string.trial));
                    rlUpgrade.setVisibility(View.VISIBLE);
                } else {
                    tvUserType.setText(getResources().getString(R.string.premium));
                    rlUpgrade.setVisibility(View.GONE);
                }
            }

        } else {
            llViewPremium.setVisibility(View.GONE);
            llViewFree.setVisibility(View.VISIBLE);
            rlUpgrade.setVisibility(View.VISIBLE);
        }

        if (isConnected) {
            llTopView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the animation's layout space, so the top view does not shift when it
            // toggles.
            animationView.setVisibility(View.INVISIBLE);
            llTopView.setBackgroundResource(R.mipmap.connect);
        } else {
            if (isConnecting) {
                llTopView.setVisibility(View.GONE);
                animationView.setVisibility(View.VISIBLE);
            } else {
                llTopView.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.INVISIBLE);
                llTopView.setBackgroundResource(R.mipmap.disconnect);
            }
        }
    }

    /**
     * Asks before disconnecting; yes runs onDisconnectConfirmed, no only closes the dialog.
     */
    private void showDisconnectAlert() {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        String userType = "" + userDefaults.getIsFreeOrTrialOrPremium();

        final Dialog dialog = new Dialog(PremiumConnectActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.confirm_dialog_layout_2);

        Button yes_btn = dialog.findViewById(R.id.yes_btn);
        Button no_btn = dialog.findViewById(R.id.no_btn);

        yes_btn.setOnClickListener(view -> {
                    onDisconnectConfirmed(dialog, view);
                }
        );

        no_btn.setOnClickListener(view -> {
                    dialog.dismiss();
                }
        );
        dialog.show();
    }

    /**
     * Only tag "2", compared ignoring case, selects the trial-expired text; any other tag shows
     * the premium-expired text. OK downgrades the account and reconnects through
     * onSessionResetConfirmed.
     */
    private void showExpiredDialog(Context context, String tag) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_expired_layout);

        TextView tv_message = dialog.findViewById(R.id.tv_message);

        String message = "";

        if (tag.equalsIgnoreCase("2")) message = getString(R.string.trial_expired);
        else message = getString(R.string.premium_expired);

        tv_message.setText(message);
        AppCompatButton ok_btn = dialog.findViewById(R.id.btn_ok);

        ok_btn.setOnClickListener(view -> {
                    onSessionResetConfirmed(dialog, view);
                }
        );

        dialog.show();
    }

    private void showNoticeOnTapConnectDialog() {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        final Dialog dialog = new Dialog(PremiumConnectActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.connect_dialog_layout);

        TextView tv_title_dialog = dialog.findViewById(R.id.tv_title_dialog);
        TextView tv_message_dialog = dialog.findViewById(R.id.tv_message_dialog);

        String title = "Respected User";
        // The text comes from displayNoticeOnTapConnectMessageString, which getDetailFromInitAPI
        // saves only when the init response carries it.
        String message = userDefaults.getdisplayNoticeOnTapConnectMessageString();

        tv_title_dialog.setText(title);
        tv_message_dialog.setText(message);

        AppCompatButton ok_btn = dialog.findViewById(R.id.ok_btn);

        // Confirming the notice is what continues into connectVPNServer.
        ok_btn.setOnClickListener(view -> {
                    onNoticeConfirmed(dialog, view);
                }
        );
        dialog.show();
    }

    /**
     * Shown instead of opening split tunnelling while checkConnectionState reports the tunnel up.
     */
    private void showSplitConnectDialog() {

        Log.wtf("-thiss", "1897 showSplitConnectDialog ");

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        final Dialog dialog = new Dialog(PremiumConnectActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_authenticate_layout);

        TextView tvMain = dialog.findViewById(R.id.tvMain);

        tvMain.setText("Please disconnect the VPN to change the setting.");

        AppCompatButton ok_btn = dialog.findViewById(R.id.ok_btn);

        ok_btn.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    /**
     * The profile UUID travels as a string extra whose key is built from the package name, so
     * GrantPermissionsActivity must read the same key.
     */
    private void startOpenConnectVPN(VpnProfile startProfile) {
        Intent startVPN = new Intent(
                PremiumConnectActivity.this,
                GrantPermissionsActivity.class);
        startVPN.putExtra(getPackageName() + ".UUID", startProfile.getUUID().toString());
        startVPN.setAction(Intent.ACTION_MAIN);
        startActivity(startVPN);
    }

    private void onDisconnectConfirmed(Dialog dialog, View view) {
        dialog.dismiss();
        disconnectVpn();
    }

    private void onNoticeConfirmed(Dialog dialog, View view) {
        dialog.dismiss();
        connectVPNServer();
    }

    /**
     * Downgrades the stored account: user type becomes "1" and every purchase field is blanked
     * before one save. It then fetches credentials again, switching to the first server only when
     * the stored route prefix is "default" (connectVPNServer checks "Auto" instead) and honouring
     * the same optional delay as connectVPNServer.
     */
    private void onSessionResetConfirmed(Dialog dialog, View view) {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        userDefaults.setUserType("1");
        userDefaults.setPackageName("");
        userDefaults.setSku("");
        userDefaults.setPurchaseToken("");
        userDefaults.setPurchaseTimeMillis("");
        userDefaults.setPurchaseState("");
        userDefaults.setConsumptionState("");
        userDefaults.setOrderId("");
        userDefaults.setAcknowledgementState("");
        userDefaults.save();

        dialog.dismiss();

        if (userDefaults.getRoutePrefix().equalsIgnoreCase("default")) {
            selectDefaultServer();
        }

        if (userDefaults.getDelayConnectingPopup()) {
            // The Handler is built on the main thread here, so the delayed request starts there
            // after getDelayConnectingPopupMillis.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getServerInfo(userDefaults.getRoutePrefix(), userDefaults.getRoutePrefix());
                }
            }, userDefaults.getDelayConnectingPopupMillis());
        } else {
            getServerInfo(userDefaults.getRoutePrefix(), userDefaults.getRoutePrefix());
        }
    }

    /**
     * Toggles the tunnel. When connected, the animation replaces the top view and disconnectVpn
     * runs 1000 ms later. Otherwise isConnecting is set before setupView, so the animation is
     * visible while credentials are fetched.
     */
    public void connectVPN(View v) {

        if (isConnected) {

            animationView.setVisibility(View.VISIBLE);
            llTopView.setVisibility(View.INVISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    disconnectVpn();
                }
            }, 1000);

        } else {
            isConnecting = true;
            setupView();
            connectVPNServer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);

        database = FirebaseDatabase.getInstance();
        // Must be set before any connect path runs, since getServerInfo reads base_url from it.
        myRef = database.getReference("Urls");

        drawerLayout = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        llTopView = findViewById(R.id.ll_top_view);

        ivLocation = findViewById(R.id.iv_location);
        tvUserType = findViewById(R.id.tv_user_type);

        llViewPremium = findViewById(R.id.ll_view_premium);
        llViewFree = findViewById(R.id.ll_view_free);
        rlUpgrade = findViewById(R.id.toolbar_upgrade);

        tvUpVolume = findViewById(R.id.tv_up_vol);
        tvDownVolume = findViewById(R.id.tv_down_vol);
        animationView = findViewById(R.id.animationView);

        ImageView iv_menu = findViewById(R.id.iv_menu);

        iv_menu.setOnClickListener(view -> {
            openDrawer(view);
        });

        // On devices older than Lollipop, the app's security provider is updated before any
        // network call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Application.getInstance().updateAndroidSecurityProvider(PremiumConnectActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The listener keeps receiving changes to secretString until onDestroy removes it; it gets
        // the activity reference before it is attached because onDataChange needs a context.
        DatabaseReference roomsRef = FirebaseDatabase.getInstance().getReference().child("secretString");
        secretStringListener = new SecretStringListener();
        secretStringListener.activity = this;
        roomsRef.addValueEventListener(secretStringListener);

        // The ad view setup is deferred by 500 ms on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupAdView();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Application.getInstance().hideProgressDialog();
        // Detaches from the same secretString path used in onCreate, using the stored listener
        // instance, so the activity is no longer referenced after it is destroyed.
        FirebaseDatabase.getInstance().getReference().child("secretString").removeEventListener(secretStringListener);
    }

    @Override
    public void onDrawerListener(int clickId) {
        // The drawer is closed before handling the click, so it is not left open on the screen
        // that follows.
        drawerLayout.closeDrawers();

        switch (clickId) {
            case R.id.rl_like_us:
                goToLikePage();
                break;

            case R.id.rl_faqs:
                goToFAQPage();
                break;

            case R.id.rl_split_tunneling:
                // Split tunnelling can only be changed while the tunnel is down; otherwise the
                // split-connect dialog explains why.
                if (checkConnectionState() == false) {
                    goToSplitTunneling();
                } else {
                    showSplitConnectDialog();
                }
                break;

            case R.id.rl_my_account:
                goToMyAccount();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Relies on onResume having created mConn; every resume builds a fresh connector, so each
        // pause unbinds the one created by the matching resume.
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
    }

    /**
     * Maps the service's connection state onto the screen. States 1 to 4 leave the switch and
     * reach the shared tail that marks the screen as connecting. States 5 and 6 return early with
     * their own handling, and any other value returns without change.
     */
    private void updateOpenConnectUI() {

        if (mConn != null && mConn.service != null) {
            switch (mConn.service.getConnectionState()) {
                case 1:
                    Log.e("VPN Status : ", "Authenticating");
                    break;

                case 2:
                    Log.e("VPN Status : ", "Authentication Failed");
                    break;

                case 3:
                    Log.e("VPN Status : ", "Authenticated");
                    break;

                case 4:
                    Log.e("VPN Status : ", "Connecting");
                    // The app-wide connecting flag records that the service reached the connecting
                    // stage, so a later state 6 can be told apart as a failed attempt.
                    Application.getInstance().isConnecting = true;
                    break;

                case 5:
                    Log.e("VPN Status : ", "Connected");

                    // One-time work on the first state 5: flags are cleared, the progress dialog
                    // is hidden, the foreground notification is shown and the view is redrawn.
                    // Later updates in state 5 only refresh the traffic counters.
                    if (!isConnected) {
                        isConnected = true;
                        isConnecting = false;
                        Application.getInstance().isConnecting = false;
                        Application.getInstance().hideProgressDialog();

                        mConn.service.displayForegroundNotification();

                        setupView();
                    }

                    try {
                        // Show the upload and download volume from the connector's traffic stats
                        String upload = OpenVpnService.humanReadableByteCountSI(mConn.deltaStats.txBytes);
                        OpenVpnService.humanReadableByteCount(mConn.newStats.txBytes, false);
                        String download = OpenVpnService.humanReadableByteCountSI(mConn.deltaStats.rxBytes);
                        OpenVpnService.humanReadableByteCount(mConn.newStats.rxBytes, false);

                        tvUpVolume.setText(upload);
                        tvDownVolume.setText(download);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;

                case 6:
                    Log.e("VPN Status : ", "Disconnected");

                    isConnected = false;

                    // The view is redrawn only when no new connection is being prepared, so a
                    // disconnect reported mid-connect does not hide the animation.
                    if (!isConnecting) {
                        isConnecting = false;
                        setupView();
                    }

                    Application.getInstance().hideProgressDialog();

                    try {
                        tvUpVolume.setText(this.getResources().getString(R.string.demo_up_data_text));
                        tvDownVolume.setText(this.getResources().getString(R.string.demo_down_data_text));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A disconnect while the app-wide flag from state 4 is still set means the
                    // attempt failed: states 4 then 6 show the failure toast, but 4, 5 then 6 do
                    // not, because state 5 cleared the flag.
                    if (Application.getInstance().isConnecting) {
                        Application.getInstance().isConnecting = false;
                        isConnecting = false;
                        animationView.setVisibility(View.GONE);
                        setupView();
                        Application.getInstance().showToast("VPN Server Connection Failed, please try again later.");
                    }
                    return;

                default:
                    return;
            }

            // States before the tunnel is up are shown as connecting
            isConnected = false;
            isConnecting = true;
            setupView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each service update is posted to the UI thread, so updateOpenConnectUI always touches
        // views on the main thread, whichever thread calls onUpdate.
        mConn = new VPNConnector(PremiumConnectActivity.this, true) {

            @Override
            public void onUpdate(final OpenVpnService mService) {
                runOnUiThread(() -> {
                    updateOpenConnectUI();
                });
            }
        };

        // Redraws from the stored tier and flag on every resume, since other screens may have
        // changed the account or the selected server.
        setupView();
        setLocation();
    }

    public void goToPremiumPage(View v) {
        Intent i = new Intent(PremiumConnectActivity.this, PremiumActivity.class);
        // The RootPage extra names this activity as the screen that opened the premium page.
        i.putExtra("RootPage", "PremiumConnectActivity");
        startActivity(i);
        finish();
    }

    public void selectLocation(View v) {
        goToLocationPage();
    }

    /**
     * Stores the node as "ip:port", so a port of 443 gives "<ip>:443". It then reuses the first
     * stored profile, or creates one when none exists, and launches the permission step with it.
     */
    void saveNodeAndStartVpn(String nodeIP, String nodePort) {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        userDefaults.setAnyConnectServer(nodeIP + ":" + nodePort);
        userDefaults.save();

        VpnProfile startProfile = ProfileManager.getProfiles().size() > 0 ? ProfileManager.getProfiles().iterator().next() : ProfileManager.create("1.1.1.1");

        startOpenConnectVPN(startProfile);
    }

    /**
     * An "Auto" route prefix, compared ignoring case, is first replaced by the first stored
     * server. The animation is shown before the request, which starts after
     * getDelayConnectingPopupMillis when the delay flag is set and at once otherwise.
     */
    public void connectVPNServer() {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        if (userDefaults.getRoutePrefix().equalsIgnoreCase("Auto")) {
            selectDefaultServer();
        }

        animationView.setVisibility(View.VISIBLE);

        if (userDefaults.getDelayConnectingPopup()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getServerInfo(userDefaults.getRoutePrefix(), userDefaults.getRoutePrefix());
                }
            }, userDefaults.getDelayConnectingPopupMillis());
        } else {
            getServerInfo(userDefaults.getRoutePrefix(), userDefaults.getRoutePrefix());
        }
    }

    void disconnectVpn() {

        // Does nothing while the connector or its service is unbound, so a disconnect tap before
        // the service binds has no effect.
        if (mConn != null && mConn.service != null) {
            mConn.service.stopVPN();
        }
    }

}

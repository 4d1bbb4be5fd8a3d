/*
 * Runs the main connect screen of a VPN client: it shows a free, trial or premium layout, toggles
 * an OpenConnect session on and off, and places interstitial or rewarded ads in front of
 * connecting, disconnecting and several menu destinations. A connect tap flows from connectVPN
 * through an optional notice dialog and an ad into connectVPNServer, then getServerInfo fetches
 * node credentials from a Firebase callable function and saves them in UserDefaults, and
 * connectWithVPNServer passes the stored address to connectOpenConnectServer, which opens
 * GrantPermissionsActivity. Session progress comes back through the VPNConnector created in
 * onResume and released in onPause; each update runs updateOpenConnectUI, which sets isConnected
 * and isConnecting for setupView to draw. UserDefaults holds the config and server state the
 * methods share, and the Application singleton owns the ad objects, the ad request and the
 * progress dialogs.
 */
package app.freecall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.drawerlayout.widget.DrawerLayout;

import app.freecall.Application;
import app.freecall.fragment.DrawerFragment;
import app.freecall.model.SecretStringModel;
import app.freecall.model.Server;
import app.freecall.requestHandler.ApiUtils;
import app.freecall.service.OpenVpnService;
import app.freecall.vpn.R;
import app.openconnect.VpnProfile;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;
import app.utils.AdsAndPopupInfo;
import app.utils.StringChecker;
import app.utils.UserDefaults;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drawer menu taps arrive through DrawerFragment.DrawerListener at onDrawerListener.
 */
public class FreeConnectActivity extends AppCompatActivity implements DrawerFragment.DrawerListener {

    /**
     * True once the service reports state 5; set and cleared only by updateOpenConnectUI, and read
     * by setupView and connectVPN to choose between drawing and acting as connected or
     * disconnected.
     */
    private boolean isConnected = false;
    /**
     * True while an attempt is in progress, from the connect tap until state 5 or a failure path
     * clears it; setupView shows the connecting animation in this state unless isConnected is also
     * true.
     */
    private boolean isConnecting = false;
    private LottieAnimationView animationView;
    private DrawerLayout drawerLayout;
    /**
     * Free and premium panels, the upgrade bar and the rating overlay; setupView and the rating
     * methods switch their visibility.
     */
    private RelativeLayout llViewFree, rlUpgrade, layoutRating;
    private LinearLayout llViewPremium;
    private FirebaseDatabase database;
    private DatabaseReference myRef;
    private RatingBar ratingBar;
    private ImageView llTopView, ivLocation;
    private ProgressBar pbar;
    private AdView adViewMiddle;
    /**
     * Used in onCreate only, to decide whether the in-app rating overlay appears.
     */
    private AdsAndPopupInfo adsAndPopupInfo;

    private FirebaseFunctions mFunctions;
    /**
     * Kept so onDestroy can detach the same listener that onCreate attached.
     */
    private ValueEventListener secretStringListener;

    // rewarded ad
    RewardedAd rewardedAd;
    /**
     * Set true only in onUserEarnedReward and reset before each ad run; the close callbacks read
     * it to choose between connecting and showing the watch-the-full-video notice.
     */
    private boolean userEarnedReward = false;
    /**
     * Chooses the ad source: while true, watchRewardedVideoAds shows the shared Application
     * rewarded ad, and once that ad opens, closes or fails to show, later taps use the activity's
     * own rewardedAd.
     */
    boolean firstRewardedAdPending = true;


    /* OpenConnect */
    private VPNConnector mConn;
    private TextView tvLocation, tvUserType;
    private TextView tvUpVolume, tvDownVolume;
    private RelativeLayout rl_top_view_bg;

    /**
     * Wall-clock millis captured around the credentials call in getServerInfo; their difference is
     * saved as the request delay.
     */
    private long initResponseDelay =0;
    private long finResponseDelay =0;


    /**
     * Launches the Play in-app review only when the request task succeeded; a failed request is
     * dropped and completion is only logged.
     */
    private void launchReviewFlow( ReviewManager manager, Task<ReviewInfo> task ) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Log.wtf("-thiss", " Review API completion");
                }
            });
        }
    }

    /**
     * Opens the navigation drawer from the start edge; wired to the menu icon in onCreate.
     */
    private void openMenuDrawer(View v)
    {
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Stops the VPN before the disconnect ad runs, so the ad and the disconnected notice appear
     * with the tunnel already torn down.
     */
    private void onDisconnectConfirmed(Dialog dialog, View view)
    {
        dialog.dismiss();
        stopVpnConnection();
        showFullscreenAdsOnDisconnect();
    }

    /**
     * The flag picks the path: true runs the interstitial path, which itself ends in
     * connectVPNServer(true); false comes from the rewarded path, where the ad has already been
     * watched, so it connects with the rewarded credentials function directly.
     */
    private void onTapConnectNoticeOk(Dialog dialog, Boolean isConnectStandard, View view)
    {
        dialog.dismiss();
        if(isConnectStandard)
        {
            showFullscreenAdsOnConnectVPN();
        }else{
            connectVPNServer(false);
        }
    }

    /* OpenConnect */
    private boolean checkConnectionState() {
        // State 5 is the value updateOpenConnectUI treats as connected; with no bound connector or
        // service the result is false.
        boolean isConnected = false;
        if(mConn != null && mConn.service != null && mConn.service.getConnectionState() == 5) //Connected
        {
            isConnected = true;
        }
        return isConnected;
    }


    /**
     * Runs after a rewarded ad closes with a reward, or when the reward is not enforced; false
     * carries through to connectVPNServer so the rewarded credentials function is used.
     */
    private void connectAfterRewardAds() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        if(userDefaults.getDisplayNoticeOnTapConnectButton())
        {
            showNoticeOnTapConnectDialog(false);
        }else{
            connectVPNServer(false);
        }
    }


    /**
     * Called once getServerInfo has saved the node; it checks the stored server index and then
     * connects to the saved node IP and port rather than to a field of the chosen Server object.
     */
    private void connectWithVPNServer(Boolean isConnectStandard)
    {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        try {
            ArrayList<Server> serverList = userDefaults.getServerList();
            // An empty server list throws here; the catch below prints it and no connection
            // starts.
            Server server = serverList.get(0);

            // A stored index past the end of the list is reset to 0 and saved, e.g. a list of 3
            // with stored index 5 saves 0.
            if(serverList.size() > userDefaults.getSelectedServerPosition())
            {
                server = serverList.get(userDefaults.getSelectedServerPosition());
            }else{
                userDefaults.setSelectedServerPosition(0);
                userDefaults.save();
            }

            setLocation();
            String nodeIP = userDefaults.getNodeIP();
            // The int port is turned into text for joining into the "ip:port" string, e.g. port
            // 443 becomes "443".
            String nodePort = ""+userDefaults.getNodePort();
            // With no node IP stored, the user is told to pick a location and sent to the location
            // screen, which also finishes this activity.
            if(!nodeIP.isEmpty()) {
                connectOpenConnectServer(nodeIP, nodePort);
            }else{
                Application.getInstance().showToast("Please select location");
                goToLocationPage();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a non-cancelable, titleless dialog with a transparent window background so only the
     * layout's own shape shows; OK is the only way to close it.
     */
    private void displayIncompleteAlert() {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.incomplete_dialog_layout);
        AppCompatButton btnOK = dialog.findViewById(R.id.ok_btn);
        btnOK.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }


    /**
     * Fetches the app config from the onCallGenInitResponse callable with the device identity and
     * stored secret string, and saves ad switches, account type, expiry and the server list into
     * UserDefaults; its only caller shown here is the renew-session dialog.
     */
    private void getDetailFromInitAPI() {
        // The instance is stored in the field, and getServerInfo replaces it the same way.
        mFunctions = FirebaseFunctions.getInstance();

        ApiUtils apiUtils = new ApiUtils();
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        JSONObject postData = new JSONObject();

        try {
            postData.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
            postData.put("firebaseDeviceID", userDefaults.getFirebaseDeviceID());
            postData.put("deviceType", apiUtils.getDeviceType());
            postData.put("devicePlatform", apiUtils.getDevicePlatform());
            postData.put("deviceVersion", apiUtils.getDeviceVersion());
            postData.put("appVersion", apiUtils.getAppVersion(getApplicationContext()));
            postData.put("brandCode", apiUtils.getBrandCode());
            postData.put("brandName", getString(R.string.app).toLowerCase());
            postData.put("appSecretStringForFunctionCalls", userDefaults.getSecretString());
            postData.put("deviceCountry", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The continuation parses the result; a failed call throws at getResult, which fails the
        // chained task so only the failure listener runs and logs.
        mFunctions.getHttpsCallable("onCallGenInitResponse")
                .call(postData)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull com.google.android.gms.tasks.Task<HttpsCallableResult> task) {

                        String result = task.getResult().getData().toString();
                        try
                        {

                            Gson gson = new Gson();
                            // The callable returns plain maps and lists, so Gson writes them back
                            // to JSON text that org.json can read with typed getters.
                            String json = gson.toJson(task.getResult().getData());

                            JSONObject jsonObject = new JSONObject(json);
                            Log.wtf("-this", "JSON : " + jsonObject.toString());

                            // These keys are required: getString, getBoolean and getInt throw when
                            // a key is missing, sending control to the catch before any setter
                            // runs.
                            String expiryDate = jsonObject.getString("expiryDate");
                            Boolean isEligibleForTrial = jsonObject.getBoolean("isEligibleForTrial");
                            Boolean displayFullScreenAdd = jsonObject.getBoolean("displayFullScreenAdd");
                            Boolean disconnectVpnSessionOnIncompleteAdd = jsonObject.getBoolean("disconnectVpnSessionOnIncompleteAdd");
                            Boolean displayMainScreenBannerAdd = jsonObject.getBoolean("displayMainScreenBannerAdd");
                            Boolean displayConnectingPopupBannerAdd = jsonObject.getBoolean("displayConnectingPopupBannerAdd");
                            Boolean displayInfoScreenBannerAdd = jsonObject.getBoolean("displayInfoScreenBannerAdd");
                            Boolean displayCouponScreenBannerAdd = jsonObject.getBoolean("displayCouponScreenBannerAdd");
                            Boolean displayBuyPremiumScreenBannerAdd = jsonObject.getBoolean("displayBuyPremiumScreenBannerAdd");
                            Boolean displayDisconnectPopupBannerAdd = jsonObject.getBoolean("displayDisconnectPopupBannerAdd");
                            Boolean displayFullScreenAddOnStartup = jsonObject.getBoolean("displayFullScreenAddOnStartup");
                            Boolean displayFullScreenAddOnDisconnect = jsonObject.getBoolean("displayFullScreenAddOnDisconnect");
                            // setupView reads this value: 1 means free, 2 means trial, and any
                            // other value gets the premium layout.
                            int isFreeOrTrialOrPremium = jsonObject.getInt("isFreeOrTrialOrPremium");
                            int addType = jsonObject.getInt("addType");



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

                            // Stored as its JSON text so getServerList can rebuild the Server
                            // objects; a missing array throws after the setters above but before
                            // save.
                            JSONArray array = jsonObject.getJSONArray("nodesArray");
                            Log.wtf("-thiss", "ServerList 832 : " + array.toString());
                            userDefaults.setServerList(array.toString());

                            // The popup delay keys travel together: when delayConnectingPoup
                            // exists but its millis or string is absent, getInt or getString
                            // throws and the whole parse falls to the catch, so save is skipped.
                            if(jsonObject.has("delayConnectingPoup")) {
                                Boolean delayConnectingPoup = jsonObject.getBoolean("delayConnectingPoup");
                                int delayConnectingPopupMillis =  jsonObject.getInt("delayConnectingPopupMillis");
                                String delayConnectingPopupFirstString =  jsonObject.getString("delayConnectingPopupFirstString");

                                userDefaults.setDelayConnectingPopup(delayConnectingPoup);
                                userDefaults.setDelayConnectingPopupMillis(delayConnectingPopupMillis);
                                userDefaults.setdelayConnectingPopupFirstString(delayConnectingPopupFirstString);
                            }

                            // Each block from here on is optional: a key that is absent leaves the
                            // previously stored value in place.
                            if(jsonObject.has("displayRewardAdScreen")) {
                                Boolean displayRewardAdScreen = jsonObject.getBoolean("displayRewardAdScreen");
                                userDefaults.setDisplayRewardAdScreen(displayRewardAdScreen);
                            }

                            if(jsonObject.has("enforceToCompleteRewardAd")) {
                                Boolean enforceToCompleteRewardAd = jsonObject.getBoolean("enforceToCompleteRewardAd");
                                userDefaults.setEnforceToCompleteRewardAd(enforceToCompleteRewardAd);
                            }


                            if(jsonObject.has("displayFullScreenAdOnCountrySelect")) {
                                Boolean displayFullScreenAdOnCountrySelect = jsonObject.getBoolean("displayFullScreenAdOnCountrySelect");
                                userDefaults.setDisplayFullScreenAdOnCountrySelect(displayFullScreenAdOnCountrySelect);
                            }


                            if(jsonObject.has("displayNoticeOnTapConnectButton")) {
                                Boolean displayNoticeOnTapConnectButton = jsonObject.getBoolean("displayNoticeOnTapConnectButton");
                                userDefaults.setDisplayNoticeOnTapConnectButton(displayNoticeOnTapConnectButton);
                            }

                            if(jsonObject.has("loadingAdPopupMinShowTimeMs")) {
                                int loadingAdPopupMinShowTimeMs =  jsonObject.getInt("loadingAdPopupMinShowTimeMs");
                                userDefaults.setLoadingAdPopupMinShowTimeMs(loadingAdPopupMinShowTimeMs);
                            }

                            if(jsonObject.has("loadingAdPopupMaxShowTimeMs")) {
                                int loadingAdPopupMaxShowTimeMs =  jsonObject.getInt("loadingAdPopupMaxShowTimeMs");
                                userDefaults.setLoadingAdPopupMaxShowTimeMs(loadingAdPopupMaxShowTimeMs);
                            }

                            if(jsonObject.has("displayNoticeOnTapConnectMessageString")) {
                                String displayNoticeOnTapConnectMessageString =  jsonObject.getString("displayNoticeOnTapConnectMessageString");
                                userDefaults.setDisplayNoticeOnTapConnectMessageString(displayNoticeOnTapConnectMessageString);
                            }

                            if(jsonObject.has("displayMenuScreenBannerAd")) {
                                Boolean displayMenuScreenBannerAd = jsonObject.getBoolean("displayMenuScreenBannerAd");
                                userDefaults.setDisplayMenuScreenBannerAd(displayMenuScreenBannerAd);
                            }

                            if(jsonObject.has("displayLoadingAdPopupBannerAd")) {
                                Boolean displayLoadingAdPopupBannerAd = jsonObject.getBoolean("displayLoadingAdPopupBannerAd");
                                userDefaults.setDisplayLoadingAdPopupBannerAd(displayLoadingAdPopupBannerAd);
                            }

                            if(jsonObject.has("displayInformDisconnectedVpnPopupBannerAd")) {
                                Boolean displayInformDisconnectedVpnPopupBannerAd = jsonObject.getBoolean("displayInformDisconnectedVpnPopupBannerAd");
                                userDefaults.setDisplayInformDisconnectedVpnPopupBannerAd(displayInformDisconnectedVpnPopupBannerAd);
                            }

                            if(jsonObject.has("displayOnTapMyAccountInterstitialAd")) {
                                Boolean displayOnTapMyAccountInterstitialAd = jsonObject.getBoolean("displayOnTapMyAccountInterstitialAd");
                                userDefaults.setDisplayOnTapMyAccountInterstitialAd(displayOnTapMyAccountInterstitialAd);
                            }


                            if(jsonObject.has("displayOnTapFaqsInterstitialAd")) {
                                Boolean displayOnTapFaqsInterstitialAd = jsonObject.getBoolean("displayOnTapFaqsInterstitialAd");
                                userDefaults.setDisplayOnTapFaqsInterstitialAd(displayOnTapFaqsInterstitialAd);
                            }


                            if(jsonObject.has("displayOnTapPinInterstitialAd")) {
                                Boolean displayOnTapPinInterstitialAd = jsonObject.getBoolean("displayOnTapPinInterstitialAd");
                                userDefaults.setDisplayOnTapPinInterstitialAd(displayOnTapPinInterstitialAd);
                            }

                            if(jsonObject.has("displayOnTapSpeedtestInterstitialAd")) {
                                Boolean displayOnTapSpeedtestInterstitialAd = jsonObject.getBoolean("displayOnTapSpeedtestInterstitialAd");
                                userDefaults.setDisplayOnTapSpeedtestInterstitialAd(displayOnTapSpeedtestInterstitialAd);
                            }


                            if(jsonObject.has("displayOnTapShareWithFriendsInterstitialAd")) {
                                Boolean displayOnTapShareWithFriendsInterstitialAd = jsonObject.getBoolean("displayOnTapShareWithFriendsInterstitialAd");
                                userDefaults.setDisplayOnTapShareWithFriendsInterstitialAd(displayOnTapShareWithFriendsInterstitialAd);
                            }

                            // Reached only when every required key and any optional key present
                            // parsed, so a partial response never gets this save.
                            userDefaults.save();
                            Application.getInstance().hideProgressDialog();

                        } catch ( Throwable t) {
                            Log.e("My App", "Could not parse malformed JSON");
                            Application.getInstance().hideProgressDialog();
                        }
                        // The raw toString of the data goes to the success listener, which only
                        // logs it.
                        return result;
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.wtf("-this", " Success : "+s );
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.wtf("-this", " Failure : "+e );
                    }
                });

    }

    /**
     * Asks a callable function for VPN node credentials for the selected route; connectVPNServer
     * passes the route prefix as both routeId and routePrefix. The reply takes one of three paths:
     * a session reset dialog, stored credentials followed by a connect, or the server-error exit.
     */
    private void getServerInfo(String routeId, String routePrefix, Boolean isConnectStandard) {
        mFunctions = FirebaseFunctions.getInstance();

        ApiUtils apiUtils = new ApiUtils();
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        ArrayList<Server> serverList = userDefaults.getServerList();
        // A stored position past the end of a refreshed, shorter list sends the first server.
        Server selectedServerObject = serverList.get(serverList.size() > userDefaults.getSelectedServerPosition() ? userDefaults.getSelectedServerPosition() : 0);

        JSONObject postData = new JSONObject();
        try {
            postData.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
            postData.put("firebaseDeviceID", userDefaults.getFirebaseDeviceID());
            postData.put("deviceType", apiUtils.getDeviceType());
            postData.put("devicePlatform", apiUtils.getDevicePlatform());
            postData.put("deviceVersion", apiUtils.getDeviceVersion());
            postData.put("appVersion", apiUtils.getAppVersion(getApplicationContext()));
            postData.put("versionCode", apiUtils.getAppVersion(getApplicationContext()));
            postData.put("brandCode", apiUtils.getBrandCode());
            postData.put("brandName", getString(R.string.app).toLowerCase());
            postData.put("appSecretStringForFunctionCalls", userDefaults.getSecretString());
            postData.put("routeID", routeId);
            postData.put("selectedServerObject", selectedServerObject);
            postData.put("routePrefix", routePrefix);
            postData.put("deviceCountry", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Rewarded-ad connects use the rewarded function by default; the standard flag switches to
        // the standard function.
        String FUNCTION_NAME = "onCallGetRewardedVpnNodeUserPass";
        if(isConnectStandard)
        {
            FUNCTION_NAME = "onCallGetStandardVpnNodeUserPass";
        }

        //find initial time before calling getserver info
        initResponseDelay = System.currentTimeMillis();
        Log.wtf("-time", "608 initResponseDelay : "+initResponseDelay);
        // Cleared so a reply without credentials leaves no end time from an earlier call.
        finResponseDelay = 0;
        Log.wtf("-this", "762 get Server Info called " );

        mFunctions.getHttpsCallable(FUNCTION_NAME)
                .call(postData)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull com.google.android.gms.tasks.Task<HttpsCallableResult> task) {

                        // Read outside the try: if the call failed, getResult throws here, the
                        // chained task fails and the failure listener ends the attempt.
                        String result = task.getResult().getData().toString();
                        try
                        {
                            Gson gson = new Gson();
                            String json = gson.toJson(task.getResult().getData());
                            JSONObject jsonObject = new JSONObject(json);
                            Log.wtf("-this", "754 JSON : " + jsonObject.names());

                            // The presence of the reset key alone picks this branch, so
                            // credentials in the same reply are ignored; a missing
                            // resetSessionMessage makes getString throw into the catch below.
                            if(jsonObject.has("resetSessionAndStartOver")) {
                                Boolean resetSessionAndStartOver = jsonObject.getBoolean("resetSessionAndStartOver");
                                String resetSessionMessage = jsonObject.getString("resetSessionMessage");

                                // A dialog appears when the reset flag is true or the message is
                                // non-empty; when the flag is false and the message empty, nothing
                                // further happens in this call.
                                if(resetSessionAndStartOver || !resetSessionMessage.isEmpty()) {
                                    Application.getInstance().hideProgressDialogPopupConnection();
                                    String message = resetSessionMessage+"";
                                    Dialog dialog = new Dialog(FreeConnectActivity.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setContentView(R.layout.incomplete_dialog_layout);


                                    TextView tv = dialog.findViewById(R.id.tv_message_dialog);
                                    // The server message is used when present; otherwise the
                                    // fallback text shows, e.g. flag true with message "" displays
                                    // the session-ended wording.
                                    if(!message.isEmpty()) {
                                        tv.setText("" + message );
                                    }else{
                                        tv.setText(resetSessionMessage + "session ended, tapping ok will renew your session.");
                                    }

                                    AppCompatButton btnOK = dialog.findViewById(R.id.ok_btn);
                                    // OK reloads the config through getDetailFromInitAPI; it does
                                    // not retry the connect, so the user taps connect again.
                                    btnOK.setOnClickListener( view -> onRenewSessionConfirmed(dialog, view) );
                                    dialog.show();
                                }
                            }else
                            {
                                // credentials received
                                if(jsonObject.has("username") && jsonObject.has("password") ) {

                                    finResponseDelay = System.currentTimeMillis();
                                    Log.wtf("-time", "654 initResponseDelay :  "+initResponseDelay);
                                    Log.wtf("-time", "655 finResponseDelay :  "+finResponseDelay);
                                    // Request delay in milliseconds, e.g. start 1000 and end 1850
                                    // save 850.
                                    long difference = (finResponseDelay - initResponseDelay);
                                    Log.wtf("-time", "598 finResponseDelay : "+(difference));


                                    userDefaults.setRequestDelay(difference);
                                    userDefaults.setUserName(jsonObject.getString("username"));
                                    userDefaults.setPassword(jsonObject.getString("password"));
                                    // Session length arrives in milliseconds as an int and is
                                    // stored as its decimal text.
                                    userDefaults.setMaxSessionTime(jsonObject.getInt("maxSessionTimeMilliSeconds") + "");
                                    // nodeIP and nodePort are required here; if either is missing
                                    // the getter throws after the username and password setters,
                                    // save is skipped and the catch ends the attempt.
                                    userDefaults.setNodeIP(jsonObject.getString("nodeIP"));
                                    userDefaults.setNodePort(jsonObject.getInt("nodePort"));
                                    userDefaults.save();


                                    // Credentials are already saved before this check, so the
                                    // maintenance dialog only changes which server is selected; it
                                    // does not connect.
                                    if(jsonObject.has("forceSelectFirstRoute")) {
                                        Boolean forceSelectFirstRoute = jsonObject.getBoolean("forceSelectFirstRoute");

                                        if(forceSelectFirstRoute) {
                                            Application.getInstance().hideProgressDialogPopupConnection();
                                            final Dialog dialog = new Dialog(FreeConnectActivity.this);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog.setCancelable(false);
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.setContentView(R.layout.incomplete_dialog_layout);

                                            String msg = "Your selected server is under maintenance, routing you to a default server, or plz choose some other server";
                                            TextView tv = dialog.findViewById(R.id.tv_message_dialog); tv.setText(msg);
                                            AppCompatButton btnOK = dialog.findViewById(R.id.ok_btn);
                                            btnOK.setOnClickListener( view -> onUseDefaultServerConfirmed(dialog, view) );
                                            dialog.show();
                                        }else{
                                            // An empty node IP ends the flow here without a toast.
                                            if(!userDefaults.getNodeIP().isEmpty()) {
                                                connectWithVPNServer(isConnectStandard);
                                            }
                                        }
                                    }else{
                                        if(!userDefaults.getNodeIP().isEmpty()) {
                                            connectWithVPNServer(isConnectStandard);
                                        }
                                    }
                                }else{
                                    endConnectingWithServerError();
                                }
                            }
                        }
                        catch (Exception e) {
                            // Any JSON error in the credentials branch, or an exception thrown
                            // while showing a dialog, ends the attempt through the server-error
                            // exit.
                            e.printStackTrace();
                            endConnectingWithServerError();
                        }
                        return result;
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String s) {

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // Receives callable errors and the exception from getResult in the
                    // continuation; both end the attempt the same way.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.wtf("-this", " Failure : "+e );
                        endConnectingWithServerError();
                    }
                });
    }

    /**
     * Ends a connect attempt that got no usable credentials: the connection popup goes, the
     * screen leaves the connecting state and the server-error toast shows.
     */
    private void endConnectingWithServerError()
    {
        Application.getInstance().hideProgressDialogPopupConnection();
        isConnecting = false;
        // isConnected is unchanged, so setupView redraws the idle toggle image after isConnecting
        // is cleared.
        setupView();
        Application.getInstance().showToast("Server Error, Please Choose other server and try again!");
    }

    /**
     * Dismisses first, then refreshes the config, which also replaces the stored server list.
     */
    private void onRenewSessionConfirmed(Dialog dialog, View view)
    {
        dialog.dismiss();
        getDetailFromInitAPI();
    }

    /**
     * The removal entry must be recorded before selectDefaultServer runs, because
     * selectDefaultServer overwrites the stored list position that setRemovalOfThisServerInfuture
     * reads.
     */
    private void onUseDefaultServerConfirmed(Dialog dialog, View view)
    {
        dialog.dismiss();
        setRemovalOfThisServerInfuture();
        selectDefaultServer();
        setLocation();
    }

    /**
     * Each navigation helper finishes this activity after starting the target, so back does not
     * return here and onDestroy hides the shared dialogs.
     */
    private void goToFAQPage() {
        startActivity(new Intent(this, FAQActivity.class));
        finish();
    }


    /**
     * Opens the store listing by market URI; with no app to handle it, startActivity throws and
     * the catch leaves the screen as it was. This activity stays open.
     */
    private void goToLikePage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch ( Exception e) {
            e.printStackTrace();
        }

    }

    private void goToLocationPage() {
        startActivity(new Intent(this, LocationActivity.class));
        finish();
    }

    private void goToMyAccount()
    {
        startActivity(new Intent(this, AccountActivity.class));
        finish();
    }

    private void goToSplitTunneling() {
        startActivity(new Intent(this, SplitTunnelingActivity.class));
        finish();
    }


    // ads
    private void hideProgressBar() {
        Application.getInstance().hideDialogForAds();
        pbar.setVisibility(View.GONE);
    }

    /**
     * Preloads the disconnect interstitial only when it is neither loading nor loaded, so the
     * repeated calls from onResume and the ad callbacks never start a second request; a null ad
     * request means ads are off and nothing loads.
     */
    private void loadFullScreenAdsForDisconnect()
    {
        if (Application.getInstance().adRequest != null)
        {
            if (!Application.getInstance().onDisconnectNoonAndroidInterstitialAd.isLoading() && !Application.getInstance().onDisconnectNoonAndroidInterstitialAd.isLoaded()) {
                Application.getInstance().onDisconnectNoonAndroidInterstitialAd.loadAd(Application.getInstance().adRequest);
            }
        }
    }


    /**
     * Preloads the shared rewarded ad from onCreate; both callbacks only log and clear the reward
     * flag, and showRewardedVideo checks isLoaded later.
     */
    private void loadRewardedAd() {
        if (Application.getInstance().adRequest != null) {
            if (Application.getInstance().mRewardedVideoAd != null) {
                if (!Application.getInstance().mRewardedVideoAd.isLoaded()) {
                    Application.getInstance().mRewardedVideoAd.loadAd(Application.getInstance().adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onRewardedAdFailedToLoad(LoadAdError adError) {
                            // Ad failed to load.
                            Log.e("reward ad", "failed");
                            userEarnedReward = false;

                        }

                        @Override
                        public void onRewardedAdLoaded() {
                            // Ad successfully loaded.
                            Log.e("reward ad", "loaded");
                            userEarnedReward = false;
                        }

                    });
                }
            }
        }
    }

    /**
     * Replaces the activity's rewarded ad with a fresh instance and loads it in the background, so
     * an ad is ready for the next tap after the current one opens or fails.
     */
    private void loadRewardedCancelAds() {
        rewardedAd = null;
        rewardedAd = new RewardedAd(this, getString(R.string.ad_mob_reward_id));
        if (Application.getInstance().adRequest != null) {
            if (!rewardedAd.isLoaded() ) {
                rewardedAd.loadAd(Application.getInstance().adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError adError) {
                        // Ad failed to load.
                        Log.e("reward_cancel", "failed");
                        userEarnedReward = false;
                    }

                    @Override
                    public void onRewardedAdLoaded() {
                        // Ad successfully loaded.
                        Log.e("reward_cancel", "loaded");
                        userEarnedReward = false;
                    }

                });
            }
        }
    }

    /**
     * Used when no loaded activity ad exists at show time: it builds and loads a new ad and shows
     * it as soon as it loads. A load failure, or a null ad request, only hides the progress
     * indicators, and no connect follows.
     */
    private void loadRewardedCancelAdsAtFirst() {
        rewardedAd = null;
        rewardedAd = new RewardedAd(this, getString(R.string.ad_mob_reward_id));
        if (Application.getInstance().adRequest != null) {
            if (!rewardedAd.isLoaded() ) {
                rewardedAd.loadAd(Application.getInstance().adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError adError) {
                        // Ad failed to load.
                        Log.e("reward_cancel 1", "failed");
                        userEarnedReward = false;
                        hideProgressBar();
                    }

                    @Override
                    public void onRewardedAdLoaded() {
                        // Ad successfully loaded.
                        Log.e("reward_cancel 1", "loaded");
                        userEarnedReward = false;
                        // rewardedAd now reports loaded, so showRewardedCanceldVideo takes its
                        // show branch instead of calling back here.
                        showRewardedCanceldVideo();
                    }

                });
            }
        } else {
            hideProgressBar();
        }

    }

    /**
     * Same guarded preload pattern as the disconnect ad, applied to the startup interstitial.
     */
    private void loadStartUpAds()
    {
        if (Application.getInstance().adRequest != null)
        {
            if (!Application.getInstance().startupNoonAndroidInterstitialAd.isLoading() && !Application.getInstance().startupNoonAndroidInterstitialAd.isLoaded()) {
                Application.getInstance().startupNoonAndroidInterstitialAd.loadAd(Application.getInstance().adRequest);
            }
        }
    }

    /**
     * Shows the startup interstitial at most once: it runs only while ads and both full-screen
     * switches are on and the first-time flag is still false, and the flag is set true when the ad
     * is shown and again when it closes.
     */
    private void loadandShowStartUpAd() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if(Application.getInstance().adRequest != null && userDefaults.getDisplayFullScreenAdd() && userDefaults.getDisplayFullScreenAddOnStartup() && !userDefaults.getIsFullScreenFirstTimeShouldShow()) {
            // The loading dialog stays up until the ad loads or fails, and both callbacks hide it.
            Application.getInstance().showDialogForStartUPAds(this, "Connecting To Fastest Server");
            Application.getInstance().startupNoonAndroidInterstitialAd.loadAd(Application.getInstance().adRequest);

            try {
                Application.getInstance().startupNoonAndroidInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (Application.getInstance().startupNoonAndroidInterstitialAd.isLoaded()) {
                            Application.getInstance().hideDialogForAds();
                            // The flag is checked again because it may have been set after this
                            // load started.
                            if(!userDefaults.getIsFullScreenFirstTimeShouldShow()) {
                                Application.getInstance().startupNoonAndroidInterstitialAd.show();
                                userDefaults.setIsFullScreenFirstTimeShouldShow(true);
                                userDefaults.save();
                            }
                            Log.e("Interstitial : ", "Loaded startupNoonAndroidInterstitialAd");
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Application.getInstance().hideDialogForAds();
                        Log.e("Interstitial : ", "Failed : startupNoonAndroidInterstitialAd" +error);
                    }

                    @Override
                    public void onAdOpened() {
                        Log.e("Interstitial : ", "Opened");
                    }

                    @Override
                    public void onAdClicked() {
                        Log.e("Interstitial : ", "Clicked");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.e("Interstitial : ", "Closed");
                        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
                        userDefaults.setIsFullScreenFirstTimeShouldShow(true);
                        userDefaults.save();
                    }
                });
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the first list entry the selection in both coordinates the code keeps: its place
     * number for setLocation and the removal list, and list index 0 for getServerInfo and
     * connectWithVPNServer. The route prefix is copied too, so connectVPNServer sends the default
     * route.
     */
    private void selectDefaultServer() {
        Log.wtf("-this", "568 selectDefaultServer");
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        ArrayList<Server> serverList = userDefaults.getServerList();
        Server defaultServer = serverList.get(0); // default serverListPosition
        userDefaults.setServerListPosition(defaultServer.getListPlaceNumber());
        userDefaults.setRoutePrefix(defaultServer.getRoutePrefix());
        userDefaults.setSelectedServerPosition(0);
        userDefaults.save();
    }
    /**
     * Shows the flag of the server whose place number equals the stored list position; with no
     * match the first entry is used, and if several match, the last one wins.
     */
    private void setLocation() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        try {
            ArrayList<Server> serverList = userDefaults.getServerList();
            Server defaultServer = serverList.get(0); // default serverListPosition
            for (int i = 0; i < serverList.size(); i++) {
                // Example: place numbers 10, 20 and 30 with stored position 20 select the second
                // entry.
                if (serverList.get(i).getListPlaceNumber() == userDefaults.getServerListPosition()) {
                    defaultServer = serverList.get(i);
                }
            }

            Log.wtf("-thissss", "Server Route ID/Route Prefix : " + defaultServer.getRoutePrefix());

            // An empty prefix or "AUTO" in any case shows the generic country image; otherwise
            // Glide loads the flag URL cropped to a circle.
            if (!StringChecker.isEmpty(defaultServer.getRoutePrefix())) {
                if (defaultServer.getRoutePrefix().equalsIgnoreCase("AUTO")) {
                    ivLocation.setImageResource(R.mipmap.country);
                } else {
                    Glide.with(this)
                            .load(defaultServer.getFlagImageUrl())
                            .apply(RequestOptions.circleCropTransform())
                            .into(ivLocation);
                }
            } else {
                ivLocation.setImageResource(R.mipmap.country);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            ivLocation.setImageResource(R.mipmap.country);
        }
    }

    /**
     * Appends the current list position (a place number) to the stored removal list, creating the
     * list on first use; the same number can be added more than once.
     */
    private void setRemovalOfThisServerInfuture()
    {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        int userSelectedServerIndex = userDefaults.getServerListPosition();

        ArrayList<Integer> selectedServerPositionForRemove = new ArrayList<>();
        if(userDefaults.getSelectedServerPositionForRemove() != null) {
            selectedServerPositionForRemove = userDefaults.getSelectedServerPositionForRemove();
        }
        selectedServerPositionForRemove.add(userSelectedServerIndex);

        userDefaults.setSelectedServerPositionForRemove(selectedServerPositionForRemove);
        userDefaults.save();
    }


    /**
     * Loads the middle banner when the main-screen banner switch is on or when the pin-based
     * premium banner switch is on; with both on, loadAd runs twice. A null ad request skips both,
     * and any exception is printed and ignored.
     */
    private void setupAdView()
    {
        try {
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());

            if (Application.getInstance().adRequest != null) {
                if(userDefaults.getDisplayMainScreenBannerAdd()) {
                    adViewMiddle.loadAd(Application.getInstance().adRequest);
                }
            }

            if (Application.getInstance().adRequest != null) {
                if(userDefaults.getShowMainScreenBannerAdForPinBasedPremiumUser()) {
                    adViewMiddle.loadAd(Application.getInstance().adRequest);
                }
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Draws the account panel and the connect toggle from stored account type and the two
     * connection flags.
     */
    private void setupView() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        // Account type 1 shows the free panel with the upgrade bar.
        if (userDefaults.getIsFreeOrTrialOrPremium() == 1) { // free users
            llViewPremium.setVisibility(View.GONE);
            llViewFree.setVisibility(View.VISIBLE);
            rlUpgrade.setVisibility(View.VISIBLE);

        } else {

            // Pin-based premium users with the banner switch get the free panel so its banner can
            // show, but without the upgrade bar.
            if(userDefaults.getShowMainScreenBannerAdForPinBasedPremiumUser()) {
                llViewPremium.setVisibility(View.GONE);
                llViewFree.setVisibility(View.VISIBLE);
                rlUpgrade.setVisibility(View.GONE);
            }else{
                llViewFree.setVisibility(View.GONE);
                llViewPremium.setVisibility(View.VISIBLE);
                // Type 2 is labelled trial and keeps the upgrade bar; any other type is labelled
                // premium and hides it.
                if (userDefaults.getIsFreeOrTrialOrPremium() == 2) { // trial users
                    tvUserType.setText(getResources().getString(R.string.trial));
                    rlUpgrade.setVisibility(View.VISIBLE);
                } else {
                    tvUserType.setText(getResources().getString(R.string.premium));
                    rlUpgrade.setVisibility(View.GONE);
                }
            }
        }

        // isConnected wins over isConnecting, so a stale connecting flag still draws the connected
        // image.
        if (isConnected) { // change image  of vpn on/off
            llTopView.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.INVISIBLE);

            llTopView.setImageResource(R.mipmap.connect);
        }else{
            // While connecting, the animation replaces the toggle image and the method returns
            // before the disconnected image is set.
            if ( isConnecting ) {
                llTopView.setVisibility(View.GONE);
                animationView.setVisibility(View.VISIBLE);

                return;
            }
            llTopView.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.INVISIBLE);
            llTopView.setImageResource(R.mipmap.disconnect);
        }
    }

    /**
     * Asks for confirmation before disconnecting; the layout with a banner is used only when the
     * disconnect-popup banner switch is on and an ad request exists. Yes runs
     * onDisconnectConfirmed, and No only closes the dialog.
     */
    private void showDisconnectAlert()
    {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        String freeUser = "" + userDefaults.getIsFreeOrTrialOrPremium();

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        if(userDefaults.getDisplayDisconnectPopupBannerAdd() && Application.getInstance().adRequest != null)
        {
            dialog.setContentView(R.layout.confirm_dialog_layout);
            AdView adViewConfirmDialog = dialog.findViewById(R.id.ad_view_confirm_dialog);
            adViewConfirmDialog.loadAd(Application.getInstance().adRequest);
        }else{
            dialog.setContentView(R.layout.confirm_dialog_layout_2);
        }

        AppCompatButton btnYes = dialog.findViewById(R.id.yes_btn);
        AppCompatButton btnNo = dialog.findViewById(R.id.no_btn);
        btnYes.setOnClickListener(view -> onDisconnectConfirmed(dialog, view) );
        btnNo.setOnClickListener(view -> dialog.dismiss() );
        dialog.show();
    }


    /**
     * Shows the country-select interstitial and then opens the location screen, whether the ad
     * closes, fails to load or cannot be set up; with the switches off, the screen opens at once.
     */
    private void showFullScreenAdCountrySelect()
    {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if(Application.getInstance().onCountrySelectNoonAndroidInterstitialAd != null && Application.getInstance().adRequest != null && userDefaults.getDisplayFullScreenAdd() && userDefaults.getDisplayFullScreenAdOnCountrySelect())
        {
             // An ad already loaded is not reloaded, so onAdLoaded does not fire again for it.
             if(!Application.getInstance().onCountrySelectNoonAndroidInterstitialAd.isLoaded()) {
                 Application.getInstance().onCountrySelectNoonAndroidInterstitialAd.loadAd(Application.getInstance().adRequest);
             }

            try {
                // The listener is set on the shared Application ad, replacing any listener an
                // earlier call left.
                Application.getInstance().onCountrySelectNoonAndroidInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("Interstitial : ", "Loaded");
                        Application.getInstance().hideDialogForAds();
                        Application.getInstance().onCountrySelectNoonAndroidInterstitialAd.show();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.e("Interstitial : ", "Failed : "+error);
                        Application.getInstance().hideDialogForAds();
                        goToLocationPage();
                    }

                    @Override
                    public void onAdOpened() {
                        Log.e("Interstitial : ", "Opened");
                        Application.getInstance().hideDialogForAds();
                    }

                    @Override
                    public void onAdClicked() {
                        Log.e("Interstitial : ", "Clicked");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.e("Interstitial : ", "Closed");
                        Application.getInstance().hideDialogForAds();
                        goToLocationPage();
                    }
                });
            } catch(Exception e) {
                e.printStackTrace();
                goToLocationPage();
            }
        }else{
            goToLocationPage();
        }
    }

    /**
     * Same pattern as the country-select ad, gating the FAQ screen behind its own interstitial
     * switch.
     */
    private void showFullScreenAdOnFaqs()
    {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if(Application.getInstance().onTapFaqsInterstitialAd  != null && Application.getInstance().adRequest != null && userDefaults.getDisplayFullScreenAdd()  &&  userDefaults.getDisplayOnTapFaqsInterstitialAd()) {

            if(!Application.getInstance().onTapFaqsInterstitialAd.isLoaded()) {
                Application.getInstance().onTapFaqsInterstitialAd.loadAd(Application.getInstance().adRequest);
            }

            try {
                Application.getInstance().onTapFaqsInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("Interstitial : ", "Loaded");
                        Application.getInstance().hideDialogForAds();
                        Application.getInstance().onTapFaqsInterstitialAd.show();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.e("Interstitial : ", "Failed : "+error);
                        Application.getInstance().hideDialogForAds();
                        goToFAQPage();
                    }

                    @Override
                    public void onAdOpened() {
                        Log.e("Interstitial : ", "Opened");
                        Application.getInstance().hideDialogForAds();
                    }

                    @Override
                    public void onAdClicked() {
                        Log.e("Interstitial : ", "Clicked");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.e("Interstitial : ", "Closed");
                        Application.getInstance().hideDialogForAds();
                        goToFAQPage();
                    }
                });
            } catch(Exception e) {
                e.printStackTrace();
                goToFAQPage();
            }
        }else{
            goToFAQPage();
        }
    }

    /**
     * Same pattern, gating the account screen behind the my-account interstitial switch.
     */
    private void showFullScreenAdOnTapAccount()
    {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if(Application.getInstance().onTapMyAccountInterstitialAd  != null && Application.getInstance().adRequest != null && userDefaults.getDisplayFullScreenAdd() && userDefaults.getDisplayOnTapMyAccountInterstitialAd())
        {
            if(!Application.getInstance().onTapMyAccountInterstitialAd.isLoaded()) {
                Application.getInstance().onTapMyAccountInterstitialAd.loadAd(Application.getInstance().adRequest);
            }

            try {
                Application.getInstance().onTapMyAccountInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("Interstitial : ", "Loaded");
                        Application.getInstance().hideDialogForAds();
                        Application.getInstance().onTapMyAccountInterstitialAd.show();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.e("Interstitial : ", "Failed : "+error);
                        Application.getInstance().hideDialogForAds();
                        goToMyAccount();
                    }

                    @Override
                    public void onAdOpened() {
                        Log.e("Interstitial : ", "Opened");
                        Application.getInstance().hideDialogForAds();
                    }

                    @Override
                    public void onAdClicked() {
                        Log.e("Interstitial : ", "Clicked");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.e("Interstitial : ", "Closed");
                        Application.getInstance().hideDialogForAds();
                        goToMyAccount();
                    }
                });

            } catch(Exception e) {
                e.printStackTrace();
                goToMyAccount();
            }
        }else{
            goToMyAccount();
        }
    }


    /**
     * Shows the connect interstitial and starts the standard connect when it closes or fails to
     * load; with ads off or the switches off, it connects at once.
     */
    private void showFullscreenAdsOnConnectVPN()
    {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if(Application.getInstance().onConnectNoonAndroidInterstitialAd != null && Application.getInstance().adRequest != null && userDefaults.getDisplayFullScreenAdd() && userDefaults.getDisplayFullScreenAdOnConnect())
        {
            if(!Application.getInstance().onConnectNoonAndroidInterstitialAd.isLoaded()) {
                Application.getInstance().onConnectNoonAndroidInterstitialAd.loadAd(Application.getInstance().adRequest);
            }

            try {
                Application.getInstance().onConnectNoonAndroidInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("Interstitial : ", "Loaded");
                        Application.getInstance().hideDialogForAds();
                        Application.getInstance().onConnectNoonAndroidInterstitialAd.show();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.e("Interstitial : ", "Failed : "+error);
                        Application.getInstance().hideDialogForAds();
                        connectVPNServer(true);
                    }

                    @Override
                    public void onAdOpened() {
                        Log.e("Interstitial : ", "Opened");
                        Application.getInstance().hideDialogForAds();
                    }

                    @Override
                    public void onAdClicked() {
                        Log.e("Interstitial : ", "Clicked");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.e("Interstitial : ", "Closed");
                        connectVPNServer(true);
                    }
                });

            } catch(Exception e) {
                e.printStackTrace();
            }
        }else{
            connectVPNServer(true);
        }
    }

    /**
     * Runs after the tunnel is stopped: the disconnect interstitial is shown only if already
     * preloaded, and the listener set below reloads it for next time and shows the disconnected
     * notice after it closes.
     */
    private void showFullscreenAdsOnDisconnect() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if(Application.getInstance().onDisconnectNoonAndroidInterstitialAd != null && Application.getInstance().adRequest != null && userDefaults.getDisplayFullScreenAdd() && userDefaults.getDisplayFullScreenAddOnDisconnect())
        {
            if(Application.getInstance().onDisconnectNoonAndroidInterstitialAd.isLoaded()) {
                Application.getInstance().onDisconnectNoonAndroidInterstitialAd.show();
            }

            try{
                Application.getInstance().onDisconnectNoonAndroidInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("Interstitial : ", "Loaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.e("Interstitial : ", "Failed : "+error);
                        loadFullScreenAdsForDisconnect();
                        Application.getInstance().hideDialogForAds();
                    }

                    @Override
                    public void onAdOpened() {
                        Log.e("Interstitial : ", "Opened");
                        Application.getInstance().hideDialogForAds();
                    }

                    @Override
                    public void onAdClicked() {
                        Log.e("Interstitial : ", "Clicked");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.e("Interstitial : ", "Closed");
                        loadFullScreenAdsForDisconnect();
                        // The notice appears only when its switch is on; on the paths below it
                        // shows at once because no ad close is awaited.
                        if(userDefaults.getDisplayInformDisconnectedVpnPopupBannerAd()) {
                            Application.getInstance().showDisconnectedDialog(FreeConnectActivity.this, "VPN is disconnected");
                        }
                    }
                });

            } catch(Exception e) {
                e.printStackTrace();
                if(userDefaults.getDisplayInformDisconnectedVpnPopupBannerAd()) {
                    Application.getInstance().showDisconnectedDialog(FreeConnectActivity.this, "VPN is disconnected");
                }
            }
        }else{
            if(userDefaults.getDisplayInformDisconnectedVpnPopupBannerAd()) {
                Application.getInstance().showDisconnectedDialog(FreeConnectActivity.this, "VPN is disconnected");
            }
        }
    }

    /**
     * Tells the user the reward needs the full video; OK only dismisses, so connecting needs
     * another tap.
     */
    private void showNoticeOnRewardCancel()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        dialog.setContentView(R.layout.reward_cancel_dialog_layout);
        TextView tv_title_dialog = dialog.findViewById(R.id.tv_title_dialog); tv_title_dialog.setText("");
        TextView tv_message_dialog = dialog.findViewById(R.id.tv_message_dialog); tv_message_dialog.setText("To claim the free reward please watch the full video, Thanks");

        AppCompatButton btnYes = dialog.findViewById(R.id.ok_btn);
        btnYes.setOnClickListener(view -> dialog.dismiss() );
        dialog.show();
    }

    /**
     * Shows the configured notice text from the init config before connecting; the flag passes
     * through to onTapConnectNoticeOk to pick the standard or rewarded path.
     */
    private void showNoticeOnTapConnectDialog(Boolean isConnectStandard)
    {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        dialog.setContentView(R.layout.connect_dialog_layout);
        TextView tv_title_dialog = dialog.findViewById(R.id.tv_title_dialog); tv_title_dialog.setText("Respected User");
        TextView tv_message_dialog = dialog.findViewById(R.id.tv_message_dialog); tv_message_dialog.setText(userDefaults.getdisplayNoticeOnTapConnectMessageString());

        AppCompatButton btnYes = dialog.findViewById(R.id.ok_btn);
        btnYes.setOnClickListener(view -> onTapConnectNoticeOk(dialog,isConnectStandard, view) );
        dialog.show();
    }

    private void showProgressBar() {
        pbar.setVisibility(View.VISIBLE);
    }


    /**
     * Shows the activity-owned rewarded ad; without a loaded one it falls back to load-then-show
     * in loadRewardedCancelAdsAtFirst.
     */
    private void showRewardedCanceldVideo() {
        if(rewardedAd != null){
            if (rewardedAd.isLoaded()) {
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdOpened() {
                        // Ad opened.
                        Log.e("reward_cancel", "onRewardedAdOpened");
                        hideProgressBar();
                        // A replacement is loaded as soon as this one opens, so the next tap finds
                        // a ready ad.
                        loadRewardedCancelAds();
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        // Ad closed.
                        Log.e("reward_cancel", "onRewardedAdClosed");
                        // Connects when the reward was earned or enforcement is off; e.g.
                        // enforcement on and the video closed early leaves the flag false and
                        // shows the notice.
                        if(userEarnedReward || !(new UserDefaults(getApplicationContext()).getEnforceToCompleteRewardAd()))
                        {
                            connectAfterRewardAds();
                        }else{
                            showNoticeOnRewardCancel();
                        }
                    }

                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        // User earned reward.
                        Log.e("reward_cancel", "onUserEarnedReward: " + rewardItem.getAmount());
                        userEarnedReward = true;
                    }

                    @Override
                    public void onRewardedAdFailedToShow(AdError adError) {
                        // Ad failed to display.
                        Log.e("reward ad", "onRewardedAdFailedToShow");
                        hideProgressBar();
                        loadRewardedCancelAds();
                    }
                };
                rewardedAd.show(this, adCallback);
            } else {
                loadRewardedCancelAdsAtFirst();
            }
        }else{
            loadRewardedCancelAdsAtFirst();
        }
    }

    /**
     * Shows the shared Application rewarded ad used for the first attempt; if it is not loaded,
     * the activity ad path takes over at once.
     */
    private void showRewardedVideo() {
        if (Application.getInstance().mRewardedVideoAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                    Log.e("reward ad", "onRewardedAdOpened");
                    // Cleared on open, close and failed show, so whatever happens, later taps go
                    // to the activity-owned ad.
                    firstRewardedAdPending = false;
                    hideProgressBar();
                    loadRewardedCancelAds();
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    Log.e("reward ad", "onRewardedAdClosed");
                    firstRewardedAdPending = false;
                    if(userEarnedReward || !(new UserDefaults(getApplicationContext()).getEnforceToCompleteRewardAd()))
                    {
                        connectAfterRewardAds();
                    }else{
                        showNoticeOnRewardCancel();
                    }
                }

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // User earned reward.
                    Log.e("reward ad", "onUserEarnedReward: " + rewardItem.getAmount());
                    userEarnedReward = true;
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // Ad failed to display.
                    Log.e("reward ad", "onRewardedAdFailedToShow");
                    userEarnedReward = false;
                    firstRewardedAdPending = false;
                    loadRewardedCancelAds();
                    hideProgressBar();
                }
            };
            Application.getInstance().mRewardedVideoAd.show(this, adCallback);
        } else {
            showRewardedCanceldVideo();
        }
    }

    /**
     * Tells the user split tunneling can only be changed while disconnected; onDrawerListener
     * shows it when the service reports connected.
     */
    private void showSplitConnectDialog() {
        Log.wtf("-thiss", "1897 showSplitConnectDialog ");
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        dialog.setContentView(R.layout.dialog_authenticate_layout);
        TextView tv = dialog.findViewById(R.id.tvMain); tv.setText("Please disconnect the VPN to change the setting.");
        AppCompatButton btnOK = dialog.findViewById(R.id.ok_btn);
        btnOK.setOnClickListener(view -> dialog.dismiss() );
        dialog.show();
    }



    /**
     * Hands the profile to GrantPermissionsActivity under a package-prefixed UUID extra; the VPN
     * start continues there.
     */
    private void startOpenConnectVPN(VpnProfile profile)
    {
        Intent intent = new Intent(this, GrantPermissionsActivity.class);
        intent.putExtra(getPackageName() + ".UUID",profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * Maps the service state to UI: 1 to 3 only log, 4 also marks an attempt app-wide, 5 handles
     * connected and 6 disconnected; 1 to 4 then fall through to the end and draw the connecting
     * state. Any other value returns with no change.
     */
    private void updateOpenConnectUI() {
        if( mConn == null || mConn.service == null )
            return;

        int state = mConn.service.getConnectionState();
        String status = "status";
        switch(state) {
            case 1:
                status = "Authenticating";
                Log.wtf("-VPN Status : " , status);
                break;
            case 2:
                status = "Authentication Failed";
                Log.wtf("-VPN Status : " , status);
                break;
            case 3:
                status = "Authenticated";
                Log.wtf("-VPN Status : " , status);
                break;
            case 4:
                Log.wtf("-VPN Status : " , "Connecting");
                // The app-wide flag marks an attempt so that a later state 6 is treated as a
                // failed connection, not a normal disconnect.
                Application.getInstance().isConnecting = true;
                break;
            case 5:
                Log.wtf("-VPN Status : " , "Connected");

                // The switch to connected runs once; later state-5 updates only refresh the
                // traffic counters below.
                if (!isConnected) {
                    isConnected = true;
                    isConnecting = false;

                    Application.getInstance().isConnecting = false;
                    Application.getInstance().hideProgressDialogPopupConnection();
                    Application.getInstance().hideProgressDialog();

                    mConn.service.displayForegroundNotification();
                    setupView();

                }
                try{
                    // Counters show the delta stats, formatted by the service's SI byte helper.
                    final String upData = OpenVpnService.humanReadableByteCountSI(mConn.deltaStats.txBytes);
                    final String upPack = OpenVpnService.humanReadableByteCount(mConn.newStats.txBytes, false);
                    final String downData = OpenVpnService.humanReadableByteCountSI(mConn.deltaStats.rxBytes);
                    final String downPack = OpenVpnService.humanReadableByteCount(mConn.newStats.rxBytes, false);

                    tvUpVolume.setText(upData);
                    tvDownVolume.setText(downData);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return;
            case 6:
                Log.wtf("-VPN Status : " , "Disconnected");
                isConnected = false;
                // Redraws only when no attempt is in progress on this screen; a failed attempt is
                // handled by the app-wide check below.
                if(!isConnecting)
                {
                    isConnecting = false;
                    setupView();
                }

                Application.getInstance().hideProgressDialog();

                try{
                    tvUpVolume.setText(getResources().getString(R.string.demo_up_data_text));
                    tvDownVolume.setText(getResources().getString(R.string.demo_down_data_text));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // A disconnect while the app-wide flag is set means the attempt failed: the popup
                // and flags are cleared, the animation hidden and a failure toast shown.
                if(Application.getInstance().isConnecting)
                {
                    Log.wtf("-VPN Status : " , "Disconnected : isConnecting");

                    Application.getInstance().hideProgressDialogPopupConnection();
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

        isConnected = false;
        isConnecting = true;
        setupView();
    }

    void connectOpenConnectServer(String nodeIP, String nodePort)
    {
        String ipWithPort = nodeIP + ":" + nodePort;

        // Save the server address
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        userDefaults.setAnyConnectServer(ipWithPort);
        userDefaults.save();

        // Reuse the first stored profile, or create one if none exists
        VpnProfile mProfile = ProfileManager.getProfiles().size() > 0
                ? ProfileManager.getProfiles().iterator().next()
                : ProfileManager.create("1.1.1.1");
        startOpenConnectVPN(mProfile);
    }


    /**
     * Does nothing while no service is bound, e.g. before onResume.
     */
    void stopVpnConnection()
    {
        if(mConn != null && mConn.service != null ) {
            mConn.service.stopVPN();
        }
    }



    //====================region openconnect

    public void connectVPN(View view) {

        // When connected, the animation shows and the stop plus disconnect ad run one second
        // later; otherwise the screen enters the connecting state and the standard connect path
        // starts.
        if (isConnected) {
            animationView.setVisibility(View.VISIBLE);
            llTopView.setVisibility(View.INVISIBLE);
            // first disconnect
            Handler handler = new Handler();
            Runnable mRunnable = new Runnable() {
                public void run() {
                    stopVpnConnection();
                    showFullscreenAdsOnDisconnect();
                }
            };
            handler.postDelayed(mRunnable, 1000);
        } else {
            isConnecting = true;
            setupView();
            connectVPNStandard(view);
        }

    }

    /**
     * Premium connect goes through the rewarded ad flow instead of the interstitial.
     */
    public void connectVPNPremium(View view) {
        watchRewardedVideoAds();
    }

    /**
     * Requests credentials for the stored route, after an optional configured delay; an "Auto"
     * route in any case is first replaced by the first server in the list.
     */
    public void connectVPNServer(Boolean isConnectStandard)
    {
        final UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        if (userDefaults.getRoutePrefix().equalsIgnoreCase("Auto")) {
            selectDefaultServer();
        }

        animationView.setVisibility(View.VISIBLE);


        if(userDefaults.getDelayConnectingPopup())
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The route prefix is read when the runnable runs, after the delay.
                    getServerInfo(userDefaults.getRoutePrefix(), userDefaults.getRoutePrefix(), isConnectStandard);
                }
            }, userDefaults.getDelayConnectingPopupMillis() );
        }else{
            getServerInfo(userDefaults.getRoutePrefix(), userDefaults.getRoutePrefix(), isConnectStandard);
        }
    }

    /**
     * With the notice switch on, the notice dialog comes first and its OK starts the interstitial;
     * otherwise the interstitial starts directly.
     */
    public void connectVPNStandard(View view) {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        if(userDefaults.getDisplayNoticeOnTapConnectButton())
        {
            showNoticeOnTapConnectDialog(true);
        }else{
            showFullscreenAdsOnConnectVPN();
        }
    }

    /**
     * The RootPage extra tells the premium screen where it was opened from; this activity
     * finishes.
     */
    public void goToPremiumPage(View view) {
        Intent intent = new Intent(this, PremiumActivity.class);
        intent.putExtra("RootPage", "PremiumConnectActivity");
        startActivity(intent);
        finish();
    }

    /**
     * Hides the rating overlay; both rating buttons call this after saving their timestamp.
     */
    public void hideRatingPopup()
    {
        layoutRating.setVisibility(View.GONE);
    }


    /**
     * Sets up the review request, the first rewarded-ad preload, the view references, the secret
     * string listener, the banner and the rating overlay; the VPN connector is created later, in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_demo_new);

        // rating
        database = FirebaseDatabase.getInstance();
        myRef = database.getReference("Urls");
        adsAndPopupInfo = new AdsAndPopupInfo(this);
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener( task -> launchReviewFlow(manager,task) );

        // Always true on a fresh instance, so the shared rewarded ad is preloaded on each create.
        if (firstRewardedAdPending) {
            loadRewardedAd();
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();


        llTopView = findViewById(R.id.ll_top_view);
        pbar = findViewById(R.id.pbar);

        ivLocation = findViewById(R.id.iv_location);

        tvUserType = findViewById(R.id.tv_user_type);
        llViewPremium = findViewById(R.id.ll_view_premium);
        llViewFree = findViewById(R.id.ll_view_free);
        rlUpgrade = findViewById(R.id.toolbar_upgrade);

        tvUpVolume = findViewById(R.id.tv_up_vol);
        tvDownVolume = findViewById(R.id.tv_down_vol);

        adViewMiddle = findViewById(R.id.ad_view_middle);
        animationView = findViewById(R.id.animationView);


        /* rating */
        ratingBar = findViewById(R.id.ratingBar);
        layoutRating = findViewById(R.id.layoutRating);


        ImageView ivMenu = findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(this::openMenuDrawer);

        // Below Lollipop the Application helper updates the security provider; a failure is
        // printed and startup continues.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Application.getInstance().updateAndroidSecurityProvider(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This listener stays attached until onDestroy and overwrites the stored secret string on
        // every change. Function calls made before the first value arrives send whatever was saved
        // earlier.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("secretString");
        secretStringListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                SecretStringModel secretStringModel = dataSnapshot.getValue(SecretStringModel.class);
                if(secretStringModel != null)
                {
                    UserDefaults userDefaults = new UserDefaults(getApplicationContext());
                    userDefaults.setSecretString(secretStringModel.getAppSecretStringForFunctionCalls());
                    userDefaults.save();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.wtf("-thiss", "loadPost:onCancelled" + error.toException());
            }
        });

        // Runs after adViewMiddle has been found above, since setupAdView loads into it.
        setupAdView();

        if(adsAndPopupInfo.showInAPPRatePopup())
        {
            showRatingPopup();
        }
    }

    /**
     * Hides every Application-level dialog so none of them outlive this window, and detaches the
     * secret string listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressBar();
        Application.getInstance().hideProgressDialog();
        Application.getInstance().hideDisconnectedDialog();
        Application.getInstance().hideDialogForAds();
        Application.getInstance().hideProgressDialogPopupConnection();
        FirebaseDatabase.getInstance().getReference().child("secretString").removeEventListener(secretStringListener);
    }

    /**
     * Closes the drawer before acting; split tunneling opens only when the service does not report
     * connected, otherwise the explanatory dialog shows.
     */
    @Override
    public void onDrawerListener(int itemId) {
        drawerLayout.closeDrawers();

        switch (itemId) {
            case R.id.rl_my_account:
                showFullScreenAdOnTapAccount();
                break;
            case R.id.rl_split_tunneling:
                if (!checkConnectionState()) {
                    goToSplitTunneling();
                } else { showSplitConnectDialog(); }
                break;
            case R.id.rl_faqs:
                showFullScreenAdOnFaqs();
                break;
            case R.id.rl_like_us:
                goToLikePage();
                break;
        }
    }

    /**
     * Closes any connector dialog and unbinds from the service; onResume always precedes onPause
     * in the activity lifecycle, so mConn is set.
     */
    @Override
    protected void onPause() {
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
    }

    /**
     * Binds a new connector on each resume, redraws the location and view, preloads the disconnect
     * ad, optionally shows the reopen ad, and 500 ms later may show the startup ad.
     */
    @Override
    protected void onResume() {

        super.onResume();

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        mConn = new VPNConnector(this, true )
        {
            @Override
            public void onUpdate(OpenVpnService service) {
                // Service updates are moved onto the main thread, since updateOpenConnectUI
                // changes views.
                FreeConnectActivity.this.runOnUiThread( () -> runUpdateUi() );
            }
        };

        setLocation();

        setupView();
        loadFullScreenAdsForDisconnect();
        if(userDefaults.getDisplayFullScreenAdOnReOpen())
        {
            // Both the reopen switch and the global full-screen switch must be on.
            if(userDefaults.getDisplayFullScreenAdd()) {
                Application.getInstance().showFullscreenAdsOnReopen(this);
            }
        }

        Handler handler = new Handler();
        Runnable mRunnable = new Runnable() {
            public void run() {
                UserDefaults userDefaults = new UserDefaults(getApplicationContext());
                if(userDefaults.getDisplayedOnReOpen()) {
                    loadandShowStartUpAd();
                }
            }
        };
        handler.postDelayed(mRunnable, 500);
    }

    /**
     * Saves the dismissal time in whole seconds, e.g. 12345678 ms stores 12345, then hides the
     * overlay.
     */
    public void ratingNotNowClicked(View view)
    {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        long t = System.currentTimeMillis()/1000;
        userDefaults.setLastPopupShown(t);
        userDefaults.save();

        hideRatingPopup();
    }

    /**
     * Opens the store page from the URL prefix resource plus the fixed package id, and records
     * both the time in seconds and that the store was opened.
     */
    public void ratingRateClicked(View view)
    {
        String url = getString(R.string.playstore_url)+"app.freecall.vpn";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        long t = System.currentTimeMillis()/1000;
        userDefaults.setLastPopupShown(t);
        userDefaults.setPopupOpened(true);
        userDefaults.save();

        hideRatingPopup();
    }


    /**
     * With the country-select ad switch off, the location screen opens directly; otherwise the ad
     * method checks its other conditions before opening it.
     */
    public void selectLocation(View view) {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if(userDefaults.getDisplayFullScreenAdOnCountrySelect()) {
           showFullScreenAdCountrySelect();
        }else{
           goToLocationPage();
        }
    }

    /**
     * Makes the rating overlay visible; onCreate calls it when AdsAndPopupInfo allows it.
     */
    public void showRatingPopup()
    {
        layoutRating.setVisibility(View.VISIBLE);
    }


    public void watchRewardedVideoAds()
    {
        // Each ad shown from here must earn its own reward.
        userEarnedReward = false;
        // The analyzing dialog covers the 500 ms wait before an ad is chosen; the ad callbacks
        // hide it.
        Application.getInstance().showDialogForRewardedVideo(this, "Analyzing Connection");
        Handler handler = new Handler();
        Runnable mRunnable = new Runnable() {
            public void run() {
                // The first rewarded ad of this instance comes from the Application, later ones
                // from the activity's own ad.
                if (firstRewardedAdPending) {
                    showRewardedVideo();
                } else {
                    showRewardedCanceldVideo();
                }
            }
        };
        handler.postDelayed(mRunnable, 500);
    }

    //====================openconnect

    protected void runUpdateUi()
    {
        updateOpenConnectUI();
    }




}

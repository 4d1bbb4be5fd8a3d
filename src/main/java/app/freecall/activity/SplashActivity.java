/*
 * Runs the startup screen. It sets up Firebase, records first-run identifiers, starts reads of the
 * rate, ads and secretString settings without waiting for them, and binds a VPNConnector whose
 * onUpdate decides where to go next. After a 500 ms delay, connection state 5 opens
 * FreeConnectActivity directly. Any other state calls the onCallGenInitResponse function, copies
 * its fields into UserDefaults, and then opens ClaimRewardActivity or FreeConnectActivity.
 * Failures end in adsClosed, whose retry label restarts the call, and onStart's anonymous sign-in
 * writes the Users document on first run.
 */
package app.freecall.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.freecall.Application;
import app.freecall.model.SecretStringModel;
import app.freecall.requestHandler.ApiUtils;
import app.freecall.service.OpenVpnService;
import app.freecall.vpn.R;
import app.openconnect.core.VPNConnector;
import app.utils.StringChecker;
import app.utils.UserDefaults;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views are looked up once in onCreate and are later changed from task and ad callbacks. mConn
 * is dropped in onPause and rebuilt in onResume. secretStringListener is kept so onDestroy can
 * detach the same object it attached.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Spinner shown while the init call runs; adsClosed hides it and the retry click shows it
     * again.
     */
    private ProgressBar pbar;
    /**
     * Hidden until adsClosed makes it visible; a click hides it again and reruns the init call.
     */
    private TextView tv_retry;
    /**
     * Cleared by the retry click, set to the parse_error text when the function reply cannot be
     * read, and hidden by adsClosed.
     */
    private TextView errorText;
    /**
     * Holds the "extra_key" string from the launching intent, or stays null when that intent
     * carries no extras.
     */
    private String link;
    private ImageView img_view_bg;
    private FirebaseAuth mAuth;
    /**
     * Null between onPause and the next onResume; onResume uses that null check to decide whether
     * to build a new connector.
     */
    private VPNConnector mConn;
    /**
     * The object returned by addValueEventListener; removeEventListener needs this same instance
     * to detach it.
     */
    private ValueEventListener secretStringListener;
    /**
     * Reassigned on every getDetailFromInitAPI call, so it always holds the default
     * FirebaseFunctions instance.
     */
    private FirebaseFunctions mFunctions;
    /**
     * Assigned in onCreate; getConfigs and onDestroy call FirebaseDatabase.getInstance()
     * themselves rather than reading this field.
     */
    FirebaseDatabase firebaseDatabase;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Puts the screen into its retry state: spinner hidden, error text removed from layout, retry
     * label shown. The ad-closed, ad-failed and no-ad branches of loadandShowFullScreenAd reach
     * it, and so does the function's failure listener. The parse_error message set in the catch
     * block is therefore hidden once the retry label appears.
     */
    private void adsClosed() {
        pbar.setVisibility(View.INVISIBLE);
        errorText.setVisibility(View.GONE);
        tv_retry.setVisibility(View.VISIBLE);

    }

    /**
     * Starts three independent asynchronous reads and returns at once; nothing later waits for
     * them. Each callback writes into the same captured userDefaults and calls save() itself, so
     * they can finish in any order.
     */
    private void getConfigs() {
        Log.wtf("-fire","getConfigs called");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        // Copies two day counts from rateUsConfigs. A missing document or a failed read only logs,
        // so values saved on an earlier run stay in place.
        DocumentReference docRef = db.collection("configurations").document("rateUsConfigs");
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    // exists() false means the read itself succeeded but no document is stored at
                    // that path, which is a separate case from the task failing.
                    if (document.exists()) {
                        Log.wtf("-fire", "DocumentSnapshot data 1: " + document.getLong("repeatInAppRatePopupDaysDelay"));
                        Log.wtf("-fire", "DocumentSnapshot data 2: " + document.getLong("showInAppRatePopupToFreshUserAfterDays"));
                         userDefaults.setPopupPeriod(document.getLong("repeatInAppRatePopupDaysDelay"));
                        userDefaults.setInAppRatePopup(document.getLong("showInAppRatePopupToFreshUserAfterDays"));
                        userDefaults.save();
                    } else {
                        Log.wtf("-fire", "No such document");
                    }
                } else {
                    Log.wtf("-fire", "get failed with ", task.getException());
                }
            }
        });


        // Reads a single field from globalAdsConfigs; the same missing-document and failure
        // handling applies as for the first read.
        DocumentReference docRef2 = db.collection("configurations").document("globalAdsConfigs");
        docRef2.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {

                        Log.wtf("-fire", "DocumentSnapshot data 3: " + document.getLong("maxDaysDelayForDisplayAdsForFreshUser"));
                        userDefaults.setAdsAfterDays(document.getLong("maxDaysDelayForDisplayAdsForFreshUser"));

                        userDefaults.save();
                    } else {
                        Log.wtf("-fire", "No such document");
                    }
                } else {
                    Log.wtf("-fire", "get failed with ", task.getException());
                }
            }
        });

        // The listener is attached at the secretString child of the database root; onDestroy
        // builds this same path to remove it.
        DatabaseReference databaseReference =  FirebaseDatabase.getInstance().getReference()
                .child("secretString");
        // A value listener fires once with the current data and again on every later change for as
        // long as it stays attached, which is until onDestroy.
        secretStringListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue maps the snapshot onto the model and returns null when the node holds
                // no data. The null check then skips the write and keeps the stored string.
                SecretStringModel model = dataSnapshot.getValue(SecretStringModel.class);

                if (model!=null){
                    Log.wtf("-thiss","SecretString received");
                    // getDetailFromInitAPI sends this stored value as
                    // appSecretStringForFunctionCalls. Because delivery is asynchronous, an init
                    // call built before the first delivery sends whatever was saved on an earlier
                    // run.
                    userDefaults.setSecretString(model.getAppSecretStringForFunctionCalls());
                    userDefaults.save();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The database calls onCancelled when the read is refused, and the listener
                // receives no further events after that.
                Log.wtf("-thiss", "loadPost:onCancelled" + databaseError.toException());
            }
        });


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Window window = getWindow();
        // Runs before the getInstance calls that follow, which all depend on a default
        // FirebaseApp.
        FirebaseApp.initializeApp(this.getApplicationContext());
        // onStart reads mAuth; Android calls onStart only after onCreate, so the field is set by
        // then.
        mAuth = FirebaseAuth.getInstance();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseDatabase = FirebaseDatabase.getInstance();

        DatabaseReference reference = firebaseDatabase.getReference("Urls");
        FirebaseFirestore db = FirebaseFirestore.getInstance();


        // setStatusBarColor takes effect only with FLAG_TRANSLUCENT_STATUS cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, which is why these three steps go together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        // Both checks are needed because getExtras() returns null when the intent was started
        // without extras.
        if (getIntent()!=null &&  getIntent().getExtras() != null)
        {
            link = getIntent().getExtras().getString("extra_key");
            getIntent().getExtras().clear();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        }

        final TextView tv_version = findViewById(R.id.tv_version);
        pbar = findViewById(R.id.pbar);
        tv_retry = findViewById(R.id.tv_retry);
        errorText = findViewById(R.id.error);
        img_view_bg = findViewById(R.id.img_view_bg);

        // The spinner is shown before the call starts, and the retry label is hidden right after;
        // the call returns at once because its work is asynchronous.
        tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorText.setText("");
                errorText.setVisibility(View.VISIBLE);
                pbar.setVisibility(View.VISIBLE);
                getDetailFromInitAPI();
                tv_retry.setVisibility(View.GONE);
            }
        });
        // Glide loads the background drawable off the main thread and ties the request to this
        // activity's lifecycle.
        Glide.with(this).load(R.drawable.background_map).into(img_view_bg);
        try {
            // Reads this app's own versionName; if the lookup throws, the label keeps whatever the
            // layout gave it.
            String v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_version.setText("Version: " + v);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }


        // Runs only below API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Application.getInstance().updateAndroidSecurityProvider(this);
        }

        UserDefaults userDefaults = new UserDefaults(this);

        // On the first run this creates the device ID and the install time. onStart or the sign-in
        // callback clears the first-time flag only after getting a non-empty uid, so a run whose
        // sign-in fails regenerates both values on the next launch.
        if (userDefaults.isFirstTime()) {
            // For the device ID, the prefix nextInt(31) is 0 to 30 and the suffix nextInt(31)+40
            // is 40 to 70. The parentheses make the suffix an addition before it is concatenated.
            // With prefix 7, a 13-digit time T and suffix 52, the text is "7"+T+"52", 16 digits.
            // The longest case is 2+13+2 = 17 digits, under long's 19-digit limit. A prefix of 0
            // becomes a leading zero that Long.valueOf drops.
            long milliSeconds = System.currentTimeMillis();

            // Integer division truncates to whole seconds; for example, 1999 ms becomes 1.
            long varUnixTime = (milliSeconds / 1000);
            // random prefix, install time and random suffix joined as digits
            userDefaults.setFirebaseDeviceID(Long.valueOf(""+new Random().nextInt(31) +milliSeconds + (new Random().nextInt(31) +40)));
            // Install time in seconds, which setDeviceID later sends as firstInstallUnix.
            userDefaults.setInstallUnixTime(varUnixTime);
            userDefaults.save();
        }

        // getConfigs runs before setConnector, so the secretString read has started before the
        // init call can be built, but that read is not awaited.
        getConfigs();

        setConnector();

    }

    /**
     * Starts loading the shared interstitial only when a request exists and the ad is neither
     * loading nor loaded, so repeated calls do not issue duplicate loads.
     */
    private void loadSplashAds() {

        if (Application.getInstance().adRequest != null && !Application.getInstance().splashNoonAndroidInterstitialAd.isLoading() && !Application.getInstance().splashNoonAndroidInterstitialAd.isLoaded()) {
            Application.getInstance().splashNoonAndroidInterstitialAd.loadAd(Application.getInstance().adRequest);
        }
    }

    /**
     * Runs only after a parse error. It requires an ad request and an ad object, an ad that is not
     * already loaded, and a DisplayedOnReOpen flag that is still false. Once openFreeConnectPage
     * has run, the flag is stored as true, the ad is skipped and the retry shows at once.
     */
    private void loadandShowFullScreenAd() {
        // gotoRewardPage also stores DisplayedOnReOpen as true, so after any pass that reaches
        // either next screen, this method skips the ad. The ad object and the request live on the
        // Application singleton, so their loaded state is shared with other screens.
        if (Application.getInstance().adRequest != null && Application.getInstance().splashNoonAndroidInterstitialAd != null && !Application.getInstance().splashNoonAndroidInterstitialAd.isLoaded() &&
        !new UserDefaults(getApplicationContext()).getDisplayedOnReOpen()) {
            // Opens a dialog that both load callbacks below hide before showing the ad or moving
            // to the retry state.
            Application.getInstance().showDialogForAds(this, "Watch ads for free use of vpn");

            Application.getInstance().splashNoonAndroidInterstitialAd.loadAd(Application.getInstance().adRequest);
            try {
                // Installs this screen's listener on the shared ad object, so the ad's load, open,
                // click and close events come here.
                Application.getInstance().splashNoonAndroidInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The ad is shown as soon as it loads; closing it leads through onAdClosed
                        // to the retry state.
                        Log.e("Interstitial : ", "Loaded");
                        Toast.makeText(getApplicationContext(), "Splash Ad Loaded", Toast.LENGTH_SHORT).show();
                        Application.getInstance().hideDialogForAds();
                        Application.getInstance().splashNoonAndroidInterstitialAd.show();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        Application.getInstance().hideDialogForAds();
                        Log.e("Interstitial : ", "Failed : " + errorCode);
                        Toast.makeText(getApplicationContext(), "Splash Ad Failed to Load", Toast.LENGTH_SHORT).show();
                        adsClosed();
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
                        Toast.makeText(getApplicationContext(), "Splash Ad Closed", Toast.LENGTH_SHORT).show();
                        Log.e("Interstitial : ", "Closed");
                        adsClosed();
                    }
                });
            } catch (Exception e) {

                // Errors thrown while setting the listener are logged and reported in a long
                // toast.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            adsClosed();
        }

    }

    /**
     * Stores DisplayedOnReOpen before navigating. finish() removes the splash from the back stack,
     * so pressing back on the next screen does not return here. The connected-session branch and
     * gotoRewardPage both call this.
     */
    void openFreeConnectPage() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        Intent in = new Intent(this, FreeConnectActivity.class);
        userDefaults.setDisplayedOnReOpen(true);
        userDefaults.save();
        startActivity(in);
        finish();
    }

    /**
     * Builds a new connector on each call. onResume calls this again whenever onPause has nulled
     * mConn, so every resume after a pause produces a fresh onUpdate and can start another init
     * call.
     */
    private void setConnector() {

        mConn = new VPNConnector(this, true) {
            @Override
            public void onUpdate(final OpenVpnService service) {

                // new Handler() uses the Looper of the thread that called onUpdate; the state is
                // read 500 ms later rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                            // The state-5 branch sets the static Application.isOpenConnect flag
                            // and skips the init call entirely, so UserDefaults keep the values
                            // saved on an earlier run. Every other state takes the init path.
                            if (service.getConnectionState() == 5) {
                                //Previous Connected Session
                                Application.isOpenConnect = true;
                                openFreeConnectPage();


                            } else {
                                //No Previous/Active Connected Session

                                getDetailFromInitAPI();
                            }


                    }
                },500);

            }
        };
    }

    /**
     * Builds the argument object and calls onCallGenInitResponse. The continuation parses the
     * reply, stores it and navigates. A parse error leads to loadandShowFullScreenAd and then the
     * retry state; a failed call reaches the failure listener and the retry state. onUpdate and
     * the retry click both call this method.
     */
    private void getDetailFromInitAPI() {

        mFunctions = FirebaseFunctions.getInstance();
        // The continuation captures this one UserDefaults instance; all parsed values are set on
        // it and saved once near the end.
        UserDefaults localVPNUserDefaults = new UserDefaults(getApplicationContext());

        ApiUtils apiUtils = new ApiUtils();

        // firebaseDeviceID and the secret string come from stored values. The device fields come
        // from ApiUtils, and deviceCountry is always sent as an empty string.
        JSONObject firebaseFunctionArguments = new JSONObject();
        try {
            firebaseFunctionArguments.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
            firebaseFunctionArguments.put("firebaseDeviceID", localVPNUserDefaults.getFirebaseDeviceID());
            firebaseFunctionArguments.put("deviceType", apiUtils.getDeviceType());
            firebaseFunctionArguments.put("devicePlatform", apiUtils.getDevicePlatform());
            firebaseFunctionArguments.put("deviceVersion", apiUtils.getDeviceVersion());
            firebaseFunctionArguments.put("appVersion", apiUtils.getAppVersion(getApplicationContext()));
            firebaseFunctionArguments.put("brandCode", apiUtils.getBrandCode());
            // brandName is the app string resource in lower case.
            firebaseFunctionArguments.put("brandName", getString(R.string.app).toLowerCase());
            firebaseFunctionArguments.put("appSecretStringForFunctionCalls", localVPNUserDefaults.getSecretString());
            firebaseFunctionArguments.put("deviceCountry", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Log.wtf("-this", "762 get Server Info called ");

        // continueWith without an executor runs the continuation on the main thread, which is why
        // the catch block can update views and show toasts.
        mFunctions
                .getHttpsCallable("onCallGenInitResponse")
                .call(firebaseFunctionArguments)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) {
                        // If the callable failed, getResult() throws here, before the try, so the
                        // parse-error handling below never runs. The continuation task fails
                        // instead, and the failure listener further down offers the retry.
                        String result = task.getResult().getData().toString();
                        // Either navigation or parse-error handling happens inside this try; what
                        // is left after it is returning result.
                        try {
                            // getData() holds the decoded callable reply. Gson writes it back to
                            // JSON text so org.json can read it, and numbers stay JSON numbers, so
                            // getInt and getBoolean work on them.
                            String json = new Gson().toJson(task.getResult().getData());
                            JSONObject jsonObject = new JSONObject(json);


                            // Set before the server list is read. save() below runs only if every
                            // read in between succeeds.
                            localVPNUserDefaults.setIsFullScreenFirstTimeShouldShow(false);
                            Log.e("forceSelectFirst",""+localVPNUserDefaults.getSelectedServerPositionForRemove());
                            Log.e("forceSelectFirstservers",localVPNUserDefaults.getServerListForCheck());

                            // There are three cases. If nothing is stored yet, neither branch runs
                            // and the list is simply stored. If the stored text differs from
                            // nodesArray, ignoring case, the selected position is cleared and
                            // removal is set false. If the texts match, removal is set true. In
                            // all three cases the new list is then stored.
                            if (!localVPNUserDefaults.getServerListForCheck().isEmpty() && !localVPNUserDefaults.getServerListForCheck().equalsIgnoreCase(jsonObject.getJSONArray("nodesArray").toString())){
                                Log.wtf("-thiss"," Splash 246 False ");
                                localVPNUserDefaults.setSelectedServerPositionForRemove(null);
                                localVPNUserDefaults.setRemovalOfServer(false);
                            }

                            if (!localVPNUserDefaults.getServerListForCheck().isEmpty() && localVPNUserDefaults.getServerListForCheck().equalsIgnoreCase(jsonObject.getJSONArray("nodesArray").toString())){
                                Log.wtf("-thiss"," Splash 251 True ");
                                localVPNUserDefaults.setRemovalOfServer(true);
                            }
                            // getJSONArray throws when nodesArray is missing or not an array,
                            // which sends the reply to the parse-error path; nodesArray is the
                            // only required key before the optional ones.
                            localVPNUserDefaults.setServerList(jsonObject.getJSONArray("nodesArray").toString());


                            // From here on, each key is copied only when present, so an absent key
                            // keeps the previously stored value. A present key of the wrong type
                            // makes getBoolean, getInt or getString throw, and the whole reply
                            // then takes the parse-error path.
                            if (jsonObject.has("expiryDate")) {
                                String subExpirtDate = jsonObject.getString("expiryDate");
                                localVPNUserDefaults.setExpiryDate(subExpirtDate);
                            }

                            if (jsonObject.has("isEligibleForTrial")) {
                                Boolean isEligibleForTrial = jsonObject.getBoolean("isEligibleForTrial");
                                localVPNUserDefaults.setEligibleForTrial(isEligibleForTrial);
                            }

                            if (jsonObject.has("displayMainScreenBannerAdd")) {
                                Boolean displayMainScreenBannerAdd = jsonObject.getBoolean("displayMainScreenBannerAdd");
                                localVPNUserDefaults.setDisplayMainScreenBannerAdd(displayMainScreenBannerAdd);
                            }

                            if (jsonObject.has("displayConnectingPopupBannerAdd")) {
                                Boolean displayConnectingPopupBannerAdd = jsonObject.getBoolean("displayConnectingPopupBannerAdd");
                                localVPNUserDefaults.setDisplayConnectingPopupBannerAdd(displayConnectingPopupBannerAdd);
                            }

                            if (jsonObject.has("displayDisconnectPopupBannerAdd")) {
                                Boolean displayDisconnectPopupBannerAdd = jsonObject.getBoolean("displayDisconnectPopupBannerAdd");
                                localVPNUserDefaults.setDisplayDisconnectPopupBannerAdd(displayDisconnectPopupBannerAdd);
                            }

                            if (jsonObject.has("displayFullScreenAddOnStartup")) {
                                Boolean displayFullScreenAddOnStartup = jsonObject.getBoolean("displayFullScreenAddOnStartup");
                                localVPNUserDefaults.setDisplayFullScreenAddOnStartup(displayFullScreenAddOnStartup);
                            }

                            if (jsonObject.has("displayFullScreenAddOnDisconnect")) {
                                Boolean displayFullScreenAddOnDisconnect = jsonObject.getBoolean("displayFullScreenAddOnDisconnect");
                                localVPNUserDefaults.setDisplayFullScreenAddOnDisconnect(displayFullScreenAddOnDisconnect);
                            }

                            if (jsonObject.has("startupFullScreenAdType")) {
                                // getInt accepts any JSON number or numeric string and truncates
                                // fractions; for example, 2.7 becomes 2.
                                int startupFullScreenAdType = jsonObject.getInt("startupFullScreenAdType");
                                localVPNUserDefaults.setStartupFullScreenAdType(startupFullScreenAdType);
                            }

                            if (jsonObject.has("disconnectFullScreenAdType")) {
                                int disconnectFullScreenAdType = jsonObject.getInt("disconnectFullScreenAdType");
                                localVPNUserDefaults.setDisconnectFullScreenAdType(disconnectFullScreenAdType);
                            }

                            // Stored as given; no range is checked here.
                            if (jsonObject.has("isFreeOrTrialOrPremium")) {
                                int isFreeOrTrialOrPremium = jsonObject.getInt("isFreeOrTrialOrPremium");
                                localVPNUserDefaults.setIsFreeOrTrialOrPremium(isFreeOrTrialOrPremium);
                            }

                            if (jsonObject.has("displayMenuScreenBannerAd")) {
                                Boolean displayMenuScreenBannerAd = jsonObject.getBoolean("displayMenuScreenBannerAd");
                                localVPNUserDefaults.setDisplayMenuScreenBannerAd(displayMenuScreenBannerAd);
                            }

                            if (jsonObject.has("displayLoadingAdPopupBannerAd")) {
                                Boolean displayLoadingAdPopupBannerAd = jsonObject.getBoolean("displayLoadingAdPopupBannerAd");
                                localVPNUserDefaults.setDisplayLoadingAdPopupBannerAd(displayLoadingAdPopupBannerAd);
                            }

                            if (jsonObject.has("displayInformDisconnectedVpnPopupBannerAd")) {
                                Boolean displayInformDisconnectedVpnPopupBannerAd = jsonObject.getBoolean("displayInformDisconnectedVpnPopupBannerAd");
                                localVPNUserDefaults.setDisplayInformDisconnectedVpnPopupBannerAd(displayInformDisconnectedVpnPopupBannerAd);
                            }

                            if (jsonObject.has("displayOnTapMyAccountInterstitialAd")) {
                                Boolean displayOnTapMyAccountInterstitialAd = jsonObject.getBoolean("displayOnTapMyAccountInterstitialAd");
                                localVPNUserDefaults.setDisplayOnTapMyAccountInterstitialAd(displayOnTapMyAccountInterstitialAd);
                            }

                            if (jsonObject.has("displayOnTapFaqsInterstitialAd")) {
                                Boolean displayOnTapFaqsInterstitialAd = jsonObject.getBoolean("displayOnTapFaqsInterstitialAd");
                                localVPNUserDefaults.setDisplayOnTapFaqsInterstitialAd(displayOnTapFaqsInterstitialAd);
                            }

                            if (jsonObject.has("displayOnTapPinInterstitialAd")) {
                                Boolean displayOnTapPinInterstitialAd = jsonObject.getBoolean("displayOnTapPinInterstitialAd");
                                localVPNUserDefaults.setDisplayOnTapPinInterstitialAd(displayOnTapPinInterstitialAd);
                            }

                            if (jsonObject.has("displayOnTapSpeedtestInterstitialAd")) {
                                Boolean displayOnTapSpeedtestInterstitialAd = jsonObject.getBoolean("displayOnTapSpeedtestInterstitialAd");
                                localVPNUserDefaults.setDisplayOnTapSpeedtestInterstitialAd(displayOnTapSpeedtestInterstitialAd);
                            }

                            if (jsonObject.has("displayOnTapShareWithFriendsInterstitialAd")) {
                                Boolean displayOnTapShareWithFriendsInterstitialAd = jsonObject.getBoolean("displayOnTapShareWithFriendsInterstitialAd");
                                localVPNUserDefaults.setDisplayOnTapShareWithFriendsInterstitialAd(displayOnTapShareWithFriendsInterstitialAd);
                            }

                            if (jsonObject.has("displayCouponScreenBannerAdd")) {
                                Boolean displayCouponScreenBannerAdd = jsonObject.getBoolean("displayCouponScreenBannerAdd");
                                localVPNUserDefaults.setDisplayCouponScreenBannerAdd(displayCouponScreenBannerAdd);
                            }

                            if (jsonObject.has("displayInfoScreenBannerAdd")) {
                                Boolean displayInfoScreenBannerAdd = jsonObject.getBoolean("displayInfoScreenBannerAdd");
                                localVPNUserDefaults.setDisplayInfoScreenBannerAdd(displayInfoScreenBannerAdd);
                            }

                            if (jsonObject.has("displayBuyPremiumScreenBannerAdd")) {
                                Boolean displayBuyPremiumScreenBannerAdd = jsonObject.getBoolean("displayBuyPremiumScreenBannerAdd");
                                localVPNUserDefaults.setDisplayBuyPremiumScreenBannerAdd(displayBuyPremiumScreenBannerAdd);
                            }
                            if (jsonObject.has("displayFullScreenAdd")) {
                                Boolean displayFullScreenAdd = jsonObject.getBoolean("displayFullScreenAdd");
                                localVPNUserDefaults.setDisplayFullScreenAdd(displayFullScreenAdd);
                            }
                            if (jsonObject.has("disconnectVpnSessionOnIncompleteAdd")) {
                                Boolean disconnectVpnSessionOnIncompleteAdd = jsonObject.getBoolean("disconnectVpnSessionOnIncompleteAdd");
                                localVPNUserDefaults.setDisconnectVpnSessionOnIncompleteAdd(disconnectVpnSessionOnIncompleteAdd);
                            }

                            // The number is turned into text; for example, 42 becomes "42".
                            if (jsonObject.has("intPkDeviceID")) {
                                String intPkDeviceID = "" + jsonObject.getInt("intPkDeviceID");
                                localVPNUserDefaults.setIntPkDeviceID(intPkDeviceID);
                            }

                            if (jsonObject.has("showMainScreenBannerAdForPinBasedPremiumUser")) {
                                Boolean showMainScreenBannerAdForPinBasedPremiumUser = jsonObject.getBoolean("showMainScreenBannerAdForPinBasedPremiumUser");
                                localVPNUserDefaults.setShowMainScreenBannerAdForPinBasedPremiumUser(showMainScreenBannerAdForPinBasedPremiumUser);
                            }


                            if (jsonObject.has("displayPinScreen")) {
                                Boolean displayPinScreen = jsonObject.getBoolean("displayPinScreen");
                                localVPNUserDefaults.setDisplayPinScreen(displayPinScreen);
                            }

                            if (jsonObject.has("displayShareScreen")) {
                                Boolean displayShareScreen = jsonObject.getBoolean("displayShareScreen");
                                localVPNUserDefaults.setDisplayShareScreen(displayShareScreen);
                            }

                            if (jsonObject.has("displaySpeedtestScreen")) {
                                Boolean displaySpeedtestScreen = jsonObject.getBoolean("displaySpeedtestScreen");
                                localVPNUserDefaults.setDisplaySpeedtestScreen(displaySpeedtestScreen);
                            }

                            if (jsonObject.has("displayPinScreenBannerAd")) {
                                Boolean displayPinScreenBannerAd = jsonObject.getBoolean("displayPinScreenBannerAd");
                                localVPNUserDefaults.setDisplayPinScreenBannerAd(displayPinScreenBannerAd);
                            }

                            if (jsonObject.has("displayShareScreenBannerAd")) {
                                Boolean displayShareScreenBannerAd = jsonObject.getBoolean("displayShareScreenBannerAd");
                                localVPNUserDefaults.setDisplayShareScreenBannerAd(displayShareScreenBannerAd);
                            }

                            if (jsonObject.has("displaySpeedtestScreenBannerAd")) {
                                Boolean displaySpeedtestScreenBannerAd = jsonObject.getBoolean("displaySpeedtestScreenBannerAd");
                                localVPNUserDefaults.setDisplaySpeedtestScreenBannerAd(displaySpeedtestScreenBannerAd);
                            }

                            // The three tap delays are millisecond ints stored unchanged.
                            if (jsonObject.has("tapDelayOfPinScreenButtonMillis")) {
                                int tapDelayOfPinScreenButtonMillis = jsonObject.getInt("tapDelayOfPinScreenButtonMillis");
                                localVPNUserDefaults.setTapDelayOfPinScreenButtonMillis(tapDelayOfPinScreenButtonMillis);
                            }

                            if (jsonObject.has("tapDelayOfShareScreenButtonMillis")) {
                                int tapDelayOfShareScreenButtonMillis = jsonObject.getInt("tapDelayOfShareScreenButtonMillis");
                                localVPNUserDefaults.setTapDelayOfShareScreenButtonMillis(tapDelayOfShareScreenButtonMillis);
                            }

                            if (jsonObject.has("tapDelayOfSpeedtestScreenButtonMillis")) {
                                int tapDelayOfSpeedtestScreenButtonMillis = jsonObject.getInt("tapDelayOfSpeedtestScreenButtonMillis");
                                localVPNUserDefaults.setTapDelayOfSpeedtestScreenButtonMillis(tapDelayOfSpeedtestScreenButtonMillis);
                            }

                            if (jsonObject.has("speedTestScreenBrowserUrl")) {
                                String speedTestScreenBrowserUrl = jsonObject.getString("speedTestScreenBrowserUrl");
                                localVPNUserDefaults.setSpeedTestScreenBrowserUrl(speedTestScreenBrowserUrl);
                            }


                            // The delayConnectingPoup key, spelled as shown, gates three reads.
                            // Once it is present, delayConnectingPopupMillis and
                            // delayConnectingPopupFirstString must also exist, or getInt or
                            // getString throws and the whole reply takes the parse-error path.
                            if (jsonObject.has("delayConnectingPoup")) {

                                Boolean delayConnectingPopup = jsonObject.getBoolean("delayConnectingPoup");
                                int delayConnectingPopupMillis = jsonObject.getInt("delayConnectingPopupMillis");
                                String delayConnectingPopupFirstString = jsonObject.getString("delayConnectingPopupFirstString");

                                localVPNUserDefaults.setDelayConnectingPopup(delayConnectingPopup);
                                localVPNUserDefaults.setDelayConnectingPopupMillis(delayConnectingPopupMillis);
                                localVPNUserDefaults.setdelayConnectingPopupFirstString(delayConnectingPopupFirstString);
                            }


                            if (jsonObject.has("displayRewardAdScreen")) {
                                Boolean displayRewardAdScreen = jsonObject.getBoolean("displayRewardAdScreen");
                                localVPNUserDefaults.setDisplayRewardAdScreen(displayRewardAdScreen);
                            }

                            if (jsonObject.has("enforceToCompleteRewardAd")) {
                                Boolean enforceToCompleteRewardAd = jsonObject.getBoolean("enforceToCompleteRewardAd");
                                localVPNUserDefaults.setEnforceToCompleteRewardAd(enforceToCompleteRewardAd);
                            }

                            if (jsonObject.has("displayFullScreenAdOnCountrySelect")) {
                                Boolean displayFullScreenAdOnCountrySelect = jsonObject.getBoolean("displayFullScreenAdOnCountrySelect");
                                localVPNUserDefaults.setDisplayFullScreenAdOnCountrySelect(displayFullScreenAdOnCountrySelect);
                            }

                            if (jsonObject.has("displayNoticeOnTapConnectButton")) {
                                Boolean displayNoticeOnTapConnectButton = jsonObject.getBoolean("displayNoticeOnTapConnectButton");
                                localVPNUserDefaults.setDisplayNoticeOnTapConnectButton(displayNoticeOnTapConnectButton);
                            }

                            if (jsonObject.has("displayNoticeOnTapConnectMessageString")) {
                                String displayNoticeOnTapConnectMessageString = jsonObject.getString("displayNoticeOnTapConnectMessageString");
                                localVPNUserDefaults.setDisplayNoticeOnTapConnectMessageString(displayNoticeOnTapConnectMessageString);
                            }
                            if (jsonObject.has("displayFullScreenAdOnConnect")) {
                                Boolean displayFullScreenAdOnConnect = jsonObject.getBoolean("displayFullScreenAdOnConnect");
                                localVPNUserDefaults.setDisplayFullScreenAdOnConnect(displayFullScreenAdOnConnect);
                            }
                            // The minimum and maximum show times are stored independently; no
                            // ordering between them is checked here.
                            if (jsonObject.has("loadingAdPopupMinShowTimeMs")) {
                                int loadingAdPopupMinShowTimeMs = jsonObject.getInt("loadingAdPopupMinShowTimeMs");
                                localVPNUserDefaults.setLoadingAdPopupMinShowTimeMs(loadingAdPopupMinShowTimeMs);
                            }
                            if (jsonObject.has("loadingAdPopupMaxShowTimeMs")) {
                                int loadingAdPopupMaxShowTimeMs = jsonObject.getInt("loadingAdPopupMaxShowTimeMs");
                                localVPNUserDefaults.setLoadingAdPopupMaxShowTimeMs(loadingAdPopupMaxShowTimeMs);
                            }

                            // displayFullScreenAdOnReOpen is a separate stored setting from the
                            // DisplayedOnReOpen flag that the navigation methods set.
                            if (jsonObject.has("displayFullScreenAdOnReOpen")) {
                                Boolean displayFullScreenAdOnReOpen = jsonObject.getBoolean("displayFullScreenAdOnReOpen");
                                localVPNUserDefaults.setDisplayFullScreenAdOnReOpen(displayFullScreenAdOnReOpen);
                            }

                            if (jsonObject.has("connectFullScreenAdType")) {
                                int connectFullScreenAdType = jsonObject.getInt("connectFullScreenAdType");
                                localVPNUserDefaults.setConnectFullScreenAdType(connectFullScreenAdType);
                            }



                            // This is the single save for everything parsed above.
                            localVPNUserDefaults.save();

                            // Navigation happens inside the continuation, so the activity is
                            // already finishing when the success listener runs.
                            gotoRewardPage();
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorText.setText(getString(R.string.parse_error));
                            Toast.makeText(SplashActivity.this, getString(R.string.parse_error), Toast.LENGTH_SHORT).show();
                            // Shows the full-screen ad when its conditions hold, and otherwise
                            // moves straight to the retry state.
                            loadandShowFullScreenAd();
                        }

                        // Returning normally in both the success and parse-error cases makes the
                        // continuation task succeed. The failure listener therefore sees only
                        // exceptions thrown before the try, such as a failed call or null data.
                        return result;
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String s) {

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Covers a failed callable or a throw before the try; it shows
                        // server_error and moves to the retry state.
                        Log.wtf("-this", " Failure : " + e);
                        Toast.makeText(SplashActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        adsClosed();
                    }
                });

    }

    /**
     * When the reward screen setting is false, this defers to openFreeConnectPage. Otherwise it
     * sets the same DisplayedOnReOpen flag itself and opens ClaimRewardActivity. Both paths finish
     * this activity.
     */
    private void gotoRewardPage() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if (!userDefaults.getDisplayRewardAdScreen()) {
            openFreeConnectPage();
            return;
        }
        userDefaults.setDisplayedOnReOpen(true);
        userDefaults.save();
        startActivity(new Intent(this, ClaimRewardActivity.class));
        finish();
    }


    /**
     * The connector is unbound before super.onPause(), and bound again in onResume.
     */
    @Override
    protected void onPause() {
        // stopActiveDialog runs before unbind. The null check makes a pause without a connector do
        // nothing, and nulling the field signals onResume to rebuild.
        if (mConn != null) {
            mConn.stopActiveDialog();
            mConn.unbind();
            mConn = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate, mConn is already set, so no second connector is
        // built.
        if (mConn == null) {
            setConnector();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getConfigs assigned the listener during onCreate, so it is non-null here. Removal uses
        // the same path and instance that were attached.
        FirebaseDatabase.getInstance().getReference().child("secretString").removeEventListener(secretStringListener);
    }


    @Override
    public void onStart() {
        super.onStart();


        // getCurrentUser() is null when no Firebase user is signed in, for example on a fresh
        // install.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if(currentUser == null) {
            Log.wtf("-this", "Null User");

            signInAnonymously();
        }else{
            Log.wtf("-this", "Valid User : " + currentUser.getUid());

            UserDefaults userDefaults = new UserDefaults(getApplicationContext());

            // When StringChecker reports the uid as empty, nothing is stored and the first-time
            // flag is left set.
            if(!StringChecker.isEmpty(currentUser.getUid())){
                userDefaults.setFirebaseAuthUId( currentUser.getUid());
                userDefaults.save();
                // setDeviceID reads the device ID and install time that onCreate stored on this
                // same first run. The flag is cleared right after the write is started, without
                // waiting for it to finish.
                if(userDefaults.isFirstTime()){
                    setDeviceID();
                    userDefaults.setFirstTime(false);
                    userDefaults.save();
                }

            }
        }

    }

    private void signInAnonymously() {

        // Passing the activity scopes the listener to it; the Tasks API removes such a listener
        // when the activity stops.
        mAuth.signInAnonymously()
                .addOnCompleteListener(SplashActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.wtf("-this", "signInAnonymously:success");
                            // After a successful anonymous sign-in, getCurrentUser() returns the
                            // new user.
                            FirebaseUser user = mAuth.getCurrentUser();
                            Log.wtf("-this", "signInAnonymously:success : " + user.getUid());
                            UserDefaults userDefaults = new UserDefaults(getApplicationContext());

                            if(!StringChecker.isEmpty(user.getUid())){
                                userDefaults.setFirebaseAuthUId( user.getUid());
                                userDefaults.save();
                                // This follows the same sequence as onStart's signed-in branch:
                                // store the uid, then do the first-run write and clear the flag.
                                if(userDefaults.isFirstTime()){
                                    setDeviceID();
                                    userDefaults.setFirstTime(false);
                                    userDefaults.save();
                                }

                            }


                        } else {
                            // A failed sign-in leaves the first-time flag set, so a later start
                            // signs in again and repeats the Users write.
                            Log.wtf("-this", "signInAnonymously:failure", task.getException());

                        }

                    }
                });

    }

    /**
     * set() replaces the whole Users document named by the ApiUtils device ID with these fields.
     * The write is asynchronous, and success or failure is only logged.
     */
    private void setDeviceID() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        ApiUtils apiUtils = new ApiUtils();
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        Log.wtf("-this", " SET UID :  " + apiUtils.getDeviceID(getApplicationContext()));
        Log.wtf("-this", " SET ID :  " + userDefaults.getFirebaseDeviceID());

        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
        deviceInfo.put("deviceType", apiUtils.getDeviceType());
        deviceInfo.put("devicePlatform", apiUtils.getDevicePlatform());
        deviceInfo.put("deviceVersion", apiUtils.getDeviceVersion());
        deviceInfo.put("appVersion", apiUtils.getAppVersion(getApplicationContext()));
        deviceInfo.put("brandCode", apiUtils.getBrandCode());
        deviceInfo.put("deviceCountry", "");
        // firstInstallUnix is the seconds value onCreate saved on the first run.
        deviceInfo.put("firstInstallUnix",userDefaults.getInstallUnixTime());
        deviceInfo.put("firebaseDeviceID",userDefaults.getFirebaseDeviceID());
        // popupOpened is written as false each time this full write runs.
        deviceInfo.put("popupOpened",false);


        // The document ID is the same device ID that updateDeviceID targets.
        db.collection("Users").document(apiUtils.getDeviceID(getApplicationContext()))
                .set(deviceInfo)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("-this", "DocumentSnapshot successfully written!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("-this", "Error writing document", e);
                    }
                });
    }


    /**
     * update() changes only the listed fields and fails when the document does not exist yet.
     * firstInstallUnix, firebaseDeviceID and popupOpened therefore keep the values setDeviceID
     * wrote.
     */
    private void updateDeviceID() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        ApiUtils apiUtils = new ApiUtils();
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        userDefaults.save();
        Log.wtf("-this", "Update UID :  " + apiUtils.getDeviceID(getApplicationContext()));

        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
        deviceInfo.put("deviceType", apiUtils.getDeviceType());
        deviceInfo.put("devicePlatform", apiUtils.getDevicePlatform());
        deviceInfo.put("deviceVersion", apiUtils.getDeviceVersion());
        deviceInfo.put("appVersion", apiUtils.getAppVersion(getApplicationContext()));
        deviceInfo.put("brandCode", apiUtils.getBrandCode());
        deviceInfo.put("deviceCountry", "");


        // This targets the same document ID as setDeviceID; a failure is only logged.
        db.collection("Users").document(apiUtils.getDeviceID(getApplicationContext()))
                .update(deviceInfo)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("-this", "DocumentSnapshot successfully written!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("-this", "Error writing document", e);
                    }
                });
    }
}

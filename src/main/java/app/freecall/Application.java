/*
 * Acts as the process-wide application object: on creation it registers itself for process
 * lifecycle events, installs a default font interceptor, starts Firebase, loads the openconnect
 * and stoken native libraries, initialises the profile manager and fragment cache, and starts
 * Mobile Ads, whose completion callback builds the shared AdRequest and interstitial objects.
 * Activities reach it through getInstance and use it to show and hide four reusable dialogs, each
 * held in its own field from first show until its hide call. Foreground and background events set
 * UserDefaults flags that showFullscreenAdsOnReopen reads, so the reopen interstitial runs at most
 * once per return to the foreground.
 */
package app.freecall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import app.freecall.vpn.R;
import app.openconnect.core.FragCache;
import app.openconnect.core.ProfileManager;
import app.utils.UserDefaults;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements LifecycleObserver so ProcessLifecycleOwner can deliver app-wide ON_START and ON_STOP
 * to onEnterForeground and onEnterBackground.
 */
public class Application extends android.app.Application implements LifecycleObserver {

   public static boolean isOpenConnect = true;
    public RewardedAd mRewardedVideoAd;
    public AdRequest adRequest;
    private RequestQueue requestQueue;
    private static Application instance;
    /**
     * Each dialog field is non-null from its first show until the matching hide call; show methods
     * reuse an existing instance and only replace its message, so a Context passed on a later call
     * is not used until hide clears the field.
     */
    private Dialog dialog, dialogPopupConnection, dialogDisconnected, dialogFullScreenAds;
    public boolean isVideoComplete = false;

    /**
     * Null until the Mobile Ads initialization callback runs initializeAds; the fields assigned
     * there all use the same unit id from R.string.AndroidInterstitialAd.
     */
    public InterstitialAd splashNoonAndroidInterstitialAd, startupNoonAndroidInterstitialAd, onConnectNoonAndroidInterstitialAd,
            onDisconnectNoonAndroidInterstitialAd, onCountrySelectNoonAndroidInterstitialAd, onReopenNoonAndroidInterstitialAd,
            onTapMyAccountInterstitialAd, onTapFaqsInterstitialAd, onTapPinInterstitialAd, onTapSpeedtestInterstitialAd, onTapShareWithFriendsInterstitialAd;

    public boolean isConnecting = false;
    /**
     * Set false whenever a loading dialog for ads is shown and true once the reopen interstitial
     * opens.
     */
    private boolean adsShown = false;

    public Application() {
        // Android builds the Application object before any activity or service, so getInstance
        // works from any component once this has run.
        instance = this;
    }

    public static Application getInstance() {
        // Throws IllegalStateException rather than returning null when called before the
        // constructor has run.
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    public static void hideKeyboard(@NonNull Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag 0 requests no special hide behaviour; a View created above is not attached, so its
        // window token is null and there is no window to close a keyboard on.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void addToRequestQueue(Request request) {
        // Tagging every request with the app name string lets them be cancelled together by tag;
        // caching is off so each request goes to the network.
        request.setTag(getString(R.string.app));
        request.setShouldCache(false);
        getRequestQueue().add(request);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes from secondary dex files
        // can load when onCreate first touches them.
        MultiDex.install(this);
    }

    @NonNull
    private ExecutorService createSingleThreadExecutor(final String name) {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setPriority(Thread.MIN_PRIORITY);
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Created lazily on first use, with the application context so the queue never holds a
     * reference to an activity.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Runs only from the MobileAds.initialize callback, and the status argument is not read.
     * adRequest is built first and reused by every banner and interstitial load; if a later step
     * throws, the exception is printed and the remaining ad fields stay null, which is why callers
     * check them before use.
     */
    private void initializeAds(InitializationStatus initializationStatus) {
        try {
            adRequest = new AdRequest
                    .Builder()
                    .build();

            List<String> testDeviceIds = Arrays.asList("45FD67478A199981E2EDF29F4F857CEB");
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
            // The rewarded ad takes its own unit id from R.string.ad_mob_reward_id, unlike the
            // interstitials below.
            mRewardedVideoAd = new RewardedAd(this, this.getString(R.string.ad_mob_reward_id));

            splashNoonAndroidInterstitialAd = new InterstitialAd(this);
            splashNoonAndroidInterstitialAd.setAdUnitId(getString(R.string.AndroidInterstitialAd));

            startupNoonAndroidInterstitialAd = new InterstitialAd(this);
            startupNoonAndroidInterstitialAd.setAdUnitId(getString(R.string.AndroidInterstitialAd));

            onConnectNoonAndroidInterstitialAd = new InterstitialAd(this);
            onConnectNoonAndroidInterstitialAd.setAdUnitId(getString(R.string.AndroidInterstitialAd));

            onDisconnectNoonAndroidInterstitialAd = new InterstitialAd(this);
            onDisconnectNoonAndroidInterstitialAd.setAdUnitId(getString(R.string.AndroidInterstitialAd));

            onCountrySelectNoonAndroidInterstitialAd = new InterstitialAd(this);
            onCountrySelectNoonAndroidInterstitialAd.setAdUnitId(getString(R.string.AndroidInterstitialAd));

            onReopenNoonAndroidInterstitialAd = new InterstitialAd(this);
            onReopenNoonAndroidInterstitialAd.setAdUnitId(getString(R.string.AndroidInterstitialAd));

            onTapMyAccountInterstitialAd = new InterstitialAd(this);
            onTapMyAccountInterstitialAd.setAdUnitId(getString(R.string.AndroidInterstitialAd));

            onTapFaqsInterstitialAd = new InterstitialAd(this);
            onTapFaqsInterstitialAd.setAdUnitId(getString(R.string.AndroidInterstitialAd));

            onTapPinInterstitialAd = new InterstitialAd(this);
            onTapPinInterstitialAd.setAdUnitId(getString(R.string.AndroidInterstitialAd));

            onTapSpeedtestInterstitialAd = new InterstitialAd(this);
            onTapSpeedtestInterstitialAd.setAdUnitId(getString(R.string.AndroidInterstitialAd));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses and clears whichever of the three ad-loading dialogs is showing, since they share
     * dialogFullScreenAds; clearing makes the next show build a fresh dialog on the Context it is
     * given.
     */
    public void hideDialogForAds() {
        try {
            if (dialogFullScreenAds != null) {
                dialogFullScreenAds.dismiss();
                dialogFullScreenAds = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Clearing the field matters because the OK button only dismisses the dialog; without this
     * call the next show reuses the same instance.
     */
    public void hideDisconnectedDialog() {
        try {
            if (dialogDisconnected != null) {
                dialogDisconnected.dismiss();
                dialogDisconnected = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Exceptions from dismiss, such as a window whose activity is already gone, are printed and
     * the field stays set.
     */
    public void hideProgressDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Pairs with showProgressDialogPopupConnection; its own field lets this dialog and the one
     * closed by hideProgressDialog be open at the same time.
     */
    public void hideProgressDialogPopupConnection() {
        try {
            if (dialogPopupConnection != null) {
                dialogPopupConnection.dismiss();
                dialogPopupConnection = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The font interceptor is set up before any activity inflates views so they pick up the
     * default font; the native libraries are loaded before any connection code runs.
     * MobileAds.initialize returns at once and finishes later, so ad fields are null early in the
     * app's life.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("myfont/Hillstown-Sans-aged.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        FirebaseApp.initializeApp(getApplicationContext());
        System.loadLibrary("openconnect");
        System.loadLibrary("stoken");
        ProfileManager.init(getApplicationContext());
        FragCache.init();

        MobileAds.initialize(this, initializationStatus -> {
            initializeAds(initializationStatus);
        });
    }

    /**
     * ProcessLifecycleOwner sends ON_STOP when the last visible activity stops. Clearing
     * StartedFirstLunch and DisplayedOnReOpen makes the next ON_START count as a reopen and lets
     * the reopen ad show again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        userDefaults.setStartedFirstLunch(false);
        userDefaults.setDisplayedOnReOpen(false);
        userDefaults.save();
    }

    /**
     * Trace: after a stop StartedFirstLunch is false, so ShowAdOnReOpen becomes true and
     * StartedFirstLunch true; any ON_START that finds StartedFirstLunch already true clears
     * ShowAdOnReOpen, so no reopen ad is requested.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if (!userDefaults.getStartedFirstLunch()) {
            userDefaults.setShowAdOnReOpen(true);
            userDefaults.setStartedFirstLunch(true);
        } else {
            userDefaults.setShowAdOnReOpen(false);
        }
        userDefaults.save();
    }

    /**
     * Does nothing unless the DisplayLoadingAdPopupBannerAd preference is on. Builds a
     * transparent, non-cancelable dialog with a banner that loads only when adRequest exists;
     * later calls reuse the dialog and change only its message.
     */
    public void showDialogForAds(Context context, String message) {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if (userDefaults.getDisplayLoadingAdPopupBannerAd()) {
            try {
                if (dialogFullScreenAds == null) {
                    dialogFullScreenAds = new Dialog(context);
                    dialogFullScreenAds.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogFullScreenAds.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogFullScreenAds.setCancelable(false);
                    dialogFullScreenAds.setCanceledOnTouchOutside(false);
                    dialogFullScreenAds.setContentView(R.layout.dialog_layout_ad_dialog);
                    AdView mAdView;
                    mAdView = dialogFullScreenAds.findViewById(R.id.ad_view_dialog);
                    if (adRequest != null) {
                        mAdView.loadAd(adRequest);
                    }
                }
                TextView textView = dialogFullScreenAds.findViewById(R.id.tv_message);
                textView.setText(message);
                dialogFullScreenAds.show();
                // Resets adsShown so a later onAdOpened is the only thing that sets it true again.
                adsShown = false;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Same dialog and field as showDialogForAds, but it leaves adsShown unchanged.
     */
    public void showDialogForRewardedVideo(Context context, String message) {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if (userDefaults.getDisplayLoadingAdPopupBannerAd()) {
            try {
                if (dialogFullScreenAds == null) {
                    dialogFullScreenAds = new Dialog(context);
                    dialogFullScreenAds.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogFullScreenAds.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogFullScreenAds.setCancelable(false);
                    dialogFullScreenAds.setCanceledOnTouchOutside(false);
                    dialogFullScreenAds.setContentView(R.layout.dialog_layout_ad_dialog);
                    AdView mAdView;
                    mAdView = dialogFullScreenAds.findViewById(R.id.ad_view_dialog);
                    if (adRequest != null) {
                        mAdView.loadAd(adRequest);
                    }
                }
                TextView textView = dialogFullScreenAds.findViewById(R.id.tv_message);
                textView.setText(message);
                dialogFullScreenAds.show();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    }

    /**
     * Loads the banner without checking adRequest, so callers must check it first, as
     * showFullscreenAdsOnReopen does.
     */
    public void showDialogForStartUPAds(Context context, String message) {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if (userDefaults.getDisplayLoadingAdPopupBannerAd()) {
            try {
                if (dialogFullScreenAds == null) {
                    dialogFullScreenAds = new Dialog(context);
                    dialogFullScreenAds.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogFullScreenAds.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogFullScreenAds.setCancelable(false);
                    dialogFullScreenAds.setCanceledOnTouchOutside(false);
                    dialogFullScreenAds.setContentView(R.layout.dialog_layout_ad_dialog);
                    AdView mAdView;
                    mAdView = dialogFullScreenAds.findViewById(R.id.ad_view_dialog);
                    mAdView.loadAd(adRequest);
                }
                TextView textView = dialogFullScreenAds.findViewById(R.id.tv_message);
                textView.setText(message);
                dialogFullScreenAds.show();
                adsShown = false;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Shown regardless of ad preferences; the banner loads only when adRequest exists.
     */
    public void showDisconnectedDialog(Context context, String message) {
        try {
            if (dialogDisconnected == null) {
                dialogDisconnected = new Dialog(context);
                dialogDisconnected.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogDisconnected.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogDisconnected.setCancelable(false);
                dialogDisconnected.setCanceledOnTouchOutside(false);
                dialogDisconnected.setContentView(R.layout.disconnected_dialog_layout);
                AdView mAdView = dialogDisconnected.findViewById(R.id.ad_view_confirm_dialog);
                AppCompatButton mBtnOk = dialogDisconnected.findViewById(R.id.ok_btn);
                if (adRequest != null) {
                    mAdView.loadAd(adRequest);
                }
                mBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only dismisses, leaving dialogDisconnected set, so a later show reuses
                        // this instance until hideDisconnectedDialog clears it.
                        dialogDisconnected.dismiss();
                    }
                });
            }
            TextView textView = dialogDisconnected.findViewById(R.id.tv_message);
            textView.setText(message);
            dialogDisconnected.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs only when ads are ready and the flags mark a reopen not yet handled, with the
     * full-screen-on-reopen preference on. Example: after a stop and start, ShowAdOnReOpen is true
     * and DisplayedOnReOpen false, so the loading dialog appears and the interstitial is
     * requested.
     */
    public void showFullscreenAdsOnReopen(Context context) {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if (adRequest != null && userDefaults.getShowAdOnReOpen() && !userDefaults.getDisplayedOnReOpen() && userDefaults.getDisplayFullScreenAdOnReOpen()
                && onReopenNoonAndroidInterstitialAd != null) {
            Application.getInstance().showDialogForStartUPAds(context, "Loading VPN Stats");
            // Flags are saved before loading starts, so a failed or slow load still counts as the
            // one attempt for this reopen.
            userDefaults.setDisplayedOnReOpen(true);
            userDefaults.setShowAdOnReOpen(false);
            userDefaults.save();
            onReopenNoonAndroidInterstitialAd.loadAd(adRequest);
            try {
                // Loading is asynchronous and its callbacks arrive later on the main thread, so
                // this listener is registered before any callback fires.
                onReopenNoonAndroidInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        Log.e("Interstitial reopen: ", "Clicked");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.e("Interstitial reopen: ", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError e) {
                        // On failure the loading dialog is closed so the user is not left behind a
                        // non-cancelable dialog.
                        Application.getInstance().hideDialogForAds();
                        adsShown = false;
                        Log.e("Interstitial : ", "Failed : " + e);
                    }

                    @Override
                    public void onAdLoaded() {
                        Application.getInstance().hideDialogForAds();
                        // The loading dialog closes first, then the interstitial is shown over the
                        // current activity.
                        onReopenNoonAndroidInterstitialAd.show();
                        Log.e("Interstitial reopen: ", "Loaded");
                    }

                    @Override
                    public void onAdOpened() {
                        Log.e("Interstitial reopen: ", "Opened");
                        adsShown = true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The layout is chosen once, when the dialog is built: dialog_layout with a banner if the
     * connecting-banner preference is on and adRequest exists, otherwise dialog_layout_2. Both
     * layouts must contain tv_message because later calls only reset its text.
     */
    public void showProgressDialog(Context context, String message) {
        try {
            if (dialog == null) {
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                UserDefaults userDefaults = new UserDefaults(getApplicationContext());
                if (userDefaults.getDisplayConnectingPopupBannerAdd() && adRequest != null) {
                    dialog.setContentView(R.layout.dialog_layout);
                    AdView mAdView;
                    mAdView = dialog.findViewById(R.id.ad_view_dialog);
                    mAdView.loadAd(adRequest);
                } else {
                    dialog.setContentView(R.layout.dialog_layout_2);
                }
            }
            TextView textView = dialog.findViewById(R.id.tv_message);
            textView.setText(message);
            dialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same construction as showProgressDialog but stored in dialogPopupConnection, so closing one
     * progress dialog does not close the other.
     */
    public void showProgressDialogPopupConnection(Context context, String message) {
        try {
            if (dialogPopupConnection == null) {
                dialogPopupConnection = new Dialog(context);
                dialogPopupConnection.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogPopupConnection.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogPopupConnection.setCancelable(false);
                dialogPopupConnection.setCanceledOnTouchOutside(false);
                UserDefaults userDefaults = new UserDefaults(getApplicationContext());
                if (userDefaults.getDisplayConnectingPopupBannerAdd() && adRequest != null) {
                    dialogPopupConnection.setContentView(R.layout.dialog_layout);
                    AdView mAdView;
                    mAdView = dialogPopupConnection.findViewById(R.id.ad_view_dialog);
                    mAdView.loadAd(adRequest);
                } else {
                    dialogPopupConnection.setContentView(R.layout.dialog_layout_2);
                }
            }
            TextView textView = dialogPopupConnection.findViewById(R.id.tv_message);
            textView.setText(message);
            dialogPopupConnection.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Uses the application context so it can be called without an activity; like any Toast it must
     * run on a thread with a Looper.
     */
    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * installIfNeeded runs synchronously and may block while the security provider is updated. A
     * repairable Play Services error is passed to GooglePlayServicesUtil with the given activity
     * and request code 0; if Play Services is unavailable, it is only logged.
     */
    public void updateAndroidSecurityProvider(Activity contextVal) {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            GooglePlayServicesUtil.getErrorDialog(
                    e.getConnectionStatusCode(),
                    contextVal,
                    0);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

}

/*
 * Sells three one-time in-app products through Play Billing, lets the user claim a free trial, and
 * refreshes server-driven settings after either one. onCreate connects the BillingClient, and once
 * it is connected the three product IDs are queried and their rows filled; tapping a row launches
 * the billing flow. onPurchasesUpdated consumes each purchase, saves its details in UserDefaults
 * and posts them to a server whose base URL is read from the Firebase "Urls/base_url" node. A
 * verified purchase or any trial reply shows a dialog whose OK button calls getDetailFromInitAPI,
 * which saves the returned flags and opens a connect screen.
 */
package app.freecall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.freecall.Application;
import app.freecall.requestHandler.ApiUtils;
import app.freecall.vpn.R;
import app.utils.UserDefaults;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the BillingClient through setListener(this), so every purchase-flow result comes
 * back to onPurchasesUpdated in this class.
 */
public class PremiumActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    FirebaseDatabase database;
    /**
     * Points at the "Urls" node; both verifyPurchaseOnServer and claimFreeTrial read its
     * "base_url" child to build their request URLs.
     */
    DatabaseReference urlsReference;

    private BillingClient billingClient;
    /**
     * The product most recently passed to launchBillingFlow; it is set only by the three buy
     * methods.
     */
    private SkuDetails skuDetails;
    /**
     * Filled by onSkuDetailsLoaded. Positions 0, 1 and 2 are read as the one-, six- and
     * twelve-month rows by setupIAPView and the buy methods. It starts empty, so a get() before
     * the query returns throws, and each caller catches that.
     */
    private List<SkuDetails> allItems = new ArrayList<>();

    private LinearLayout itemOneMonth, itemSixMonth, itemTwelveMonth;

    private TextView tvOneTitle, tvTwoTitle, tvThreeTitle;
    private TextView tvOnePrice, tvTwoPrice, tvThreePrice;

    private AdView adViewMiddle;
    /**
     * Assigned only inside getDetailFromInitAPI, just before the callable is invoked.
     */
    private FirebaseFunctions mFunctions;
    /**
     * Overwritten in onCreate by the "RootPage" extra; goToRootPage compares it to pick where back
     * navigation leads.
     */
    private String rootPage = "PremiumConnectActivity";
    private AppCompatButton btnTrial;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);


        database = FirebaseDatabase.getInstance();
        urlsReference = database.getReference("Urls");

        itemOneMonth = findViewById(R.id.item_one_month);
        itemSixMonth = findViewById(R.id.item_six_month);
        itemTwelveMonth = findViewById(R.id.item_twelve_month);

        tvOneTitle = findViewById(R.id.tv_one_title);
        tvTwoTitle = findViewById(R.id.tv_two_title);
        tvThreeTitle = findViewById(R.id.tv_three_title);

        tvOnePrice = findViewById(R.id.tv_one_price);
        tvTwoPrice = findViewById(R.id.tv_two_price);
        tvThreePrice = findViewById(R.id.tv_three_price);

        adViewMiddle = findViewById(R.id.ad_view_middle);
        btnTrial = findViewById(R.id.btn_trial);


        // setListener(this) is what links the billing flow to onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // startConnection is asynchronous. Products are queried only when setup reports OK, so on
        // any other result the price rows keep their layout text and allItems stays empty.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; allItems keeps whatever it already held.
                Log.e("Play Billing : ", "Service Disconnected");

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any code other than OK is silently ignored here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e("Play Billing : ", "Service Connected");
                    queryProducts();
                }
            }
        });


        try {
            // The caller's extra decides whether goBack and onBackPressed return to a connect
            // screen or to AccountActivity.
            rootPage = getIntent().getStringExtra("RootPage");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the query for the three product IDs held in string resources, in item_one, item_two,
     * item_three order, and hands the result to onSkuDetailsLoaded.
     */
    private void queryProducts() {

        List<String> skuList = new ArrayList<>();
        skuList.add(getString(R.string.item_one));
        skuList.add(getString(R.string.item_two));
        skuList.add(getString(R.string.item_three));

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // INAPP marks these as one-time products, which is why purchases are consumed rather than
        // handled as subscriptions.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> onSkuDetailsLoaded(billingResult, skuDetailsList));
    }


    /**
     * Replaces allItems with whatever list arrives, without checking the billing result code. A
     * short or null list is absorbed by the try block in setupIAPView.
     */
    private void onSkuDetailsLoaded(BillingResult billingResult,
                                    List<SkuDetails> skuDetailsList) {

        allItems = skuDetailsList;
        setupIAPView();
    }


    /**
     * Only the OK and ITEM_ALREADY_OWNED branches act, both by consuming each purchase.
     * USER_CANCELED and ITEM_NOT_OWNED only log, and every other code is ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            Log.e("Purchase : ", "Purchase Successful");
            for (Purchase purchase : purchases) {
                consumePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.e("Purchase : ", "User Canceled");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            // This code may arrive with no purchase list, so consumption happens only when one is
            // supplied.
            if (purchases != null) {
                Log.e("Purchase : ", "Item Already Purchased");
                for (Purchase purchase : purchases) {
                    consumePurchase(purchase);
                }
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            Log.e("Purchase : ", "Item Not Owned");
        }
    }


    /**
     * Consumes only purchases that are in the PURCHASED state and not yet acknowledged.
     * Consumption is asynchronous, and its callback stores and then verifies the purchase.
     */
    void consumePurchase(Purchase purchase) {

        String msg;

        // Pending purchases, which enablePendingPurchases allows, are not PURCHASED, so they fall
        // to the else branch and are only logged as failed.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // An already-acknowledged purchase is neither consumed nor saved again; it is only
            // logged.
            if (!purchase.isAcknowledged()) {

                // Created before the asynchronous call so that the lambda can capture it for
                // savePurchase.
                final UserDefaults defaults = new UserDefaults(getApplicationContext());

                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // The callback passes the consume result and the token returned by Play straight
                // to savePurchase.
                billingClient.consumeAsync(consumeParams, (result, outToken) -> {

                    savePurchase(defaults, purchase, result, outToken);

                });

            } else {
                msg = "Purchase Acknowledged";
                Log.e("Purchase : ", msg);
            }
        } else {
            msg = "Purchase Failed";
            Log.e("Purchase : ", msg);
        }

    }


    /**
     * Writes every purchase field into UserDefaults and saves, then calls verifyPurchaseOnServer.
     * The order matters: the verify step builds its payload by reading these values back through a
     * fresh UserDefaults instance, so saving after the call would send the previous purchase's
     * data.
     */
    private void savePurchase(UserDefaults defaults, Purchase purchase, BillingResult result, String token) {
        // Stores the token returned by consumeAsync rather than reading it from the Purchase
        // object.
        defaults.setPurchaseToken(token);
        defaults.setPurchaseTimeMillis(String.valueOf(purchase.getPurchaseTime()));
        // The integer purchase state is stored as its decimal text.
        defaults.setPurchaseState(String.valueOf(purchase.getPurchaseState()));
        // Consumption and acknowledgement states are written as the fixed text "1", because this
        // path runs only after a consume call.
        defaults.setConsumptionState("1");
        defaults.setOrderId(purchase.getOrderId());
        defaults.setAcknowledgementState("1");
        defaults.setPackageName(purchase.getPackageName());
        defaults.setSku(purchase.getSku());

        defaults.save();

        verifyPurchaseOnServer();
    }


    /**
     * Builds a device-plus-purchase JSON body, fetches the base URL from Firebase, then POSTs the
     * body to the premium-marking endpoint. The reply is handled by the listener's private methods
     * below.
     */
    void verifyPurchaseOnServer() {

        final ApiUtils apiUtils = new ApiUtils();
        final UserDefaults defaults = new UserDefaults(getApplicationContext());
        final String isFreeOrTrialOrPremium = "" + defaults.getIsFreeOrTrialOrPremium();

        // The resulting shape is {deviceID, deviceType, …, brandName, purchaseObject:
        // {packageName, sku, purchaseToken, purchaseStatus: {purchaseTimeMillis, purchaseState,
        // consumptionState, orderId, acknowledgementState}}}.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
            jsonParams.put("deviceType", apiUtils.getDeviceType());
            jsonParams.put("devicePlatform", apiUtils.getDevicePlatform());
            jsonParams.put("deviceVersion", apiUtils.getDeviceVersion());
            jsonParams.put("appVersion", apiUtils.getAppVersion(getApplicationContext()));
            // versionCode is filled from the same getAppVersion call as appVersion.
            jsonParams.put("versionCode", apiUtils.getAppVersion(getApplicationContext()));
            jsonParams.put("brandCode", apiUtils.getBrandCode());
            // The brand name is the app-name string resource, lower-cased.
            jsonParams.put("brandName", getString(R.string.app).toLowerCase());

            JSONObject purchaseObject = new JSONObject();
            purchaseObject.put("packageName", defaults.getPackageName());
            purchaseObject.put("sku", defaults.getSku());
            purchaseObject.put("purchaseToken", defaults.getPurchaseToken());

            JSONObject purchaseStatus = new JSONObject();
            purchaseStatus.put("purchaseTimeMillis", defaults.getPurchaseTimeMillis());
            purchaseStatus.put("purchaseState", defaults.getPurchaseState());
            purchaseStatus.put("consumptionState", defaults.getConsumptionState());
            purchaseStatus.put("orderId", defaults.getOrderId());
            purchaseStatus.put("acknowledgementState", defaults.getAcknowledgementState());

            purchaseObject.put("purchaseStatus", purchaseStatus);

            jsonParams.put("purchaseObject", purchaseObject);


        } catch (JSONException e) {
            // A JSONException is only printed; the request is still sent with whatever fields were
            // added before the failure.
            e.printStackTrace();
        }

        // The dialog stays up until handleVerifyResponse or handleVerifyError hides it.
        Application.getInstance().showProgressDialog(PremiumActivity.this, "Getting Server Info");

        // A value listener fires once with the current value and again whenever the node changes,
        // and each call of onDataChange queues a new POST.
        urlsReference.child("base_url").addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The stored value is used as a URL prefix, and the endpoint path from ApiUtils is
                // appended to it.
                String baseValue = dataSnapshot.getValue().toString();

                // Inside the anonymous listener, this:: refers to the listener itself, so the
                // response and error handlers are its private methods declared below.
                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, baseValue + apiUtils.getMarkandroiddevicepremiumAPI(), jsonParams,

                        this::handleVerifyResponse,

                        this::handleVerifyError);

                // Each attempt waits up to 20000 ms; the retry count and backoff multiplier keep
                // Volley's defaults.
                int socketTimeout = 20000; // 20 seconds
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                jsonRequest.setRetryPolicy(policy);

                // Adding JsonObject request to request queue
                Application.getInstance().addToRequestQueue(jsonRequest);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Failed to read value
                Log.wtf("-this", "Failed to read value.", error.toException());
            }

            // Hides the progress dialog first, so every outcome below leaves it closed. It then
            // requires three keys, and acts only when purchaseVerified is true.
            private void handleVerifyResponse(JSONObject response) {
                // Process server response here.
                Log.e("Server Response : ", response.toString());
                Application.getInstance().hideProgressDialog();

                boolean purchaseVerified;
                String purchaseProcessDisplayMessage;
                try {
                    // The value is discarded, but the key must be present: if it is missing,
                    // getBoolean throws and the server_error toast path is taken.
                    response.getBoolean("purchaseProcessCompleted");
                    purchaseVerified = response.getBoolean("purchaseVerified");
                    purchaseProcessDisplayMessage = response.getString("purchaseProcessDisplayMessage");

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Server Exception : ", e.toString());
                    Application.getInstance().showToast(getString(R.string.server_error));
                    return;
                }

                try {


                    // Only this branch changes stored state; an unverified purchase leaves
                    // UserDefaults as savePurchase left it.
                    if(purchaseVerified){

                        // The user type is set to "3" and saved before the dialog appears, so it
                        // persists even if the dialog is never confirmed.
                        defaults.setUserType("3");
                        defaults.save();

                        Dialog dialog = new Dialog(PremiumActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // Neither back nor an outside touch closes the dialog, so its OK button is
                        // the only way out, and that button triggers getDetailFromInitAPI.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setContentView(R.layout.incomplete_dialog_layout);

                        TextView title_dialog = (TextView) dialog.findViewById(R.id.tv_title_dialog);
                        TextView message_dialog = (TextView) dialog.findViewById(R.id.tv_message_dialog);
                        title_dialog.setText("Purchase!");
                        // The message shown comes from the server's purchaseProcessDisplayMessage.
                        message_dialog.setText(purchaseProcessDisplayMessage);


                        dialog.findViewById(R.id.ok_btn).setOnClickListener(view -> onOkClicked(dialog, view));

                        dialog.show();
                    }else{
                        // No state is changed here, so the user can retry the purchase flow.
                        Application.getInstance().showToast("Purchase is not verified. Try again!");
                    }


                } catch (Exception e) {

                }
            }

            // Hides the progress dialog, then shows Volley's localized message. If showing that
            // message throws, the generic server_error string is shown instead.
            private void handleVerifyError(VolleyError error) {
                // Process server error here.
                Log.e("Server Error : ", error.toString());
                Application.getInstance().hideProgressDialog();
                try {
                    Application.getInstance().showToast(error.getLocalizedMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    Application.getInstance().showToast(getString(R.string.server_error));
                }

            }

            // Dismisses the dialog before starting the settings refresh, which ends by opening a
            // connect screen.
            private void onOkClicked(Dialog dialog, View view) {

                dialog.dismiss();

                getDetailFromInitAPI();
            }


        });


    }


    /**
     * Picks the connect screen from the stored flag. For example, a flag of 3 with the
     * banner-for-pin setting false opens PremiumConnectActivity, while a flag of 3 with that
     * setting true, or any other flag, opens FreeConnectActivity.
     */
    void openMainScreen() {

        final UserDefaults defaults = new UserDefaults(getApplicationContext());
        final int pinEntered = defaults.getIsFreeOrTrialOrPremium();

        Intent mainIntent = new Intent(PremiumActivity.this, FreeConnectActivity.class);

        if (pinEntered == 3 && !defaults.getShowMainScreenBannerAdForPinBasedPremiumUser()) {
            mainIntent = new Intent(PremiumActivity.this, PremiumConnectActivity.class);
        }

        startActivity(mainIntent);
        // finish() removes this screen so back from the connect screen does not return here.
        finish();
    }

    /**
     * Loads the middle banner only when the app-wide AdRequest exists and the buy-premium banner
     * flag is on. Any exception is printed and the banner stays empty.
     */
    private void setupAdView() {
        try {
            UserDefaults defaults = new UserDefaults(getApplicationContext());

            AdRequest adRequest = Application.getInstance().adRequest;

            if (adRequest != null && defaults.getDisplayBuyPremiumScreenBannerAdd()) {
                adViewMiddle.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First highlights the row whose product matches the stored SKU, then fills titles and prices
     * from allItems by position.
     */
    private void setupIAPView() {

        final UserDefaults defaults = new UserDefaults(getApplicationContext());
        final String prevSku = defaults.getSku();

        // The highlight is applied only when the stored flag equals 3, and SKUs are compared
        // case-insensitively.
        if (defaults.getIsFreeOrTrialOrPremium() == 3) {

            if (prevSku.equalsIgnoreCase(getString(R.string.item_one))) {
                itemOneMonth.setBackground(getResources().getDrawable(R.drawable.purchased_background));
            } else if (prevSku.equalsIgnoreCase(getString(R.string.item_two))) {
                itemSixMonth.setBackground(getResources().getDrawable(R.drawable.purchased_background));
            } else if (prevSku.equalsIgnoreCase(getString(R.string.item_three))) {
                itemTwelveMonth.setBackground(getResources().getDrawable(R.drawable.purchased_background));
            }
        }

        try {

            tvOneTitle.setText(allItems.get(0).getDescription());
            tvTwoTitle.setText(allItems.get(1).getDescription());
            tvThreeTitle.setText(allItems.get(2).getDescription());

            tvOnePrice.setText(allItems.get(0).getPrice());
            tvTwoPrice.setText(allItems.get(1).getPrice());
            tvThreePrice.setText(allItems.get(2).getPrice());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Does nothing when the stored SKU already equals item_one, so that product cannot be started
     * again from here. Otherwise it launches the flow for allItems[0], and the result arrives in
     * onPurchasesUpdated.
     */
    public void buyOneMonth(View view) {
        UserDefaults defaults = new UserDefaults(getApplicationContext());
        if (!defaults.getSku().equalsIgnoreCase(getString(R.string.item_one))) {
            try {
                // Before the product query completes allItems is empty, so get(0) throws, the
                // exception is caught, and the tap has no effect.
                skuDetails = allItems.get(0);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                billingClient.launchBillingFlow(this, flowParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same as buyOneMonth, for item_two at position 1.
     */
    public void buySixMonths(View view) {
        UserDefaults defaults = new UserDefaults(getApplicationContext());
        if (!defaults.getSku().equalsIgnoreCase(getString(R.string.item_two))) {
            try {
                skuDetails = allItems.get(1);

                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                billingClient.launchBillingFlow(this, flowParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as buyOneMonth, for item_three at position 2.
     */
    public void buyTwelveMonths(View view) {
        UserDefaults defaults = new UserDefaults(getApplicationContext());
        if (!defaults.getSku().equalsIgnoreCase(getString(R.string.item_three))) {
            try {
                skuDetails = allItems.get(2);

                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                billingClient.launchBillingFlow(this, flowParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Back-button handler for the screen; it shares its navigation with onBackPressed.
     */
    public void goBack(View view) {
        goToRootPage();
    }


    /**
     * Starts the screen the caller named and finishes this one. The match is case-insensitive, so
     * any casing of "PremiumConnectActivity" selects the connect-screen branch; any other value
     * goes to AccountActivity.
     */
    private void goToRootPage() {

        if (rootPage.equalsIgnoreCase("PremiumConnectActivity")) {


            UserDefaults defaults = new UserDefaults(getApplicationContext());
            Intent returnIntent = new Intent(PremiumActivity.this, FreeConnectActivity.class);
            // Applies the same rule as openMainScreen: a flag of 3 with the banner-for-pin setting
            // off switches the target to PremiumConnectActivity.
            if (defaults.getIsFreeOrTrialOrPremium() == 3 && !defaults.getShowMainScreenBannerAdForPinBasedPremiumUser()) {
                returnIntent.setClass(getApplicationContext(), PremiumConnectActivity.class);
            }
            startActivity(returnIntent);
            finish();
        } else {
            Intent returnIntent = new Intent(PremiumActivity.this, AccountActivity.class);
            startActivity(returnIntent);
            finish();
        }
    }


    /**
     * Shows the trial button only while the stored eligibility flag is true; getDetailFromInitAPI
     * refreshes that flag from the server.
     */
    private void setupTrialView() {

        UserDefaults defaults = new UserDefaults(getApplicationContext());


        if (defaults.isEligibleForTrial()) {
            btnTrial.setVisibility(View.VISIBLE);
        } else {
            btnTrial.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onResume() {
        // These setups run on every return to the foreground, so flags saved elsewhere since the
        // last visit are applied here.
        super.onResume();
        setupAdView();
        setupTrialView();

        Application.getInstance().showFullscreenAdsOnReopen(this);
    }


    public void startTrial(View view) {
        // Button handler that only delegates to claimFreeTrial.
        claimFreeTrial();
    }


    /**
     * Sends the same device fields as the verify call, with no purchase data, to the claim-trial
     * endpoint, using the same base-URL lookup and retry policy.
     */
    private void claimFreeTrial() {

        final ApiUtils apiUtils = new ApiUtils();

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
            jsonParams.put("deviceType", apiUtils.getDeviceType());
            jsonParams.put("devicePlatform", apiUtils.getDevicePlatform());
            jsonParams.put("deviceVersion", apiUtils.getDeviceVersion());
            jsonParams.put("appVersion", apiUtils.getAppVersion(getApplicationContext()));
            jsonParams.put("versionCode", apiUtils.getAppVersion(getApplicationContext()));
            jsonParams.put("brandCode", apiUtils.getBrandCode());
            jsonParams.put("brandName", getString(R.string.app).toLowerCase());

        } catch (JSONException e) {
            // As in the verify call, a failure here only prints, and the partially built body is
            // still sent.
            e.printStackTrace();
        }

        Application.getInstance().showProgressDialog(PremiumActivity.this, "Claiming free trial...");

        // As above, each delivery of the node's value queues another claim request.
        urlsReference.child("base_url").addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                String baseValue = dataSnapshot.getValue().toString();

                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, baseValue + apiUtils.getClaimtrialAPI(), jsonParams,

                        this::handleClaimResponse,

                        this::handleClaimError);


                int socketTimeout = 20000; // 20 seconds
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                jsonRequest.setRetryPolicy(policy);

                // Adding JsonObject request to request queue
                Application.getInstance().addToRequestQueue(jsonRequest);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Failed to read value
                Log.wtf("-this", "Failed to read value.", error.toException());
            }

            // Both keys are required; if either is missing, the server_error toast is shown and no
            // dialog appears. Otherwise a dialog is shown for success and for failure alike,
            // differing only in its icon and in the server's message.
            private void handleClaimResponse(JSONObject response) {
                // Process server response here.
                Log.e("claim Response : ", response.toString());
                Application.getInstance().hideProgressDialog();
                Boolean claimTrialSuccess;
                String claimTrialDisplayMessage;
                try {
                    claimTrialSuccess = response.getBoolean("claimTrialSuccess");
                    claimTrialDisplayMessage = response.getString("claimTrialDisplayMessage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Server Exception : ", e.toString());
                    Application.getInstance().showToast(getString(R.string.server_error));
                    return;
                }

                final String message = claimTrialDisplayMessage;

                Dialog dialog = new Dialog(PremiumActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.claim_trial_dialog_layout);

                TextView message_dialog = (TextView) dialog.findViewById(R.id.tv_message_dialog);
                ImageView img_trial_error = (ImageView) dialog.findViewById(R.id.img_trial_error);

                // Success shows the app logo, and failure shows the error-outline icon.
                if (claimTrialSuccess) {
                    img_trial_error.setImageResource(R.mipmap.logo);
                } else {
                    img_trial_error.setImageResource(R.drawable.ic_error_outline);
                }


                message_dialog.setText(message);

                // OK refreshes settings whether or not the claim succeeded, so the trial flag and
                // user type reflect the server either way.
                dialog.findViewById(R.id.ok_btn).setOnClickListener(view -> onOkClicked(dialog, view));

                dialog.show();

            }

            // Same as handleVerifyError: Volley's message first, with a fallback to the
            // server_error string if showing it throws.
            private void handleClaimError(VolleyError error) {
                // Process server error here.
                Log.e("Server Error : ", error.toString());
                Application.getInstance().hideProgressDialog();
                try {
                    Application.getInstance().showToast(error.getLocalizedMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    Application.getInstance().showToast(getString(R.string.server_error));
                }

            }

            // Dismisses the dialog and then starts the settings refresh.
            private void onOkClicked(Dialog dialog, View view) {
                dialog.dismiss();
                getDetailFromInitAPI();
            }


        });


    }


    ////////////////////////////////////////////////////
// handle application level events here
///////////////////////////////////////////////////


    @Override
    public void onBackPressed() {
        // goToRootPage starts the target screen and finishes this one before the default back
        // handling runs.
        goToRootPage();
        super.onBackPressed();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // server call to get user related data, updates UserDefaults and opens the main screen
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void getDetailFromInitAPI() {

        // Firebase Cloud Functions
        mFunctions = FirebaseFunctions.getInstance();

        // Calls the "onCallGenInitResponse" Cloud Function with device data and the stored app
        // secret string. It then copies the reply into UserDefaults and opens a connect screen.
        // Keys read with plain getters must all be present, while the keys checked with has() are
        // optional.
        final ApiUtils apiUtils = new ApiUtils();
        // Captured by the continuation, which writes every returned setting into this instance.
        final UserDefaults defaults = new UserDefaults(getApplicationContext());
        Application.getInstance().showProgressDialog(getApplicationContext(), "Getting server info...");
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
            jsonParams.put("firebaseDeviceID", defaults.getFirebaseDeviceID());
            jsonParams.put("deviceType", apiUtils.getDeviceType());
            jsonParams.put("devicePlatform", apiUtils.getDevicePlatform());
            jsonParams.put("deviceVersion", apiUtils.getDeviceVersion());
            jsonParams.put("appVersion", apiUtils.getAppVersion(getApplicationContext()));
            jsonParams.put("brandCode", apiUtils.getBrandCode());
            jsonParams.put("brandName", getString(R.string.app).toLowerCase());
            // The secret string comes from UserDefaults and travels in the request body.
            jsonParams.put("appSecretStringForFunctionCalls", defaults.getSecretString());
            jsonParams.put("deviceCountry", "");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.wtf("-this", "762 get Server Info called ");

        // The continuation runs when the call settles and returns the reply's text, which the
        // success listener then logs.
        mFunctions.getHttpsCallable("onCallGenInitResponse")
                .call(jsonParams)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) {

                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        String data = (String) task.getResult().getData().toString();

                        try {
                            // Gson turns the callable's result into JSON text so that the org.json
                            // getters below can read it.
                            Gson gson = new Gson();
                            String json = gson.toJson(task.getResult().getData());
                            JSONObject jsonObject = new JSONObject(json);

                            Log.wtf("-this", "JSON : " + jsonObject.toString());

                            // If any required key from here through nodesArray is missing or has
                            // the wrong type, an exception is thrown into the catch below, save()
                            // is never reached, and no screen is opened.
                            final String expiryDate = jsonObject.getString("expiryDate");
                            final Boolean isEligibleForTrial = jsonObject.getBoolean("isEligibleForTrial");

                            final Boolean displayFullScreenAdd = jsonObject.getBoolean("displayFullScreenAdd");
                            final Boolean disconnectVpnSessionOnIncompleteAdd = jsonObject.getBoolean("disconnectVpnSessionOnIncompleteAdd");
                            final Boolean displayMainScreenBannerAdd = jsonObject.getBoolean("displayMainScreenBannerAdd");
                            final Boolean displayConnectingPopupBannerAdd = jsonObject.getBoolean("displayConnectingPopupBannerAdd");
                            final Boolean displayInfoScreenBannerAdd = jsonObject.getBoolean("displayInfoScreenBannerAdd");
                            final Boolean displayCouponScreenBannerAdd = jsonObject.getBoolean("displayCouponScreenBannerAdd");
                            final Boolean displayBuyPremiumScreenBannerAdd = jsonObject.getBoolean("displayBuyPremiumScreenBannerAdd");
                            final Boolean displayDisconnectPopupBannerAdd = jsonObject.getBoolean("displayDisconnectPopupBannerAdd");

                            final Boolean displayFullScreenAddOnStartup = jsonObject.getBoolean("displayFullScreenAddOnStartup");
                            final Boolean displayFullScreenAddOnDisconnect = jsonObject.getBoolean("displayFullScreenAddOnDisconnect");
                            // Stored below and later compared with 3 by openMainScreen,
                            // goToRootPage and setupIAPView.
                            final int isFreeOrTrialOrPremium = jsonObject.getInt("isFreeOrTrialOrPremium");
                            final int startupFullScreenAdType = jsonObject.getInt("startupFullScreenAdType");
                            final int disconnectFullScreenAdType = jsonObject.getInt("disconnectFullScreenAdType");


                            defaults.setExpiryDate(expiryDate);
                            defaults.setEligibleForTrial(isEligibleForTrial);
                            defaults.setDisplayMainScreenBannerAdd(displayMainScreenBannerAdd);
                            defaults.setDisplayConnectingPopupBannerAdd(displayConnectingPopupBannerAdd);
                            defaults.setDisplayDisconnectPopupBannerAdd(displayDisconnectPopupBannerAdd);

                            defaults.setDisplayFullScreenAddOnStartup(displayFullScreenAddOnStartup);
                            defaults.setDisplayFullScreenAddOnDisconnect(displayFullScreenAddOnDisconnect);
                            defaults.setStartupFullScreenAdType(startupFullScreenAdType);
                            defaults.setDisconnectFullScreenAdType(disconnectFullScreenAdType);
                            defaults.setIsFreeOrTrialOrPremium(isFreeOrTrialOrPremium);

                            defaults.setDisplayCouponScreenBannerAdd(displayCouponScreenBannerAdd);
                            defaults.setDisplayInfoScreenBannerAdd(displayInfoScreenBannerAdd);
                            defaults.setDisplayBuyPremiumScreenBannerAdd(displayBuyPremiumScreenBannerAdd);

                            defaults.setDisplayFullScreenAdd(displayFullScreenAdd);
                            defaults.setDisconnectVpnSessionOnIncompleteAdd(disconnectVpnSessionOnIncompleteAdd);

                            // The node list is stored as the JSON text of the array.
                            defaults.setServerList(jsonObject.getJSONArray("nodesArray").toString());

                            // Optional keys: when one is absent, its setter is skipped and the
                            // value already stored is kept.
                            if (jsonObject.has("displayRewardAdScreen")) {
                                final Boolean displayRewardAdScreen = jsonObject.getBoolean("displayRewardAdScreen");
                                defaults.setDisplayRewardAdScreen(displayRewardAdScreen);
                            }
                            if (jsonObject.has("enforceToCompleteRewardAd")) {
                                final Boolean enforceToCompleteRewardAd = jsonObject.getBoolean("enforceToCompleteRewardAd");
                                defaults.setEnforceToCompleteRewardAd(enforceToCompleteRewardAd);
                            }

                            if (jsonObject.has("displayFullScreenAdOnCountrySelect")) {
                                final Boolean displayFullScreenAdOnCountrySelect = jsonObject.getBoolean("displayFullScreenAdOnCountrySelect");
                                defaults.setDisplayFullScreenAdOnCountrySelect(displayFullScreenAdOnCountrySelect);
                            }

                            if (jsonObject.has("loadingAdPopupMinShowTimeMs")) {
                                final int loadingAdPopupMinShowTimeMs = jsonObject.getInt("loadingAdPopupMinShowTimeMs");
                                defaults.setLoadingAdPopupMinShowTimeMs(loadingAdPopupMinShowTimeMs);
                            }
                            if (jsonObject.has("loadingAdPopupMaxShowTimeMs")) {
                                final int loadingAdPopupMaxShowTimeMs = jsonObject.getInt("loadingAdPopupMaxShowTimeMs");
                                defaults.setLoadingAdPopupMaxShowTimeMs(loadingAdPopupMaxShowTimeMs);
                            }

                            if (jsonObject.has("displayNoticeOnTapConnectButton")) {
                                final Boolean displayNoticeOnTapConnectButton = jsonObject.getBoolean("displayNoticeOnTapConnectButton");
                                defaults.setDisplayNoticeOnTapConnectButton(displayNoticeOnTapConnectButton);
                            }

                            if (jsonObject.has("displayNoticeOnTapConnectMessageString")) {
                                final String displayNoticeOnTapConnectMessageString = jsonObject.getString("displayNoticeOnTapConnectMessageString");
                                defaults.setDisplayNoticeOnTapConnectMessageString(displayNoticeOnTapConnectMessageString);
                            }

                            if (jsonObject.has("displayMenuScreenBannerAd")) {
                                final Boolean displayMenuScreenBannerAd = jsonObject.getBoolean("displayMenuScreenBannerAd");
                                defaults.setDisplayMenuScreenBannerAd(displayMenuScreenBannerAd);
                            }
                            if (jsonObject.has("displayLoadingAdPopupBannerAd")) {
                                final Boolean displayLoadingAdPopupBannerAd = jsonObject.getBoolean("displayLoadingAdPopupBannerAd");
                                defaults.setDisplayLoadingAdPopupBannerAd(displayLoadingAdPopupBannerAd);
                            }
                            if (jsonObject.has("displayInformDisconnectedVpnPopupBannerAd")) {
                                final Boolean displayInformDisconnectedVpnPopupBannerAd = jsonObject.getBoolean("displayInformDisconnectedVpnPopupBannerAd");
                                defaults.setDisplayInformDisconnectedVpnPopupBannerAd(displayInformDisconnectedVpnPopupBannerAd);
                            }
                            if (jsonObject.has("displayOnTapMyAccountInterstitialAd")) {
                                final Boolean displayOnTapMyAccountInterstitialAd = jsonObject.getBoolean("displayOnTapMyAccountInterstitialAd");
                                defaults.setDisplayOnTapMyAccountInterstitialAd(displayOnTapMyAccountInterstitialAd);
                            }
                            if (jsonObject.has("displayOnTapFaqsInterstitialAd")) {
                                final Boolean displayOnTapFaqsInterstitialAd = jsonObject.getBoolean("displayOnTapFaqsInterstitialAd");
                                defaults.setDisplayOnTapFaqsInterstitialAd(displayOnTapFaqsInterstitialAd);
                            }
                            if (jsonObject.has("displayOnTapPinInterstitialAd")) {
                                final Boolean displayOnTapPinInterstitialAd = jsonObject.getBoolean("displayOnTapPinInterstitialAd");
                                defaults.setDisplayOnTapPinInterstitialAd(displayOnTapPinInterstitialAd);
                            }

                            if (jsonObject.has("displayOnTapSpeedtestInterstitialAd")) {
                                final Boolean displayOnTapSpeedtestInterstitialAd = jsonObject.getBoolean("displayOnTapSpeedtestInterstitialAd");
                                defaults.setDisplayOnTapSpeedtestInterstitialAd(displayOnTapSpeedtestInterstitialAd);
                            }
                            if (jsonObject.has("displayOnTapShareWithFriendsInterstitialAd")) {
                                final Boolean displayOnTapShareWithFriendsInterstitialAd = jsonObject.getBoolean("displayOnTapShareWithFriendsInterstitialAd");
                                defaults.setDisplayOnTapShareWithFriendsInterstitialAd(displayOnTapShareWithFriendsInterstitialAd);
                            }

                            // Saved only after every setter has run, so openMainScreen reads the
                            // fresh flag when it picks a screen.
                            defaults.save();
                            Application.getInstance().hideProgressDialog();
                            openMainScreen();

                        } catch (Throwable tx) {
                            Log.e("My App", "Could not parse malformed JSON");
                            Application.getInstance().hideProgressDialog();
                            Toast.makeText(getApplicationContext(), getString(R.string.parse_error), Toast.LENGTH_SHORT).show();
                        }

                        // This value is what onSuccess receives and logs.
                        return data;
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    // Only logs the reply text; all handling has already been done in the
                    // continuation.
                    @Override
                    public void onSuccess(String data) {
                        // Task completed successfully

                        Log.wtf("-this", " Success : " + data);

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // Only logs; this runs when the callable itself failed, because getResult()
                    // then throws in the continuation.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Task failed with an exception

                        Log.wtf("-this", " Failure : " + e);

                    }
                });

    }


}

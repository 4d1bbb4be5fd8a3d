/*
 * Shows a list of question-and-answer pairs fetched from a Firebase callable function, with a
 * banner ad for users whose tier isn't 3. onCreate sets up the RecyclerView with an empty adapter.
 * getFaqData then sends device and user details and fills the adapter when the reply arrives. A
 * progress dialog held by the Application is shown before the call and hidden after a parse
 * success, a parse failure or a call failure. Leaving by back or goBack opens a connect screen and
 * finishes this one.
 */
package app.freecall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.freecall.Application;
import app.freecall.adapter.FaqAdapter;
import app.freecall.model.Faq;
import app.freecall.requestHandler.ApiUtils;
import app.freecall.vpn.R;
import app.utils.UserDefaults;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQActivity extends AppCompatActivity {

    private FirebaseFunctions mFunctions;
    private FirebaseDatabase database;
    private DatabaseReference myRef;
    private RecyclerView rvFaqs;
    private FaqAdapter adapter;
    private AdView adView;

    /**
     * Builds the request from ApiUtils and UserDefaults; a JSONException while filling it is only
     * printed, so the call goes out with whatever fields were set.
     */
    private void getFaqData() {
        mFunctions = FirebaseFunctions.getInstance();
        ApiUtils apiUtils = new ApiUtils();
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        Application.getInstance().showProgressDialog(FAQActivity.this, "Getting FAQ Data");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
            jsonObject.put("deviceType", apiUtils.getDeviceType());
            jsonObject.put("emailID", userDefaults.getEmailID());
            jsonObject.put("devicePlatform", apiUtils.getDevicePlatform());
            jsonObject.put("deviceVersion", apiUtils.getDeviceVersion());
            jsonObject.put("appVersion", apiUtils.getAppVersion(getApplicationContext()));
            // versionCode is sent the same app-version value as appVersion.
            jsonObject.put("versionCode", apiUtils.getAppVersion(getApplicationContext()));
            jsonObject.put("brandCode", apiUtils.getBrandCode());
            // The tier is sent as a string; for example 3 becomes "3".
            jsonObject.put("userType", "" + userDefaults.getIsFreeOrTrialOrPremium());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSONObject is the callable payload. The reply is handled in continueWith, and the
        // success listener adds nothing.
        mFunctions.getHttpsCallable("onCallGetFaqs")
                .call(jsonObject)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) {
                        // If the call failed, getResult throws here, the continued task fails, and
                        // the failure listener hides the dialog instead.
                        String result = task.getResult().getData().toString();
                        try {
                            // Gson turns the returned map back into JSON text so org.json can read
                            // the faqsResArray list. A missing key or field throws and is logged,
                            // and no items are added, because the adapter is only filled after the
                            // whole loop.
                            String jObjString = new Gson().toJson(task.getResult().getData());
                            JSONObject jObj = new JSONObject(jObjString);
                            JSONArray faqsResArray = jObj.getJSONArray("faqsResArray");
                            ArrayList<Faq> listData = new ArrayList();
                            for (int i = 0; i < faqsResArray.length(); i++) {
                                JSONObject faqRes = faqsResArray.getJSONObject(i);
                                String question = faqRes.getString("question");
                                String answer = faqRes.getString("answer");
                                Faq faq = new Faq(question, answer);
                                listData.add(i, faq);
                            }
                            // Adds every parsed item at once; without an executor the continuation
                            // runs on the main thread, so the adapter can be updated here.
                            adapter.addData(listData);
                            Application.getInstance().hideProgressDialog();
                        } catch (Exception exception) {
                            Log.e("Get FAQ Error : ", exception.toString());
                            Application.getInstance().hideProgressDialog();
                        }

                        return result;
                    }
                }).addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.wtf("-this", " Failure : " + e);
                Application.getInstance().hideProgressDialog();
            }
        });
    }

    public void goBack(View view) {
        goToMainPage();
    }

    /**
     * Opens the premium connect screen only for tier 3 with the pin-based premium banner flag off;
     * all other tiers go to the free connect screen.
     */
    private void goToMainPage() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        Intent intent = null;
        if (userDefaults.getIsFreeOrTrialOrPremium() == 3 && !userDefaults.getShowMainScreenBannerAdForPinBasedPremiumUser()) {
            intent = new Intent(FAQActivity.this, PremiumConnectActivity.class);
        } else {
            intent = new Intent(FAQActivity.this, FreeConnectActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Opens the connect screen before super finishes this activity.
        goToMainPage();
        super.onBackPressed();
    }

    /**
     * Loads the banner for any tier other than 3; a failure while loading is printed and ignored.
     */
    private void setAdView() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if (userDefaults.getIsFreeOrTrialOrPremium() != 3) {
            try {
                adView.loadAd(Application.getInstance().adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_new);

        database = FirebaseDatabase.getInstance();
        myRef = database.getReference("Urls");

        rvFaqs = findViewById(R.id.rvFaqs);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvFaqs.setLayoutManager(manager);
        rvFaqs.setHasFixedSize(true);
        rvFaqs.setClipToPadding(true);
        // Starts empty; getFaqData fills it once the reply is parsed, so the adapter must exist
        // before that call.
        adapter = new FaqAdapter(this, new ArrayList());
        rvFaqs.setAdapter(adapter);

        adView = findViewById(R.id.ad_view_faq);

        getFaqData();
        setAdView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the shared Application decide on a fullscreen ad every time this screen resumes.
        Application.getInstance().showFullscreenAdsOnReopen(this);
    }
}

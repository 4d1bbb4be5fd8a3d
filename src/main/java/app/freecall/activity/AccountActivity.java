/*
 * Shows the user's account tier and expiry date, loads an optional banner ad, and hides a
 * device-ID dialog behind repeated taps. onCreate binds the views, then setupAdView and setupView
 * read UserDefaults, and HandleMultiClick sets up the two rows. Both rows bump one shared counter,
 * so taps on either row count toward the same threshold. Closing the dialog, or failing to find an
 * ID, resets the counter. Every exit (back, goBack or the premium page) starts another activity
 * and finishes this one.
 */
package app.freecall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.freecall.Application;
import app.freecall.requestHandler.ApiUtils;
import app.freecall.vpn.R;
import app.utils.StringChecker;
import app.utils.UserDefaults;

import com.google.android.gms.ads.AdView;

public class AccountActivity extends AppCompatActivity {
    /**
     * Tap counter shared by both rows; it is reset only in dismissDeviceIdDialog or when no device
     * ID is found.
     */
    int multiClickCount = 0;

    private TextView tvType;
    private TextView tvExpiry;
    private AppCompatButton btnBuyPremium;
    private AppCompatButton btnLinkPurchase;
    private AdView adViewMiddle;

    private LinearLayout llAccountType;
    private LinearLayout llExpiry;

    /**
     * Puts identical listeners on the account-type and expiry rows. The fourth tap in total (for
     * example two on each row) opens the device-ID dialog, and each later tap opens another until
     * the counter is reset.
     */
    private void HandleMultiClick() {
        llAccountType.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                multiClickCount++;
                if (multiClickCount > 3) {
                    displayDeviceIDAlert();
                }
            }

        });

        llExpiry.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                multiClickCount++;
                if (multiClickCount > 3) {
                    displayDeviceIDAlert();
                }
            }

        });
    }
    /**
     * Closes the dialog and restarts the count, so four more taps are needed to show it again; the
     * View argument only fits the click-listener lambda.
     */
    private void dismissDeviceIdDialog(Dialog dialog, View v) {
        dialog.dismiss();
        multiClickCount = 0;
    }

    /**
     * Fetches the device ID; an empty result gives a toast instead of a dialog and resets the
     * counter.
     */
    private void displayDeviceIDAlert() {
        ApiUtils apiUtils = new ApiUtils();
        String deviceId = apiUtils.getDeviceID(getApplicationContext());
        if (!StringChecker.isEmpty(deviceId)) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back and outside taps cannot close this dialog, so the yes button is the only way
            // out and the only way to reset the counter.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_device_id_layout);
            AppCompatButton dialogButton = dialog.findViewById(R.id.yes_btn);
            TextView tvDeviceID = dialog.findViewById(R.id.tvDeviceID);
            // Shows the ID from a second getDeviceID call, joined to an empty string so the text
            // is never a null reference.
            tvDeviceID.setText("" + apiUtils.getDeviceID(getApplicationContext()));
            dialogButton.setOnClickListener(v -> dismissDeviceIdDialog(dialog, v));

            dialog.show();
        } else {
            Toast.makeText(this, "Device ID not Found!", Toast.LENGTH_SHORT).show();
            multiClickCount = 0;
        }
    }

    public void goBack(View view) {
        goToMainPage();
    }

    /**
     * Tags the intent with RootPage set to this activity's name, then finishes this one so it does
     * not stay on the back stack.
     */
    public void goToPremiumPage(View view) {
        Intent intent = new Intent(AccountActivity.this, PremiumActivity.class);
        intent.putExtra("RootPage", "AccountActivity");
        startActivity(intent);
        finish();
    }

    /**
     * Opens the premium connect screen only when the stored tier is 3 (labelled premium in
     * setupView) and the pin-based premium banner flag is off. Every other case, trial and free
     * included, goes to the free connect screen.
     */
    private void goToMainPage() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        Intent intent = null;
        if (userDefaults.getIsFreeOrTrialOrPremium() == 3 && !userDefaults.getShowMainScreenBannerAdForPinBasedPremiumUser()) {
            intent = new Intent(AccountActivity.this, PremiumConnectActivity.class);
        } else {
            intent = new Intent(AccountActivity.this, FreeConnectActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Starts the main screen first; the super call then finishes this activity through normal
        // back handling.
        goToMainPage();
        super.onBackPressed();
    }

    /**
     * The banner loads only if the shared ad request exists and the info-screen banner flag is
     * set; otherwise the view stays empty. Exceptions are printed and swallowed, so ad setup
     * cannot stop onCreate.
     */
    private void setupAdView() {
        try {
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            if (Application.getInstance().adRequest != null && userDefaults.getDisplayInfoScreenBannerAdd()) {
                adViewMiddle.loadAd(Application.getInstance().adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the stored tier to a label. 3 shows premium with the upgrade text on the button, 2
     * shows trial, and any other value, including 0, falls back to free. The expiry text is shown
     * as stored for every tier.
     */
    private void setupView() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        int premiumType = userDefaults.getIsFreeOrTrialOrPremium();
        if (premiumType == 3) {
            tvType.setText(getString(R.string.premium_user));
            btnBuyPremium.setText(getString(R.string.upgrade_premium));
        } else if (premiumType == 2) {
            tvType.setText(getString(R.string.trial_user));
            btnBuyPremium.setText(getString(R.string.buy_premium));
        } else {
            tvType.setText(getString(R.string.free_user));
            btnBuyPremium.setText(getString(R.string.buy_premium));
        }
        tvExpiry.setText(userDefaults.getExpiryDate());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        // Views must be bound before the setup calls below, which use these fields.
        llAccountType = findViewById(R.id.llAccountType);
        llExpiry = findViewById(R.id.llExpiry);
        tvType = findViewById(R.id.tv_type);
        tvExpiry = findViewById(R.id.tv_expiry);
        btnLinkPurchase = findViewById(R.id.btn_link_purchase);
        btnBuyPremium = findViewById(R.id.btnBuyPremium);
        adViewMiddle = findViewById(R.id.ad_view_middle);

        setupAdView();
        setupView();

        HandleMultiClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the shared Application decide on a fullscreen ad every time this screen resumes.
        Application.getInstance().showFullscreenAdsOnReopen(this);
    }
}

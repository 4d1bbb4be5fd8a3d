/*
 * Shows the upgrade plan layout and loads its banner ad with the shared Application ad request.
 * The ad loads only when getIsFreeOrTrialOrPremium returns 1, and any exception from the load is
 * printed and ignored.
 */
package app.freecall.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.freecall.Application;
import app.freecall.vpn.R;
import app.utils.UserDefaults;

import com.google.android.gms.ads.AdView;

public class UpgradePlanActivity extends AppCompatActivity {
    public void goBack(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_plan);


        AdView adView = findViewById(R.id.ad_view_upgrade);

        UserDefaults preferences = new UserDefaults(getApplicationContext());
        // Any other value leaves the banner unloaded.
        if (preferences.getIsFreeOrTrialOrPremium() == 1) {
            try {
               adView.loadAd(Application.getInstance().adRequest);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


}

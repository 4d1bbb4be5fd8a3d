/*
 * Lets a user watch rewarded video ads to add hours to a stored balance of remaining time, which
 * is shown on screen. Tapping watch shows a loading dialog, and half a second later the code tries
 * the ad preloaded by the Application. If that ad isn't loaded, it falls back to an ad owned by
 * this activity, loading it first when needed and showing it as soon as it loads. Each earned
 * reward adds one hour in UserDefaults, saves, and refreshes the label. The shared
 * userEarnedReward flag decides whether closing the fallback ad early shows a notice.
 */
package app.freecall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.freecall.Application;
import app.freecall.vpn.R;
import app.utils.UserDefaults;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class ClaimRewardActivity extends AppCompatActivity {

    private TextView textViewRemainingTime;
    private ProgressBar pbar;
    /**
     * Set true only by the fallback ad's reward callback, and cleared before each watch and on
     * every load or show failure; the fallback's closed callback reads it to tell a completed view
     * from an early close.
     */
    private boolean userEarnedReward = false;
    UserDefaults userDefaults;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Starts the free connect screen, then closes this one through onBackPressed.
     */
    public void onBackClicked(View view) {
        Intent intentFree = new Intent(ClaimRewardActivity.this, FreeConnectActivity.class);
        startActivity(intentFree);
        onBackPressed();
    }

    /**
     * Needs userDefaults to be set first, since showRemainingTime reads from it; onCreate calls
     * this only after creating it.
     */
    private void initViews() {
        textViewRemainingTime = findViewById(R.id.textViewRemainingTime);
        pbar = findViewById(R.id.pbar);
        showRemainingTime();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_claim_reward);
        Window window = this.getWindow();
        // Clears translucent status and sets a solid status bar colour; each version check guards
        // calls that older API levels lack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.colorMainStatus));
        }

        // Below Lollipop the shared Application is asked to update the security provider; any
        // failure is printed and the screen still opens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Application.getInstance().updateAndroidSecurityProvider(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        userDefaults = new UserDefaults(ClaimRewardActivity.this);

        initViews();
    }

    /**
     * The fallback ad owned by this activity, replaced by a fresh instance on every load; it is
     * null until the first load.
     */
    RewardedAd rewardedAd;

    /**
     * Builds a new fallback ad and starts loading it in the background, ready for the next watch;
     * callers run this right after an ad opens or fails to show. Nothing is shown when it loads.
     */
    private void loadRewardedCancelAds() {
        rewardedAd = null;
        rewardedAd = new RewardedAd(ClaimRewardActivity.this,
                getString(R.string.ad_mob_reward_id));
        // With no shared ad request nothing is loaded, and rewardedAd keeps the fresh, unloaded
        // instance.
        if (Application.getInstance().adRequest != null && !rewardedAd.isLoaded()) {
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    Log.e("reward_cancel", "loaded");
                    userEarnedReward = false;
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e("reward_cancel", "failed");
                    userEarnedReward = false;
                }
            };
            rewardedAd.loadAd(Application.getInstance().adRequest, adLoadCallback);
        }
    }

    /**
     * Same as loadRewardedCancelAds, except the ad is shown the moment it loads. If loading fails,
     * or there is no request to load with, only the loading dialog is hidden.
     */
    private void loadRewardedCancelAdsAtFirst() {
        rewardedAd = null;
        rewardedAd = new RewardedAd(ClaimRewardActivity.this,
                getString(R.string.ad_mob_reward_id));
        if (Application.getInstance().adRequest != null && !rewardedAd.isLoaded()) {
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    Log.wtf("reward_cancel 1", "loaded");
                    userEarnedReward = false;
                    // Shows the ad as soon as it loads; the loading dialog stays up until the ad's
                    // opened callback hides it.
                    showRewardedCanceldVideo();
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    Log.wtf("reward_cancel 1", "failed");
                    userEarnedReward = false;
                    hideProgressBar();
                }
            };
            rewardedAd.loadAd(Application.getInstance().adRequest, adLoadCallback);
        } else {
            // With no ad request there is nothing to wait for, so the dialog closes at once.
            hideProgressBar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the label so it shows hours changed while the screen was away.
        showRemainingTime();
    }

    public void watchAdsClicked(View view) {
        watchRewardedVideoAds();
    }

    public void watchRewardedVideoAds() {
        // Each ad shown from here must earn its own reward.
        userEarnedReward = false;
        // showRewardedVideo runs 500 ms later through a Handler on this thread, after the loading
        // dialog has been requested.
        Application.getInstance().showDialogForRewardedVideo(this, "Loading");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showRewardedVideo();
            }
        }, 500);
    }

    /**
     * Hides both the Application's ad-loading dialog and this screen's progress bar; every path
     * where an ad opens or fails to appear calls it.
     */
    private void hideProgressBar() {
        Application.getInstance().hideDialogForAds();
        pbar.setVisibility(View.GONE);
    }

    private void showProgressBar() {
        pbar.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the stored hours and shows them with an hr(s) suffix; for example 3 becomes "3hr(s)".
     */
    private void showRemainingTime() {
        Log.wtf("reward", "showRemainingTime :  " + userDefaults.getRemainingTime());
        final long remainingTime = userDefaults.getRemainingTime();
        textViewRemainingTime.setText(remainingTime + "hr(s)");
    }

    /**
     * Tries the Application's shared rewarded ad first; if it isn't loaded, the fallback path
     * takes over.
     */
    private void showRewardedVideo() {
        if (Application.getInstance().mRewardedVideoAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    Log.wtf("reward ad", "onRewardedAdOpened");
                    // Once the ad is on screen, the loading dialog is removed and a fallback ad is
                    // preloaded for the next try.
                    hideProgressBar();
                    loadRewardedCancelAds();
                }

                @Override
                public void onRewardedAdClosed() {
                    Log.wtf("reward ad", "onRewardedAdClosed");
                }

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.wtf("reward ad", "onUserEarnedReward: " + rewardItem.getAmount());
                    Log.wtf("reward ad", "remaining Hours before : " + rewardItem.getAmount());
                    final long remainingTime = userDefaults.getRemainingTime();
                    Log.wtf("reward ad", "remaining Hours before : " + remainingTime);
                    userDefaults.setRemainingTime(remainingTime + 1);
                    userDefaults.save();

                    Log.wtf("reward ad", "remaining Hours After : " + userDefaults.getRemainingTime());
                    showRemainingTime();
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // Preloads the fallback ad and closes the dialog; the user must tap watch
                    // again.
                    Log.e("reward ad", "onRewardedAdFailedToShow");

                    userEarnedReward = false;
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
     * Shows the fallback ad if it is loaded. Otherwise loadRewardedCancelAdsAtFirst loads it and
     * shows it on load, and the loading dialog stays up in the meantime.
     */
    private void showRewardedCanceldVideo() {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    Log.e("reward_cancel", "onRewardedAdOpened");
                    hideProgressBar();
                    loadRewardedCancelAds();
                }

                @Override
                public void onRewardedAdClosed() {
                    Log.e("reward_cancel", "onRewardedAdClosed");

                    // A close without an earned reward shows the notice only when the enforce flag
                    // in UserDefaults is on; a completed ad closes silently.
                    if (!userEarnedReward) {
                        // Reads a fresh UserDefaults, which shadows the field inside this block.
                        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
                        if (userDefaults.getEnforceToCompleteRewardAd()) {
                            showNoticeOnRewardCancel();
                        }
                    }
                }

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.e("reward_cancel", "onUserEarnedReward: " + rewardItem.getAmount());
                    Log.wtf("reward ad", "onUserEarnedReward: " + rewardItem.getAmount());
                    // Marks the reward before updating hours, so a later close of this ad skips
                    // the notice.
                    userEarnedReward = true;
                    Log.wtf("reward ad", "remaining Hours before : " + rewardItem.getAmount());
                    final long remainingTime = userDefaults.getRemainingTime();
                    Log.wtf("reward ad", "remaining Hours before : " + remainingTime);
                    userDefaults.setRemainingTime(remainingTime + 1);
                    userDefaults.save();

                    Log.wtf("reward ad", "remaining Hours After : " + userDefaults.getRemainingTime());

                    showRemainingTime();
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    Log.e("reward ad", "onRewardedAdFailedToShow");
                    // Closes the dialog and preloads a new fallback ad for the next try.
                    hideProgressBar();
                    loadRewardedCancelAds();
                }
            };
            rewardedAd.show(this, adCallback);

        } else {
            loadRewardedCancelAdsAtFirst();
        }
    }

    /**
     * Builds a notice that cannot be cancelled, with an empty title and a fixed message. Only its
     * OK button closes it, and closing it changes nothing else.
     */
    private void showNoticeOnRewardCancel() {

        Dialog dialog = new Dialog(ClaimRewardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.reward_cancel_dialog_layout);
        TextView tv_title = dialog.findViewById(R.id.tv_title_dialog);
        TextView tv_message = dialog.findViewById(R.id.tv_message_dialog);

        String title = "";
        tv_title.setText(title);

        String message = "To claim the free reward please watch the full video, Thanks";
        tv_message.setText(message);
        AppCompatButton dialogButton = dialog.findViewById(R.id.ok_btn);
        dialogButton.setOnClickListener(v -> {
            dialog.dismiss();

        });

        dialog.show();
    }
}

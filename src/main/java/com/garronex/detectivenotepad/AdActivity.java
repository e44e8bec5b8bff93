/*
 * Offers a rewarded video in exchange for ad-free time, which is stored as an epoch-millisecond
 * expiry under the "adfree_time" preference. onCreate starts loading the video and shows the
 * current expiry. The watch button stays dimmed until onRewardedVideoAdLoaded enables it. When the
 * reward arrives, onRewarded extends the expiry, returns RESULT_OK and closes the screen. Closing
 * the video or a failed load also closes it, leaving the default cancelled result.
 */
package com.garronex.detectivenotepad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AdActivity extends AppCompatActivity implements RewardedVideoAdListener {
    private RewardedVideoAd mRewardedVideoAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        // Initialize AdMob
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // Registered before loadAd so the load callbacks below reach this activity.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        // Displaying time left
        displayTimeLeft();
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());

        // Change colors of buttons
        Button cancel = findViewById(R.id.cancel_video);
        cancel.setTextColor(ThemeUtils.getColorByTheme(ThemeUtils.COLOR_ACCENT, this));

        Button ok = findViewById(R.id.watch_video);
        // Dimmed and unclickable until onRewardedVideoAdLoaded restores both; watchAd also checks
        // isLoaded before showing.
        ok.setClickable(false);
        ok.setTextColor(ThemeUtils.getColorByTheme(ThemeUtils.COLOR_ACCENT, this));
        ok.setAlpha(0.5f);
    }

    public void cancel(View v) {
        finish();
    }

    public void watchAd(View v) {
        if(mRewardedVideoAd.isLoaded())
            mRewardedVideoAd.show();
    }

    private void displayTimeLeft() {
        TextView time = findViewById(R.id.timeDisplay);

        // Get saved value
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Date savedTime = new Date();
        // A missing key reads as 0, the epoch, which is always before now, so the not-ad-free text
        // is shown.
        savedTime.setTime(prefs.getLong("adfree_time", 0));

        // Check saved value
        Calendar current = Calendar.getInstance();
        if(current.getTime().before(savedTime)) {
            // Only the hour and minute of the expiry are shown.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());
            time.setText(getString(R.string.adfree_until) + " " + sdf.format(savedTime));
        }
        else
            time.setText(R.string.not_adfree);
        // Change color
        time.setTextColor(ThemeUtils.getColorByTheme(ThemeUtils.COLOR_ACCENT, this));
    }

    @Override
    public void onResume() {
        // The ad instance is paused, resumed and destroyed alongside the activity.
        mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Process awarding
        long diff = reward.getAmount() * 60000L;
        // Set before finish so the caller sees RESULT_OK only when a reward was granted.
        setResult(RESULT_OK, new Intent());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Date savedTime = new Date();
        savedTime.setTime(prefs.getLong("adfree_time", 0));

        Calendar current = Calendar.getInstance();
        // Unexpired time is extended rather than replaced: with the expiry at 14:00 and now 13:50,
        // 30 minutes gives 14:30. If the expiry has passed, the result is now plus 30 minutes.
        if(current.getTime().before(savedTime))
            diff += savedTime.getTime();
        else
            diff += Calendar.getInstance().getTime().getTime();

        prefs.edit().putLong("adfree_time", diff).apply();

        finish();
    }

    @Override
    public void onRewardedVideoStarted() {
        // Do nothing
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Button ok = findViewById(R.id.watch_video);
        ok.setClickable(true);
        ok.setText(getString(R.string.watch));
        ok.setAlpha(1.0f);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Do nothing
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Closing the video without a reward ends the screen with the default RESULT_CANCELED.
        finish();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Do nothing
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Do nothing
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Nothing can be watched, so the screen closes without setting a result.
        finish();
    }
}

/*
 * Runs the main screen, where the user starts and stops a mining session kept in PrefManager,
 * watches the balance and a counter, and opens the boosters, powers and settings screens,
 * sometimes after an interstitial ad. onCreate binds the views and sends a user without consent to
 * ActivityPermission. onStart subscribes this activity as an Observer and picks which circle
 * animation is visible. onResume loads an ad, resumes or plays the animation, registers a
 * connectivity receiver and fills in the texts. The receiver drives changeWidgetsState while
 * online or offline, and update reacts to codes posted by PrefManager; the receiver registered in
 * onResume must be unregistered in onPause.
 */
package com.valtelor.counter551;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.DecimalFormat;
import java.util.Observable;
import java.util.Observer;

public class ActivityMain extends AppCompatActivity implements View.OnClickListener, Observer {

    private static final String TAG = "MainActivity";
    /**
     * Balances are stored as whole numbers scaled by 10^7, so every display divides by 1E07 and
     * this pattern always prints seven decimals: 300000 becomes 0.0300000 and 12345678 becomes
     * 1.2345678.
     */
    private static final String BALANCE_DECIMAL_PATTERN = "#0.0000000";

    private Button miningButton;
    private LottieAnimationView miningCircleAnim;
    private LottieAnimationView miningCircleAnimWelcome;
    private PrefManager prefManager;
    private TextView balance;
    private TextView hs;
    private boolean connectionStatus;
    /**
     * A new instance replaces this on every onResume, so onClick always checks the ad requested by
     * the latest resume.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * A fresh receiver is built in each onResume and unregistered in onPause, so each registration
     * is paired with exactly one unregistration.
     */
    private BroadcastReceiver connectivityChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status and navigation bar colors can only be set from API 21 (LOLLIPOP); older devices
        // keep the theme colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.mainBG));
            window.setNavigationBarColor(this.getResources().getColor(R.color.black));
        }

        setContentView(R.layout.activity_main);
        Log.e(TAG, ".onCreate()");

        miningButton = findViewById(R.id.mining_button);
        miningCircleAnim = findViewById(R.id.mining_circle_anim);
        miningCircleAnimWelcome = findViewById(R.id.circle_anim_welcome);
        balance = findViewById(R.id.mine_balance);
        hs = findViewById(R.id.hs_value);

        prefManager = PrefManager.init(this);
        // Without consent, the launcher hands over to the consent screen.
        if (!prefManager.IsConsentGiven()) {
            startActivity(new Intent(this, ActivityPermission.class));
            // finish() does not end this method, so initAdMob below still runs before the activity
            // closes.
            finish();
        }

        initAdMob();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before any resource is read, so strings load
        // in the stored language; UPDATE_LANG in update recreates the activity to pick up a
        // change.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscription lasts until onDestroy, so update can run while this screen is in the
        // background behind another activity.
        prefManager.subscribeObserver(this);
        // Idle shows the welcome animation; a running session shows the mining circle at its saved
        // progress instead.
        if (!prefManager.IsMiningRunning()) {
            miningCircleAnim.setVisibility(View.GONE);
            miningCircleAnimWelcome.setVisibility(View.VISIBLE);
        } else {
            miningCircleAnim.setVisibility(View.VISIBLE);
            miningCircleAnimWelcome.setVisibility(View.GONE);
            miningCircleAnim.setProgress(prefManager.getMiningProgress());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadInterstitialAd();

        // When idle, the welcome animation plays and its end listener swaps it for the mining
        // circle; when running, the circle resumes at the stored progress and speed.
        if (!prefManager.IsMiningRunning()) {
            miningCircleAnimWelcome.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    miningCircleAnimWelcome.setVisibility(View.GONE);
                    miningCircleAnim.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            miningCircleAnimWelcome.playAnimation();
        } else {
            // Progress is recomputed only while online; offline the circle resumes at the last
            // stored value.
            if (checkConnection(this))
                prefManager.calculateAndSetMiningProgress();
            // The button label doubles as state: changeWidgetsState and onClick compare it with
            // R.string.stop to decide whether the button stays usable offline.
            miningButton.setText(getResources().getString(R.string.stop));
            miningCircleAnimWelcome.setVisibility(View.GONE);
            miningCircleAnim.setVisibility(View.VISIBLE);
            miningCircleAnim.setProgress(prefManager.getMiningProgress());
            miningCircleAnim.setSpeed(prefManager.getAnimationSpeed());
            miningCircleAnim.resumeAnimation();
        }

        connectivityChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each connectivity broadcast checks the network again and reapplies the widget
                // state.
                connectionStatus = checkConnection(context);
                changeWidgetsState(connectionStatus);
            }
        };

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityChangeReceiver, intentFilter);

        DecimalFormat df = new DecimalFormat(BALANCE_DECIMAL_PATTERN);
        final String strBalance = df.format(prefManager.getTotalBalance() / 1E07);
        balance.setText(strBalance);

        hs.setText(String.valueOf(prefManager.getTotalHS()));
    }

    /**
     * Covers four cases from mining state and connectivity. Online, the real balance returns at
     * text size 19 with any fade stopped and the button is active; a running session also resumes
     * the circle at its saved progress. Offline, the balance is replaced by the lost-connection
     * text fading at size 12, and a running session pauses the circle.
     */
    private void changeWidgetsState(boolean connectionStatus) {
        if (prefManager.IsMiningRunning()) {
            if (connectionStatus) {
                miningCircleAnim.setProgress(prefManager.getMiningProgress());
                miningCircleAnim.resumeAnimation();

                DecimalFormat df = new DecimalFormat(BALANCE_DECIMAL_PATTERN);
                final String strBalance = df.format(prefManager.getTotalBalance() / 1E07);
                balance.setText(strBalance);
                balance.clearAnimation();
                balance.setTextSize(19);

                miningButton.setClickable(true);
                miningButton.setTextColor(getResources().getColor(R.color.mainActive));
            } else {
                // Offline the button stays usable only while it reads Stop, so a running session
                // can always be stopped but a new one cannot be started until the connection
                // returns.
                if (miningButton.getText().equals(getResources().getString(R.string.stop))) {
                    miningButton.setClickable(true);
                    miningButton.setTextColor(getResources().getColor(R.color.mainActive));
                } else {
                    miningButton.setClickable(false);
                    miningButton.setTextColor(getResources().getColor(R.color.mainNotActive));
                }

                balance.setText(getResources().getString(R.string.lost_i_connection));
                Animation fadeInOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_out_anim);
                balance.startAnimation(fadeInOutAnimation);
                balance.setTextSize(12);

                miningCircleAnim.pauseAnimation();
            }
        } else {
            if (connectionStatus) {
                miningButton.setClickable(true);
                miningButton.setTextColor(this.getResources().getColor(R.color.mainActive));

                DecimalFormat df = new DecimalFormat(BALANCE_DECIMAL_PATTERN);
                final String strBalance = df.format(prefManager.getTotalBalance() / 1E07);
                balance.setText(strBalance);
                balance.clearAnimation();
                balance.setTextSize(19);
            } else {
                balance.setText(getResources().getString(R.string.lost_i_connection));
                Animation fadeInOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_out_anim);
                balance.startAnimation(fadeInOutAnimation);
                balance.setTextSize(12);

                if (miningButton.getText().equals(getResources().getString(R.string.stop))) {
                    miningButton.setClickable(true);
                    miningButton.setTextColor(getResources().getColor(R.color.mainActive));
                } else {
                    miningButton.setClickable(false);
                    miningButton.setTextColor(getResources().getColor(R.color.mainNotActive));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so both calls must stay in these two callbacks.
        unregisterReceiver(connectivityChangeReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the subscription taken in onStart.
        prefManager.unSubscribeObserver(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.mining_button:
                if (prefManager.IsMiningRunning()) {
                    // Stopping relabels the button Start and, if offline, greys it out at once
                    // because a new session would need a connection; the circle is cancelled and
                    // reset to 0.
                    prefManager.miningStop();
                    Log.e(TAG, "onStartMiningButtonClick() => STOP");
                    miningButton.setText(getResources().getString(R.string.start));
                    if (!checkConnection(this)) {
                        miningButton.setClickable(false);
                        miningButton.setTextColor(getResources().getColor(R.color.mainNotActive));
                    }
                    miningCircleAnim.cancelAnimation();
                    miningCircleAnim.setProgress(0.0f);
                } else {
                    // Starting marks the session running in PrefManager first, then starts
                    // MiningService, relabels the button Stop and plays the circle through
                    // startAnimation.
                    prefManager.miningStart();
                    Log.e(TAG, "onStartMiningButtonClick() => START");
                    Intent startIntent = new Intent(ActivityMain.this, MiningService.class);
                    startIntent.putExtra("extra", "Extra");
                    startService(startIntent);
                    miningButton.setText(getResources().getString(R.string.stop));
                    startAnimation();
                }
                break;

            case R.id.wallet_button:
                LayoutInflater layoutInflater = getLayoutInflater();
                // The custom toast layout is inflated with custom_toast_container as its parent
                // view and filled with the reached text, the seven-decimal balance and a percent
                // sign.
                final View layout = layoutInflater.inflate(R.layout.custom_toast, findViewById(R.id.custom_toast_container));
                TextView text = layout.findViewById(R.id.toast_text);
                DecimalFormat df = new DecimalFormat(BALANCE_DECIMAL_PATTERN);
                final String strBalance = df.format(prefManager.getTotalBalance() / 1E07);
                text.setText(getResources().getString(R.string.reached) + " " + strBalance + "%");
                Toast toast = new Toast(this);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
                break;

            case R.id.boosters_button:
                // Boosters, powers and settings share one pattern: if the interstitial has
                // finished loading, it is shown and the target screen opens only when the ad
                // closes; otherwise the screen opens at once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Intent intentBooster = new Intent(ActivityMain.this, ActivityBoosters.class);
                            startActivity(intentBooster);
                        }
                    });
                } else {
                    Intent intentBooster = new Intent(this, ActivityBoosters.class);
                    startActivity(intentBooster);
                }
                break;

            case R.id.powers_button:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Intent intentPowers = new Intent(ActivityMain.this, ActivityPowers.class);
                            startActivity(intentPowers);
                        }
                    });
                } else {
                    Intent intentPowers = new Intent(this, ActivityPowers.class);
                    startActivity(intentPowers);
                }
                break;

            case R.id.settings_button:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Intent intentSettings = new Intent(ActivityMain.this, ActivitySettings.class);
                            startActivity(intentSettings);
                        }
                    });
                } else {
                    Intent intentSettings = new Intent(this, ActivitySettings.class);
                    startActivity(intentSettings);
                }
                break;
        }
    }

    /**
     * Applies the stored speed before playing. Removing all listeners first keeps repeated starts
     * from stacking cancel handlers, and the single cancel handler resets progress to 0 so a
     * stopped circle shows empty.
     */
    private void startAnimation() {
        miningCircleAnim.setSpeed(prefManager.getAnimationSpeed());
        miningCircleAnim.playAnimation();
        miningCircleAnim.removeAllAnimatorListeners();
        miningCircleAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                miningCircleAnim.setProgress(0.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * A null context gives false. From API 29 (Q) it reads the active network's capabilities and
     * accepts cellular, Wi-Fi or Ethernet transport; with no active network the capabilities are
     * null and the result is false. Older devices use NetworkInfo.isConnected, and any exception
     * is logged and treated as offline.
     */
    private boolean checkConnection(Context context) {
        if (context == null)
            return false;

        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(
                        connManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else {
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                            return true;
                        else {
                            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                                return true;
                        }
                    }
                }
            } else {
                try {
                    final NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected())
                        return true;
                } catch (Exception e) {
                    Log.e(TAG, "onChangeConnection Exception = " + e.getMessage());
                }
            }
        }
        return false;
    }

    private void initAdMob() {
        // Initialises the Mobile Ads SDK with the app ID from resources in onCreate, before
        // onResume requests the first ad.
        MobileAds.initialize(this, getString(R.string.adMobApplicationId));
    }

    private void loadInterstitialAd() {
        // Each call builds a new interstitial and starts an asynchronous load; isLoaded stays
        // false until that load completes.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.adMobInterstitialAdID));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void update(Observable observable, Object o) {
        final Integer updateCode = (Integer) o;
        Log.e(TAG, "update() \nupdateCode = " + updateCode);
        if (updateCode == PrefManager.INCREASE_BALANCE_UPDATE) {
            DecimalFormat df = new DecimalFormat(BALANCE_DECIMAL_PATTERN);
            final String strBalance = df.format(prefManager.getTotalBalance() / 1E07);
            balance.setText(strBalance);
            if (prefManager.IsMiningRunning()) {
                miningCircleAnim.setProgress(0.0f);
                miningCircleAnim.playAnimation();
            }
        } else if (updateCode == PrefManager.BUY_BOOST_UPDATE) {
            miningCircleAnim.setSpeed(prefManager.getAnimationSpeed());
            DecimalFormat df = new DecimalFormat(BALANCE_DECIMAL_PATTERN);
            final String strBalance = df.format(prefManager.getTotalBalance() / 1E07);
            balance.setText(strBalance);
        } else if (updateCode == PrefManager.MINING_STOPPED) {
            miningCircleAnim.cancelAnimation();
            miningCircleAnim.setProgress(0.0f);
            miningButton.setText(getString(R.string.start));
        } else if (updateCode == PrefManager.UPDATE_LANG) {
            recreate();
        }
    }
}

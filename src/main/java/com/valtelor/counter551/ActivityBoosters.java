/*
 * Screen where the user raises a mining speed value stored through PrefManager. There are five
 * boost sources: an offer wall, surveys, two rewarded video ads and a daily bonus, and every
 * reward is applied through increaseMiningSpeed(amount, 0). onCreate binds the views and sets up
 * the three SDKs. onResume then reads the last-taking timestamps for the daily and both video
 * boosts, whose cooldowns are 24, 1 and 2 hours, and for each one either starts a CountDownTimer
 * for the remaining time or re-enables the button and loads a fresh ad. onPause cancels those
 * timers, and a connectivity receiver is registered in onStart and removed in onStop.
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
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.offertoro.sdk.interfaces.OfferWallListener;
import com.offertoro.sdk.sdk.OffersInit;
import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.main.PollFish;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

/**
 * Acts as the single click handler for every boost button, as the older rewarded video listener
 * whose onRewarded also adds speed, and as an Observer that recreates the screen on a language
 * update.
 */
public class ActivityBoosters extends AppCompatActivity implements View.OnClickListener, RewardedVideoAdListener, Observer {
    private static final String TAG = "ActivityBoosters";
    private Context mContext;
    /**
     * Reference to this activity, passed to the survey SDK on each resume.
     */
    private ActivityBoosters activityBoosters;
    private PrefManager prefManager;
    private BroadcastReceiver connectivityChangeReceiver;
    /**
     * Recomputed by checkConnection on every connectivity broadcast; Java's default keeps it false
     * until the first broadcast arrives.
     */
    private boolean connectionStatus;

    //offerToro task boost
    private ConstraintLayout taskBoostButton;
    /**
     * Offer wall callbacks, built in initOfferToro and handed to the SDK singleton there.
     */
    public OfferWallListener listener;

    //adMob
    private RewardedAd mRewardedVideoAd8HS;
    /**
     * Disabled while its one-hour countdown runs; after the countdown it is enabled again once an
     * ad load succeeds.
     */
    private ConstraintLayout videoBoost8btn;
    private ImageView videoBoost8Image;
    /**
     * Rebuilt from the stored timestamp on each onResume that falls inside the cooldown, and
     * cancelled in onPause.
     */
    private CountDownTimer videoBoost8Timer;
    private TextView videoBoost8ValueTV;

    //adMob 15 HS
    private RewardedAd mRewardedVideoAd15HS;
    /**
     * Same scheme as the 8 button, with a two-hour cooldown.
     */
    private ConstraintLayout videoBoost15btn;
    private ImageView videoBoost15Image;
    private CountDownTimer videoBoost15Timer;
    private TextView videoBoost15ValueTV;


    //Pollfish
    private ConstraintLayout quizBoostButton;
    private ImageView quizBoostImage;
    /**
     * Built once in initPollfish and passed to PollFish.initWith on every onResume.
     */
    private PollFish.ParamsBuilder pollfishParamsBuilder;



    //Daily
    private ConstraintLayout dailyBoostButton;
    /**
     * Played when the daily boost is taken; its end callback applies the reward and starts the
     * cooldown.
     */
    private LottieAnimationView dailyBoostAnim;
    private ImageView dailyBoostImage;
    private CountDownTimer dailyBoostTimer;
    private TextView dailyBoostValueTV;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //Android versions that support StatusBarColor
            //noinspection deprecation
            getWindow().setStatusBarColor(getResources().getColor(R.color.mainBG));
            //noinspection deprecation
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }
        setContentView(R.layout.activity_boosters);

        // Starts as the base context and is replaced by the receiver's context on each broadcast;
        // the toasts are built with it.
        mContext = getBaseContext();
        activityBoosters = this;
        // Must come before the init calls and the lifecycle methods, which all read or write
        // stored timestamps through it.
        prefManager = PrefManager.init(this);


        // Views are bound here because onResume reads and changes them straight away.
        initViews();
        initOfferToro();
        initAdMob();



        // Only builds the survey parameters; the SDK itself is started with them in onResume.
        initPollfish();
    }

    protected void onStart() {
        super.onStart();

        // Initialize BroadcastReceiver, IntentFilter, and register the receiver.
        connectivityChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mContext = context;
                connectionStatus = checkConnection(context);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityChangeReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the survey SDK on each resume and disables the quiz button until a received
        // survey enables it again.
        PollFish.initWith(activityBoosters, pollfishParamsBuilder);
        setQuizBoostState(false);

        long dailyBoostLastTakingTime = prefManager.getDailyBoostTakingTime();
        long videoBoost8LastTakingTime = prefManager.getVideoBoost8TakingTime();
        long videoBoost15LastTakingTime = prefManager.getVideoBoost15TakingTime();


        //check if 24 hours have passed
        if(System.currentTimeMillis() < dailyBoostLastTakingTime + 24 * 60 * 60 * 1000){
            startDailyBoostTimer();
            dailyBoostImage.setColorFilter(getResources().getColor(R.color.mainNotActive));
        }else{
            dailyBoostValueTV.setText(getString(R.string.txt15hs));
            dailyBoostButton.setClickable(true);
            dailyBoostButton.setEnabled(true);
            dailyBoostImage.setColorFilter(getResources().getColor(R.color.mainActive));
        }

        //check if 1 hour have past
        if(System.currentTimeMillis() < videoBoost8LastTakingTime + 3600000){
            startVideoBoost8Timer();
        }else{
            // Starts the load and keeps the button off; onRewardedAdLoaded turns it on once the ad
            // is ready and the hour has passed.
            loadRewardedVideoAd8HS();
            setVideoBoost8State(false);
            videoBoost8ValueTV.setText(getString(R.string.txt8hs));
        }

        //check if 2 hours have past
        if(System.currentTimeMillis() < videoBoost15LastTakingTime + 7200000){
            startVideoBoost15Timer();
        }else{
            loadRewardedVideoAd15HS();
            setVideoBoost15State(false);
            videoBoost15ValueTV.setText(getString(R.string.txt15hs));
        }

    }


    @Override
    protected void onPause() {
        super.onPause();

        // Each timer is rebuilt from its persisted timestamp in onResume, so the time shown after
        // returning matches the stored value.
        if(dailyBoostTimer != null){
            dailyBoostTimer.cancel();
        }
        if(videoBoost8Timer != null){
            videoBoost8Timer.cancel();
        }
        if(videoBoost15Timer != null){
            videoBoost15Timer.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The null check and reset stop a later onStop from unregistering the same receiver twice.
        if(connectivityChangeReceiver != null){
            unregisterReceiver(connectivityChangeReceiver);
            connectivityChangeReceiver = null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Resources for this screen resolve through the context that LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.boosters_back_button:
                onBackPressed();
                break;
            case R.id.quiz_boost:
                PollFish.show();
                break;
            case R.id.task_boost:
                showOfferWall();
                break;
            case R.id.video_boost_15:
                // The timestamp is written right after show rather than in onUserEarnedReward, so
                // the two-hour cooldown starts whether or not a reward is earned. The button state
                // is only refreshed by the check in onResume.
                if(mRewardedVideoAd15HS.isLoaded()){
                    mRewardedVideoAd15HS.show(this, new RewardedAdCallback() {
                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            prefManager.increaseMiningSpeed(reward.getAmount(),0);
                        }
                    });
                    prefManager.setVideoBoost15TakingTime(System.currentTimeMillis());
                }else{
                    showToastVideoNotReady();
                }
                break;
            case R.id.video_boost_8:
                // Same flow as the 15 case, using the one-hour ad and its own timestamp.
                if(mRewardedVideoAd8HS.isLoaded()){
                    mRewardedVideoAd8HS.show(this, new RewardedAdCallback() {
                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            prefManager.increaseMiningSpeed(reward.getAmount(),0);
                        }
                    });
                    prefManager.setVideoBoost8TakingTime(System.currentTimeMillis());
                }else{
                    showToastVideoNotReady();
                }
                break;
            case R.id.daily_boost:
                // Plays the animation and stores the timestamp; the reward follows when the
                // animation ends.
                getDailyBoost();
                break;

            default:
        }
    }

    private void showToastVideoNotReady() {
        // Inflates the shared custom toast layout, which is also used for the daily reward
        // message.
        View myToast = getLayoutInflater().inflate(R.layout.custom_toast,
                findViewById(R.id.custom_toast_container));
        TextView toast_text = myToast.findViewById(R.id.toast_text);
        toast_text.setText(getResources().getString(R.string.ad_video_not_ready));
        Toast toast = new Toast(mContext);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(myToast);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    @Override
    public void update(Observable o, Object arg) {
        // A language change notification rebuilds the activity so its strings are reloaded; every
        // other argument is ignored.
        if((int) arg == PrefManager.UPDATE_LANG){
            recreate();
        }
    }

    private void initViews() {

        //offerToro task boost
        taskBoostButton = findViewById(R.id.task_boost);
        taskBoostButton.setOnClickListener(this);

        //adMob 8 hs
        videoBoost8btn = findViewById(R.id.video_boost_8);
        videoBoost8btn.setOnClickListener(this);
        videoBoost8ValueTV = findViewById(R.id.video_boost_8_reward);
        videoBoost8Image = findViewById(R.id.video_boost_8_image);

        //adMob 15 hs
        videoBoost15btn = findViewById(R.id.video_boost_15);
        videoBoost15btn.setOnClickListener(this);
        videoBoost15ValueTV = findViewById(R.id.video_boost_15_reward);
        videoBoost15Image = findViewById(R.id.video_boost_15_image);

        //Quiz (Pollfish)
        quizBoostButton = findViewById(R.id.quiz_boost);
        quizBoostButton.setOnClickListener(this);
        quizBoostImage = findViewById(R.id.quiz_boost_image);

        //Daily boost
        dailyBoostButton = findViewById(R.id.daily_boost);
        dailyBoostButton.setOnClickListener(this);
        dailyBoostImage = findViewById(R.id.daily_boost_image);
        dailyBoostAnim = findViewById(R.id.daily_boost_anim);
        dailyBoostAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // This overlay view is visible only while the animation plays and is hidden again
                // in onAnimationEnd.
                findViewById(R.id.anim_transparent_view).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                findViewById(R.id.anim_transparent_view).setVisibility(View.GONE);
                dailyBoostAnim.setVisibility(View.GONE);
                // The timestamp was already stored by getDailyBoost, so this countdown covers the
                // rest of the 24 hours and disables the button.
                startDailyBoostTimer();


                View myToast = getLayoutInflater().inflate(R.layout.custom_toast,
                        findViewById(R.id.custom_toast_container));
                TextView toast_text = myToast.findViewById(R.id.toast_text);
                toast_text.setText(" + " + getResources().getString(R.string.txt15hs));
                Toast toast = new Toast(mContext);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(myToast);
                toast.show();

                // The daily bonus always adds a fixed 15, independent of any SDK value.
                prefManager.increaseMiningSpeed(15,0);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        dailyBoostAnim.setSpeed(1.5f);
        dailyBoostValueTV = findViewById(R.id.daily_boost_reward);

    }

    private void initOfferToro() {
        OffersInit.getInstance().create(this);
        //add listener to get credits
        listener = new OfferWallListener() {

            @Override
            public void onOTOfferWallInitSuccess() {
                Log.e("OfferWallListener", ".onOTOfferWallInitSuccess()");
            }

            @Override
            public void onOTOfferWallInitFail(String error) {
                Log.e("OfferWallListener", ".onOTOfferWallInitFail()");
            }

            @Override
            public void onOTOfferWallOpened() {
                Log.e("OfferWallListener", ".onOTOfferWallOpened()");
                // Requests the credit balance from the SDK each time the wall opens.
                OffersInit.getInstance().getOTOfferWallCredits();

            }

            @Override
            public void onOTOfferWallCredited(double credits, double totalCredits) {
                Log.e("OfferWallListener", ".onOTOfferWallCredited() \n" +
                        "credits = "+ credits + " \n" +
                        "totalCredits = "+totalCredits + " \n");
                // totalCredits is rounded before it is added, so 2.6 adds 3, while 0.4 fails the
                // check and adds nothing.
                if(totalCredits>=1){
                    prefManager.increaseMiningSpeed((int) Math.round(totalCredits),0);
                }

            }

            @Override
            public void onOTOfferWallClosed() {
                Log.e("OfferWallListener", ".onOTOfferWallClosed()");
            }
        };

        OffersInit.getInstance().setOfferWallListener(listener);
    }

    private void showOfferWall() {
        OffersInit.getInstance().showOfferWall(this);
    }

    private void initAdMob() {
        MobileAds.initialize(this, getString(R.string.adMobApplicationId));
    }

    private void loadRewardedVideoAd8HS() {
        mRewardedVideoAd8HS = createAndLoadRewardedAd(getString(R.string.adMob8HSRewardedVideoID));
    }

    private void loadRewardedVideoAd15HS() {
        mRewardedVideoAd15HS = createAndLoadRewardedAd(getString(R.string.adMob15HSRewardedVideoID));
    }

    /**
     * Creates a new ad for the given unit id and starts loading it. The load callback works out
     * which boost the ad serves by comparing id with the two string resources. Both cooldown
     * timestamps are read when loading begins, not when it finishes.
     */
    public RewardedAd createAndLoadRewardedAd(final String id) {
        RewardedAd rewardedAd = new RewardedAd(this, id);
        final long videoBoost8LastTaking = prefManager.getVideoBoost8TakingTime();
        final long videoBoost15LastTaking = prefManager.getVideoBoost15TakingTime();

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                if(id.equals(getString(R.string.adMob8HSRewardedVideoID))) {
                    // The comparison is strictly greater-than, so a load that finishes exactly at
                    // the one-hour mark leaves the button disabled.
                    if(System.currentTimeMillis() > videoBoost8LastTaking + 3600000){
                        setVideoBoost8State(true);
                    }
                }else if(id.equals(getString(R.string.adMob15HSRewardedVideoID))){
                    if(System.currentTimeMillis() > videoBoost15LastTaking + 7200000){
                        setVideoBoost15State(true);
                    }
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(int adError) {
                // Ad failed to load.
                showToastVideoNotReady();

            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    private void initPollfish() {
        // Reward mode is on. A received survey enables the quiz button, and a completed survey
        // adds that survey's reward value to the speed.
        pollfishParamsBuilder = new PollFish.ParamsBuilder(getString(R.string.PollfishApiKey))
                            .offerWallMode(true)
                            .customMode(true)
                            .rewardMode(true)
                            .releaseMode(true)
                            .pollfishReceivedSurveyListener(new PollfishReceivedSurveyListener() {
                                @Override
                                public void onPollfishSurveyReceived(SurveyInfo surveyInfo) {
                                    setQuizBoostState(true);
                                }
                            })
                            .pollfishCompletedSurveyListener(new PollfishCompletedSurveyListener() {
                                @Override
                                public void onPollfishSurveyCompleted(SurveyInfo surveyInfo) {
                                    prefManager.increaseMiningSpeed(surveyInfo.getRewardValue(),0);
                                }
                            })
                            .build();
    }

    /**
     * The enabled flag, the clickable flag and the tint are always switched together.
     */
    private void setQuizBoostState(boolean active) {
        if(active){
            quizBoostButton.setEnabled(true);
            quizBoostButton.setClickable(true);
            quizBoostImage.setColorFilter(getResources().getColor(R.color.mainActive));
        }else{
            quizBoostButton.setEnabled(false);
            quizBoostButton.setClickable(false);
            quizBoostImage.setColorFilter(getResources().getColor(R.color.mainNotActive));
        }
    }

    /**
     * The timestamp is stored as the animation starts, while the speed increase and the countdown
     * wait for onAnimationEnd.
     */
    private void getDailyBoost() {
        dailyBoostAnim.setVisibility(View.VISIBLE);
        dailyBoostAnim.playAnimation();
        prefManager.setDailyBoostTakingTime(System.currentTimeMillis());
    }

    private void startDailyBoostTimer(){
        long dailyBoostLastTaking = prefManager.getDailyBoostTakingTime();

        // The remaining time is the stored time plus 86,400,000 ms minus now; for example,
        // 50,400,000 ms remain after 10 hours.
        long millis = (dailyBoostLastTaking+(24*60*60*1000)) - System.currentTimeMillis();

        dailyBoostButton.setClickable(false);
        dailyBoostButton.setEnabled(false);
        // Formatting the remaining milliseconds as a UTC time of day turns the duration into
        // HH:mm:ss; for example, 50,400,000 ms becomes 14:00:00. This holds while the value stays
        // under 24 hours.
        final DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Ticks every 1000 ms, and each tick rewrites the label with the remaining time.
        dailyBoostTimer = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                String time = formatter.format(millisUntilFinished);
                dailyBoostValueTV.setText(time);
            }
            public void onFinish() {
                dailyBoostValueTV.setText(getString(R.string.txt15hs));
                dailyBoostButton.setClickable(true);
                dailyBoostButton.setEnabled(true);
                dailyBoostImage.setColorFilter(getResources().getColor(R.color.mainActive));

            }
        }.start();
    }

    private void startVideoBoost8Timer(){
        long videoBoost8LastTaking = prefManager.getVideoBoost8TakingTime();

        // 1*60*60*1000 = 3,600,000 ms; taken 20 minutes ago leaves 2,400,000 ms, shown as
        // 00:40:00.
        long millis = (videoBoost8LastTaking+(1*60*60*1000)) - System.currentTimeMillis();

        setVideoBoost8State(false);
        final DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        videoBoost8Timer = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                String time = formatter.format(millisUntilFinished);
                videoBoost8ValueTV.setText(time);
            }
            // Enables the button right away and starts loading a new ad; onRewardedAdLoaded
            // enables it again once the ad has loaded.
            public void onFinish() {
                setVideoBoost8State(true);
                loadRewardedVideoAd8HS();
            }
        }.start();
    }

    /**
     * Only the active branch resets the label; in the inactive state the label keeps whatever the
     * timer last wrote.
     */
    private void setVideoBoost8State(boolean active) {
        if(active){
            videoBoost8ValueTV.setText(getString(R.string.txt8hs));
            videoBoost8btn.setClickable(true);
            videoBoost8btn.setEnabled(true);
            videoBoost8Image.setColorFilter(getResources().getColor(R.color.mainActive));
        }else{
            videoBoost8btn.setClickable(false);
            videoBoost8btn.setEnabled(false);
            videoBoost8Image.setColorFilter(getResources().getColor(R.color.mainNotActive));
        }
    }

    private void startVideoBoost15Timer(){
        long videoBoost15LastTaking = prefManager.getVideoBoost15TakingTime();

        // 2*60*60*1000 = 7,200,000 ms; taken 90 minutes ago leaves 1,800,000 ms, shown as
        // 00:30:00.
        long millis = (videoBoost15LastTaking+(2*60*60*1000)) - System.currentTimeMillis();

        setVideoBoost15State( false);
        final DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        videoBoost15Timer = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                String time = formatter.format(millisUntilFinished);
                videoBoost15ValueTV.setText(time);
            }
            public void onFinish() {
                setVideoBoost15State(true);
                loadRewardedVideoAd15HS();
            }
        }.start();
    }

    /**
     * Mirrors setVideoBoost8State for the two-hour boost and its own label text.
     */
    private void setVideoBoost15State(boolean active) {
        if(active){
            videoBoost15ValueTV.setText(getString(R.string.txt15hs));
            videoBoost15btn.setClickable(true);
            videoBoost15btn.setEnabled(true);
            videoBoost15Image.setColorFilter(getResources().getColor(R.color.mainActive));
        }else{
            videoBoost15btn.setClickable(false);
            videoBoost15btn.setEnabled(false);
            videoBoost15Image.setColorFilter(getResources().getColor(R.color.mainNotActive));
        }
    }

    /**
     * Returns true only when an active network is found; a null context, a missing
     * ConnectivityManager or no matching network give false.
     */
    private boolean checkConnection(Context c) {

        if (c == null) return false;

        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // On Android Q and later, the active network counts only if it has a cellular, Wi-Fi
            // or Ethernet transport.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if(nc != null){
                    if(nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                        return true;
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                        return true;
                    if(nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                        return true;
                }

            }else{
                // On older versions, the deprecated NetworkInfo is used; any exception is logged
                // and the method falls through to false.
                try {
                    NetworkInfo netInfo = cm.getActiveNetworkInfo();
                    if (netInfo != null && netInfo.isConnected())
                        return true;
                } catch(Exception e) {
                    Log.e(TAG, "onChangeConnection Exception = " + e.getMessage());
                }

            }

        }
        return false;
    }

    /**
     * Callbacks of the older rewarded video listener interface; the RewardedAd objects above
     * report through their own load and show callbacks instead.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        Log.e("AdMob", "onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
        Log.e("AdMob", "onRewarded reward = "+rewardItem.getAmount());
        prefManager.increaseMiningSpeed(rewardItem.getAmount(),0);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.e("AdMob", "onRewardedVideoAdFailedToLoad errorCode = "+errorCode);
    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}

// Stand-in for Google Mobile Ads' rewarded ad: every load succeeds on the main looper; show()
// grants the amount a test has set (nothing until then) on the main looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    private static int rewardAmount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    /** Only tests call this: the amount each shown ad grants from now on (0 grants nothing). */
    public static void setRewardAmountForTests(int amount) {
        rewardAmount = amount;
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (callback != null) {
                    callback.onRewardedAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            return;
        }
        loaded = false;
        final int amount = rewardAmount;
        if (amount <= 0 || callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUserEarnedReward(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return amount;
                    }
                });
            }
        });
    }
}

// Stand-in for Google Mobile Ads' rewarded-ad show callback: told when the user earns a reward.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public abstract void onUserEarnedReward(RewardItem reward);
}

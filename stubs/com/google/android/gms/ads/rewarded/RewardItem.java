// Stand-in for Google Mobile Ads' rewarded-ad reward: the amount the ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    int getAmount();
}

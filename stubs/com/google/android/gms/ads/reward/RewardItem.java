// Stand-in for Google Mobile Ads' older rewarded-video reward: the amount the video grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    int getAmount();
}

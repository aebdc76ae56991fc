// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (not served by any registry here):
// told the reward of a rewarded ad that was watched.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}

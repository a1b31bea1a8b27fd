// Stand-in for the Mobile Ads SDK's RewardItem (play-services-ads): the reward a rewarded video ad grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}

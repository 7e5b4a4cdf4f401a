// Stand-in for AdMob's rewarded-ad types (an ad service, not available here). Nothing in the app
// creates one.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;

import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {
    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}

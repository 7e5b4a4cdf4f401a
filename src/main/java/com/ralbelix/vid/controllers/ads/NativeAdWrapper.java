package com.ralbelix.vid.controllers.ads;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ralbelix.vid.controllers.ads.customAds.CustomAdsData;

/**
 * One ad handed out by an ads controller: a custom creative from the app's server, or an AdMob ad.
 */
public class NativeAdWrapper {
    public enum AdMediatorType {
        custom,
        admob
    }

    public AdMediatorType adMediatorType;
    public CustomAdsData customAd;
    public RewardedAd rewardedAd;
    public boolean isBanner;
    public boolean isImmediately;

    public AdMediatorType getNativeAdType() {
        return adMediatorType;
    }
}

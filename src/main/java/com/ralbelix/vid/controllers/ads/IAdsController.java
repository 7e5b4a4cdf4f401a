package com.ralbelix.vid.controllers.ads;

import android.app.Activity;

import com.ralbelix.vid.controllers.ads.customAds.CustomAdsData;

import java.util.ArrayList;

public interface IAdsController {
    void init(boolean isVip, Activity activity);

    void loadAdsIfNeeded(CustomAdsData.AdType adType);

    boolean isLoaded(CustomAdsData.AdType adType);

    /**
     * Hands out the next ad of that type, or null when none is loaded.
     */
    NativeAdWrapper getAdByType(CustomAdsData.AdType adType);

    void setReflink(String reflink);

    void setIsDaysFromReg(Boolean isDaysFromReg);

    void setCountryCode(String country, ArrayList<String> bannedCountries, ArrayList<String> allowedCountries);
}

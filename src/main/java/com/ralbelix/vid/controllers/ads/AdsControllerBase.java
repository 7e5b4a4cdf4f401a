package com.ralbelix.vid.controllers.ads;

import android.app.Activity;

import com.ralbelix.vid.App;
import com.ralbelix.vid.CustomTools;
import com.ralbelix.vid.controllers.ads.customAds.CustomAdsData;

import java.util.ArrayList;

/**
 * Keeps what the session tells about the user (reflink, retention, country) and decides from it
 * whether ads are shown at all.
 */
public abstract class AdsControllerBase implements IAdsController {
    protected boolean isVip;
    protected Activity activity;

    private String reflink;
    private Boolean isDaysFromReg;
    private String country;
    private ArrayList<String> bannedCountries;
    private ArrayList<String> allowedCountries;

    /**
     * Subclasses register for the creatives' replies before calling this, as it asks for the
     * open-app creative that the next launch shows.
     */
    @Override
    public void init(boolean _isVip, Activity _activity) {
        isVip = _isVip;
        activity = _activity;
        loadAdsIfNeeded(CustomAdsData.AdType.openAppAd);
    }

    /**
     * Only set when ads for organic users are off.
     */
    @Override
    public void setReflink(String _reflink) {
        reflink = _reflink;
    }

    @Override
    public void setIsDaysFromReg(Boolean _isDaysFromReg) {
        isDaysFromReg = _isDaysFromReg;
    }

    @Override
    public void setCountryCode(String _country, ArrayList<String> banned, ArrayList<String> allowed) {
        country = _country;
        bannedCountries = banned;
        allowedCountries = allowed;
    }

    public static boolean isAdsActive() {
        AdsControllerBase ads = (AdsControllerBase) App.getAds();
        if (ads.bannedCountries != null && ads.bannedCountries.contains(ads.country))
            return false;
        if (ads.allowedCountries != null && !ads.allowedCountries.isEmpty() && !ads.allowedCountries.contains(ads.country))
            return false;
        if (Boolean.FALSE.equals(ads.isDaysFromReg))
            return false;
        return ads.reflink == null || !isOrganic(ads.reflink);
    }

    private static boolean isOrganic(String reflink) {
        if (reflink.isEmpty())
            return true;
        try {
            return "organic".equals(CustomTools.splitQuery(reflink).get("utm_medium"));
        } catch (Exception e) {
            return false;
        }
    }
}

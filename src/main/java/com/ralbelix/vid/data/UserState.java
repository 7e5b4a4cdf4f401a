/*
 * Mutable holder for per-user state: liked and session-watched video ids, languages, paging
 * offset, category, limit, coins, registration age, and ad and VIP switches. Callers read and
 * write the fields directly.
 */
package com.ralbelix.vid.data;

import java.util.ArrayList;

public class UserState {
    public ArrayList<Integer> likedVideos = new ArrayList<>();
    /**
     * Returns the same list object, so changes made through it change this state.
     */
    public ArrayList<Integer> getLikedVideos() {
        return likedVideos;
    }

    public ArrayList<Integer> watchedVideosInSession = new ArrayList<>();
    /**
     * Starts null, unlike the two id lists, which start empty.
     */
    public ArrayList<String> languages;

    public Integer lastOffset;

    public int selectedCategory;
    public int videoLimit;

    public Integer coins = 0;

    public int daysFromReg;
    public boolean isDaysFromReg;

    public int nativeAdsSessionLimit;

    public boolean adsForOrganicEnabled;
    public boolean isVip;
    public boolean isRewardedEnabled;
    public boolean isBannerEnabled;
    public boolean isOpenAppAdsEnabled;
    public boolean isAdsRequestImmediately;
    public boolean isOpenAppAfterAds = false;
    public Integer adsFrequency;
}

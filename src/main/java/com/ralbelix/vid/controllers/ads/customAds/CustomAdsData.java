/*
 * One ad creative as Gson reads it from the server's JSON, with the wire names given by
 * SerializedName, plus enums for the media kind and the ad slot. adTypeToString reads an AdType
 * constant's SerializedName so that requests use the same string Gson expects in responses; for
 * example, openAppAd gives "open_app".
 */
package com.ralbelix.vid.controllers.ads.customAds;

import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.BuildConfig;

public class CustomAdsData {
    @SerializedName("type")
    public CreativeType type;
    @SerializedName("creative_url")
    public String creativeUrl;
    @SerializedName("id")
    public Integer id;
    @SerializedName("title")
    public String title;
    @SerializedName("rating")
    public float rating;
    @SerializedName("project")
    public String project;
    @SerializedName("store_url")
    public String storeUrl;

    /**
     * Enum constants are public static fields of their class, so getField(adType.name()) finds the
     * constant and its annotation. If no field is found it returns an empty string.
     */
    public static String adTypeToString(AdType adType) {
        try {
            return AdType.class.getField(adType.name()).getAnnotation(SerializedName.class).value();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The "/video/" path is used for every creative, whatever its CreativeType.
     */
    public String getCreativeUrl() {
        return BuildConfig.CDN_URL + "/video/" + creativeUrl;
    }

    public enum CreativeType
    {
        @SerializedName("image") image,
        @SerializedName("video") video;
    }

    public enum AdType {
        @SerializedName("rewarded") rewardedAd,
        @SerializedName("native") nativeAd,
        @SerializedName("open_app") openAppAd
    }
}

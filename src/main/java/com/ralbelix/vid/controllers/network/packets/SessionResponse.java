/*
 * Session reply carrying the server's settings for this user: key and user id, coin balance,
 * new-user and retention flags, video limits, ad switches, VIP settings, a language list, liked
 * video ids and country lists.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.data.VipVideoSettings;

import java.util.ArrayList;

public class SessionResponse extends ServerBaseResponse 
{
    @SerializedName("key")  public String key;
    @SerializedName("country") public String country;

    @SerializedName("user_id") public Integer userId;
    @SerializedName("last_offset") public Integer lastOffset;
    
    /**
     * Primitive int, so a missing coins key reads as 0 rather than null; unixtime and adsFrequency
     * behave the same way.
     */
    @SerializedName("coins") public int coins;
    
    // new user
    @SerializedName("is_new_user") 	public Boolean isNewUser = null;
    /**
     * The Java name differs from the JSON key retention_condition, and this flag is separate from
     * the daysFromReg count below.
     */
    @SerializedName("retention_condition") 	public Boolean isDaysFromReg = null;
    
    @SerializedName("video_limit") public Integer videoLimit;
    @SerializedName("days_from_reg") public Integer daysFromReg;
    
    // other
    @SerializedName("unixtime") 	public int unixtime;
    @SerializedName("last_supported_version") public String lastSupportedVersion;
    @SerializedName("native_ads_session_limit") public Integer nativeAdsSessionLimit;
    
    // ads
    @SerializedName("is_ads_request_immediately") public Boolean isAdsRequestImmediately;
    /**
     * Boxed Booleans stay null when their key is absent, so a check that unboxes them must handle
     * null first.
     */
    @SerializedName("is_banner_enabled") public Boolean isBannerEnabled;
    @SerializedName("ads_frequency") public int adsFrequency;
    
    @SerializedName("ads_for_organic_enabled") public Boolean adsForOrganicEnabled;
    @SerializedName("is_rewarded_ads_enabled") public Boolean isRewardedAdsEnabled;
    @SerializedName("is_open_app_ads_enabled") public Boolean 	 isOpenAppAdsEnabled;

    @SerializedName("vip_video_settings") public VipVideoSettings vipVideoSettings;
    @SerializedName("is_vip") public Boolean isVip;
    
    // supported languages
    @SerializedName("languages") public ArrayList<String> languages;
    
    // feed possible actions
    @SerializedName("video_likes") 			public ArrayList<Integer> 	videoLikes;
    /**
     * Both country lists are kept as sent; this class does not check them against the country
     * field.
     */
    @SerializedName("banned_countries") 	public ArrayList<String> 	bannedCountries;
    @SerializedName("allowed_countries") 	public ArrayList<String> 	allowedCountries;
}

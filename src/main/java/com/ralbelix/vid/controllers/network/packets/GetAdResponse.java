/*
 * Server reply with the ad type and a list of creative entries, on top of the inherited success
 * flag and error text.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.controllers.ads.customAds.CustomAdsData;

import java.util.ArrayList;

public class GetAdResponse extends ServerBaseResponse 
{
    @SerializedName("ad_type") public CustomAdsData.AdType adType;
    
    @SerializedName("creatives_data")   	public ArrayList<CustomAdsData> creativesData = null;

}

/*
 * Request body asking for a number of ads of one type, sent as count and ad_type.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;

public class GetAdRequest extends ClientBaseRequest 
{
    @SerializedName("count") public int count;
    @SerializedName("ad_type") public String adType;
}

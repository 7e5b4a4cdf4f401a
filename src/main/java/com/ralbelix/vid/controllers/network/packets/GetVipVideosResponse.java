/*
 * Reply listing VIP video entries under the vips key, besides the inherited success and error
 * fields.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.data.VipVideoData;

import java.util.ArrayList;

public class GetVipVideosResponse extends ServerBaseResponse 
{
	@SerializedName("vips") public ArrayList<VipVideoData> vips;
}

/*
 * Reply whose VIP progress object arrives under the video key, not a progress-named key.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.data.VipProgressData;

public class GetVipProgressResponse extends ServerBaseResponse 
{
	@SerializedName("video") public VipProgressData video;
}

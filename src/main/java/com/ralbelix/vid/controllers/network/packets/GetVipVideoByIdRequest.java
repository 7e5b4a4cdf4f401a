/*
 * Request carrying a single id, serialized under the id key.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;

public class GetVipVideoByIdRequest extends ClientBaseRequest 
{
	@SerializedName("id") public Integer id;
}

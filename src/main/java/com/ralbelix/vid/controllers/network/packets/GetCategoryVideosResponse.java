/*
 * Reply carrying a list of videos under the videos key, plus the inherited success and error
 * fields.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.data.ContentData;

import java.util.ArrayList;

public class GetCategoryVideosResponse extends ServerBaseResponse 
{
	@SerializedName("videos") public ArrayList<ContentData> videos;
}

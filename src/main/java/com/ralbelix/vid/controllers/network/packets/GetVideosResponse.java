/*
 * Reply with a list of videos plus a separate entry read from the shared_video key; either stays
 * null when its key is absent.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.data.ContentData;

import java.util.ArrayList;

public class GetVideosResponse extends ServerBaseResponse 
{
	@SerializedName("videos") public ArrayList<ContentData> videos;
	@SerializedName("shared_video") public ContentData sharedVideo;
}

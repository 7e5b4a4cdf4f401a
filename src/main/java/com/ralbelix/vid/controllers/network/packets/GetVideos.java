/*
 * Paged video request whose chained setters fill offset, limit and with_id before send()
 * dispatches it under the getVideos packet type.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.application.GlobalApplication;
import com.ralbelix.vid.controllers.network.NetworkController;

public class GetVideos extends ClientBaseRequest 
{
	@SerializedName("with_id") 		public Integer withId = null;
	@SerializedName("offset") 		public Integer offset = null;
	@SerializedName("limit") 		public Integer limit = null;
	
	public GetVideos setOffset(Integer offset) { this.offset = offset; return this; }
	public GetVideos setLimit(Integer limit) { this.limit = limit; return this; }
	public GetVideos withVideo(Integer videoId) { this.withId = videoId; return this; }
	
	
	public GetVideos() { }
	
	/**
	 * Not final, so subclasses such as GetLikedVideos reuse these fields and change only the
	 * packet type.
	 */
	public void send() { GlobalApplication.Instance.getNetworkController().send(NetworkController.PacketType.getVideos, this); }
}

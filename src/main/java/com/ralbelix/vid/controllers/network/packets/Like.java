/*
 * Vote request for one video: callers chain setVideoId, setType and setSource, then call send(),
 * which dispatches it under the like packet type.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.application.GlobalApplication;
import com.ralbelix.vid.controllers.network.NetworkController;

public class Like extends ClientBaseRequest 
{
	@SerializedName("id") 		public Integer videoId;
	/**
	 * Gson writes LikeType by constant name by default, so renaming like or dislike changes the
	 * value the server receives.
	 */
	@SerializedName("type") 	public LikeType type = null;
	@SerializedName("source") 	public String source = null;
	
	public Like setVideoId(Integer videoId) { this.videoId = videoId; return this; }
	public Like setType(LikeType type) { this.type = type; return this; }
	public Like setSource(String source) { this.source = source; return this; }
	
	public Like() { }
	
	public void send() { GlobalApplication.Instance.getNetworkController().send(NetworkController.PacketType.like, this); }
	
	public enum LikeType { like, dislike }
}

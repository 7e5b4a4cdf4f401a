/*
 * Request flagging one video by id; setVideoId chains, and send() dispatches it under the report
 * packet type.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.application.GlobalApplication;
import com.ralbelix.vid.controllers.network.NetworkController;

public class Report extends ClientBaseRequest 
{
	/**
	 * Left null until setVideoId runs.
	 */
	@SerializedName("id") 		public Integer videoId;
	
	public Report setVideoId(Integer videoId) { this.videoId = videoId; return this; }
	
	public Report() { }
	
	public void send() { GlobalApplication.Instance.getNetworkController().send(NetworkController.PacketType.report, this); }
}

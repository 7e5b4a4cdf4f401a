/*
 * Opening request describing the client: device id, device, version, user agent and ref link, all
 * fixed in the constructor and sent under the session packet type.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.application.GlobalApplication;
import com.ralbelix.vid.controllers.network.NetworkController;

public class Session extends ClientBaseRequest 
{
	@SerializedName("device_id") public String deviceId;
	@SerializedName("device") public String device;
	@SerializedName("version") public String version;
	@SerializedName("user_agent") public String userAgent;
	@SerializedName("ref_link") public String refLink;
	
	/**
	 * Five String parameters in field order; swapping two of them still compiles but sends each
	 * value under the wrong key.
	 */
	public Session(String deviceId, String device, String version, String userAgent, String refLink) 
	{
		this.deviceId = deviceId;
		this.device = device;
		this.version = version;
		this.userAgent = userAgent;
		this.refLink = refLink;
	}
	
	public void send() { GlobalApplication.Instance.getNetworkController().send(NetworkController.PacketType.session, this); }
}

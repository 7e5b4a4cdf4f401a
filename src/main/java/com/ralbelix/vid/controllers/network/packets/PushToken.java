/*
 * Sends a push token together with a time zone value, both fixed in the constructor; send() passes
 * the object to the network controller under the pushToken packet type.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.application.GlobalApplication;
import com.ralbelix.vid.controllers.network.NetworkController;

public class PushToken extends ClientBaseRequest 
{
	@SerializedName("token") 		public String token;
	@SerializedName("time_zone") 	public Integer timeZone;
	
	public PushToken(String token, Integer timeZone) 
	{
		this.token = token;
		this.timeZone = timeZone;
	}
	
	public void send() { GlobalApplication.Instance.getNetworkController().send(NetworkController.PacketType.pushToken, this); }
}

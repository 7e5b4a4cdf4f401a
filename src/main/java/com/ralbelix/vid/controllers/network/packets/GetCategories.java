/*
 * Empty request whose send() passes it to the application-wide network controller, tagged with the
 * getCategories packet type.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.ralbelix.vid.application.GlobalApplication;
import com.ralbelix.vid.controllers.network.NetworkController;

public class GetCategories extends ClientBaseRequest 
{
	public GetCategories() { }
	
	public void send() { GlobalApplication.Instance.getNetworkController().send(NetworkController.PacketType.getCategories, this); }
}

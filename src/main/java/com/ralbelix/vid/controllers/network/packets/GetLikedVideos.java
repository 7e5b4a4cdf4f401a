/*
 * Variant of GetVideos that keeps its fields and differs only in its packet type.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.ralbelix.vid.application.GlobalApplication;
import com.ralbelix.vid.controllers.network.NetworkController;

public class GetLikedVideos extends GetVideos
{
	/**
	 * The setters return GetVideos, yet a chained call still reaches this override because the
	 * runtime object is a GetLikedVideos.
	 */
	@Override
	public void send() { GlobalApplication.Instance.getNetworkController().send(NetworkController.PacketType.getLikedVideos, this); }
}

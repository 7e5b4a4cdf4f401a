/*
 * Analytics event request: the constructor fixes the Action, setParams attaches an optional
 * key-value map, and send() dispatches the object under the track packet type.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.application.GlobalApplication;
import com.ralbelix.vid.controllers.network.NetworkController;

import java.util.HashMap;

public class Track extends ClientBaseRequest 
{
	@SerializedName("params") 	public HashMap<String, Object> params = null;
	@SerializedName("action") 	public Action action;
	
	public Track(Action action) { this.action = action; }
	
	public Track setParams(HashMap<String, Object> params) { this.params = params; return this; }
	
	public void send() { GlobalApplication.Instance.getNetworkController().send(NetworkController.PacketType.track, this); }
	
	/**
	 * Under Gson's default enum handling the constant names are written as-is, so renaming one
	 * such as short_watch changes what the server receives.
	 */
	public enum Action { share, ad, download, rate, short_watch, watch, loading_complete, tutorial, open_notification, report, skip, rewind, ad_click, choose_category }
}

/*
 * Request body for a coin credit: the amount added, the related video, the new total and a source
 * string, filled through chained setters that each return this.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;

public class AddCoinsRequest extends ClientBaseRequest
{
	/**
	 * Java names differ from JSON keys: added is sent as count and coins as total.
	 */
	@SerializedName("count") public Integer added;
	@SerializedName("video_id") public Integer videoId;
	@SerializedName("total") public Integer coins;
	@SerializedName("source") public String source;
	
	public AddCoinsRequest setAdded(int added) { this.added = added; return this; }
	public AddCoinsRequest setVideoId(int videoId) { this.videoId = videoId; return this; }
	public AddCoinsRequest setCoins(int coins) { this.coins = coins; return this; }
	public AddCoinsRequest setSource(String source) { this.source = source; return this; }
}

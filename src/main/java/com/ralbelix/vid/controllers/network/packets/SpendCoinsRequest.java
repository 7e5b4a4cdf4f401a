/*
 * Request body describing coins spent: the amount, the video, the resulting total and a cell
 * index, each set through a chained setter.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;

public class SpendCoinsRequest extends ClientBaseRequest 
{
	/**
	 * Java names differ from JSON keys: spend is sent as count, coins as total and id as
	 * cell_index.
	 */
	@SerializedName("count") 		public Integer spend;
	@SerializedName("video_id") 	public Integer videoId;
	@SerializedName("total") 		public Integer coins;
	@SerializedName("cell_index") 	public Integer id;
	
	public SpendCoinsRequest setSpent(int spent) { this.spend = spent; return this; }
	public SpendCoinsRequest setVideoId(int videoId) { this.videoId = videoId; return this; }
	public SpendCoinsRequest setCoins(int coins) { this.coins = coins; return this; }
	public SpendCoinsRequest setId(int id) { this.id = id; return this; }
}

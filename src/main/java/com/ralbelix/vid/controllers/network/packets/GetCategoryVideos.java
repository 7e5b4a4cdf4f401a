/*
 * Paged request for the videos of one category: callers chain setters for offset, limit, category
 * id and with_id, then call send(), which hands the object to the network controller under the
 * getCategoryVideos packet type.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.application.GlobalApplication;
import com.ralbelix.vid.controllers.network.NetworkController;

public class GetCategoryVideos extends ClientBaseRequest 
{
	/**
	 * Boxed Integers start null, so an unset value can be told apart from an explicit zero.
	 */
	@SerializedName("with_id") 		public Integer withId = null;
	@SerializedName("offset") 		public Integer offset = null;
	@SerializedName("limit") 		public Integer limit = null;
	@SerializedName("cat_id") public Integer categoryId = null;
	
	public GetCategoryVideos setOffset(Integer offset) { this.offset = offset; return this; }
	public GetCategoryVideos setLimit(Integer limit) { this.limit = limit; return this; }
	public GetCategoryVideos withVideo(Integer videoId) { this.withId = videoId; return this; }
	public GetCategoryVideos setCategoryId(Integer categoryId) { this.categoryId = categoryId; return this; }
	
	public GetCategoryVideos() { }
	
	public void send() { GlobalApplication.Instance.getNetworkController().send(NetworkController.PacketType.getCategoryVideos, this); }
}

/*
 * Reply holding the category list under the categories key, alongside the inherited success and
 * error fields.
 */
package com.ralbelix.vid.controllers.network.packets;

import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.data.CategoryData;

import java.util.ArrayList;

public class GetCategoriesResponse extends ServerBaseResponse 
{
	@SerializedName("categories") public ArrayList<CategoryData> categories;
}

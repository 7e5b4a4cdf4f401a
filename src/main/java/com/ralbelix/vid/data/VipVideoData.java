package com.ralbelix.vid.data;

import com.google.gson.annotations.SerializedName;

public class VipVideoData extends ContentData {

    @SerializedName("count_x")
    public Integer countX;

    @SerializedName("count_y")
    public Integer countY;

    @SerializedName("piece_cost")
    public Integer pieceCost;

    public VipVideoData(){
        super();
    }

    /**
     * Copies only id, name, category and likes, so width, height, duration and the VIP fields keep
     * their defaults. The raw name is copied, as getVideoName() adds the category prefix.
     */
    public VipVideoData(ContentData contentData){
        super(contentData.getId(), contentData.name, contentData.getCategory(), contentData.getVideoLikes());
    }
}

/*
 * Maps a JSON record that pairs a video id with a list of integer progress values.
 */
package com.ralbelix.vid.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VipProgressData {
    @SerializedName("video_id")
    public Integer videoId;

    @SerializedName("progress")
    public ArrayList<Integer> progress;
}

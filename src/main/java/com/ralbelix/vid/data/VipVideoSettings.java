/*
 * Maps JSON settings for first coins (time, show condition, count) and a second-coins multiplier.
 * The Integer fields can be null; the float defaults to 0.
 */
package com.ralbelix.vid.data;

import com.google.gson.annotations.SerializedName;

public class VipVideoSettings {
    @SerializedName("first_coins_time")
    public Integer firstCoinsTime;

    @SerializedName("first_coins_show_condition")
    public Integer firstCoinsShowCondition;

    @SerializedName("first_coins_count")
    public Integer firstCoinsCount;

    @SerializedName("second_coins_multiplier")
    public float secondCoinsMultiplier;
}

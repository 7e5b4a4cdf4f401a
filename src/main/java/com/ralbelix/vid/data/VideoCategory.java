/*
 * Lists the video categories, each tagged with its lowercase JSON key.
 * ContentData.categoryToString reads that tag by reflection, so every constant must keep its
 * SerializedName annotation.
 */
package com.ralbelix.vid.data;

import com.google.gson.annotations.SerializedName;

public enum VideoCategory {
    @SerializedName("animals")
    Animals,

    @SerializedName("beauty_and_models")
    BeautyAndModels,

    @SerializedName("comedy")
    Comedy,

    @SerializedName("daily_life")
    DailyLife,

    @SerializedName("firstones")
    Firstones,

    @SerializedName("fitness_and_sport")
    FitnessAndSport,

    @SerializedName("food_and_beverage")
    FoodAndBeverage,

    @SerializedName("lifehacks_and_advice")
    LifehacksAndAdvice,

    @SerializedName("oddly_satisfying")
    OddlySatisfying,

    @SerializedName("travel_and_nature")
    TravelAndNature,

    @SerializedName("vip")
    Vip

}

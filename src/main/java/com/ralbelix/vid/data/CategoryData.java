package com.ralbelix.vid.data;

import com.google.gson.annotations.SerializedName;

/**
 * A video category. name is a localization key, not the displayed text.
 */
public class CategoryData {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public CategoryData(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

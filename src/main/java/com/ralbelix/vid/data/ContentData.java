/*
 * Models one entry in a list of content: either a video whose fields come from JSON (id, category,
 * name, likes, size, duration, VIP flag) or an ad slot holding a NativeAdWrapper, told apart by
 * contentType. Video and thumbnail URLs are built from the CDN base and the raw name, while
 * getVideoName adds the category's JSON key in front. The public flags and counter hold playback
 * and reward state that other code reads and writes directly.
 */
package com.ralbelix.vid.data;

import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.BuildConfig;
import com.ralbelix.vid.controllers.ads.NativeAdWrapper;

import java.lang.reflect.Field;

public class ContentData {

    @SerializedName("id")
    private int id;

    @SerializedName("category")
    private VideoCategory category;

    @SerializedName("name")
    protected String name;

    @SerializedName("likes")
    private long videoLikes;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("duration")
    private float duration;

    @SerializedName("vip")
    private boolean isVip;

    /**
     * Set only by the ad constructor; the two video constructors leave it null.
     */
    public NativeAdWrapper nativeAdWrapper;
    public ContentType contentType = ContentType.Video;

    //is video fully watched?
    public boolean isFullyWatched;

    public boolean isFirstRewardGained;

    public boolean isWatchSent = false;

    public boolean isRewinded = false;

    public int counter;

    public static int staticCounter;

    /**
     * counter keeps its default 0 here, while the other two constructors set it to -1.
     */
    public ContentData(){
        contentType = ContentType.Video;
    }

    /**
     * Builds an ad entry: contentType becomes Ads and the video fields keep their defaults.
     */
    public ContentData(NativeAdWrapper nativeAdWrapper) {
        this.nativeAdWrapper = nativeAdWrapper;
        this.contentType = ContentType.Ads;
        this.isFullyWatched = false;
        counter = -1;
    }

    public ContentData(int id, String name, VideoCategory category, long videoLikes) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.videoLikes = videoLikes;
        this.contentType = ContentType.Video;
        this.isFullyWatched = false;
        this.counter = -1;
    }

    public int getId() {
        return id;
    }

    public int getCounter() {
        return counter;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getVideoName() {
        return categoryToString(this.category) + "_" + this.name;
    }

    public long getVideoLikes() {
        return videoLikes;
    }

    public void Dislike(){
        this.videoLikes--;
    }

    public void Like(){
        this.videoLikes++;
    }

    public VideoCategory getCategory() {
        return category;
    }

    /**
     * Uses the raw name, not getVideoName: a name of clip7 gives CDN_URL/video/clip7.mp4, and
     * getThumbnailUrl gives CDN_URL/video/clip7_thumb.jpg.
     */
    public String getUrl(){
        return BuildConfig.CDN_URL + "/video/" + name + ".mp4";
    }

    public float getDuration() {
        return duration;
    }

    public String getThumbnailUrl() {
        return BuildConfig.CDN_URL + "/video/" + name + "_thumb.jpg";
    }

    /**
     * Each enum constant is a public static field of VideoCategory, so getField finds it and its
     * SerializedName value is returned. For example, DailyLife gives daily_life, so a name of
     * clip7 becomes daily_life_clip7 in getVideoName. category must be non-null.
     */
    public static String categoryToString(VideoCategory category){
        try {
            Field f = VideoCategory.class.getField(category.name());
            return f.getAnnotation(SerializedName.class).value();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return "";
        }
    }

}

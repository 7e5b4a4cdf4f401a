/*
 * Shows one custom ad in the feed, using the ad inherited through
 * contentData.nativeAdWrapper.customAd. createNative fills the title and rating. It shows either
 * the image, loaded with Glide, or the video, which plays through the ExoPlayer that must already
 * be in simpleExoPlayer. After that, play and pause only switch playWhenReady on the prepared
 * player. For an image ad, or before createNative has run, they do nothing.
 */
package com.ralbelix.vid.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.Glide;
import com.ralbelix.vid.R;
import com.ralbelix.vid.controllers.ads.customAds.CustomAdsData;
import com.ralbelix.vid.controllers.network.packets.Track;

import java.util.HashMap;

/**
 * A custom native ad in the feed: title, rating and an image or video creative. A tap opens the
 * ad's store page.
 */
public class AdsViewHolder extends MainPlayerAdapter.BaseViewHolder {
    // Lent by MainPlayerAdapter for custom ads and given back when the holder is recycled.
    public ExoPlayer simpleExoPlayer;
    private final PlayerView playerView;
    private final ImageView imageView;
    private final TextView titleText;
    private final RatingBar ratingBar;
    /**
     * False until createNative sees a video creative; it gates play and pause so an image ad never
     * touches the player.
     */
    private boolean isVideo;

    public AdsViewHolder(View view) {
        super(view);
        playerView = view.findViewById(R.id.ad_player);
        imageView = view.findViewById(R.id.ad_image);
        titleText = view.findViewById(R.id.ad_title);
        ratingBar = view.findViewById(R.id.ad_rating);
    }

    public void createNative() {
        CustomAdsData ad = contentData.nativeAdWrapper.customAd;
        titleText.setText(ad.title);
        ratingBar.setRating(ad.rating);
        isVideo = ad.type == CustomAdsData.CreativeType.video;
        if (isVideo) {
            // Prepared but not playing: play() starts it once the ad is current.
            imageView.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            // Attaches the lent player to this holder's view before loading the creative, so
            // frames render here once play() is called.
            playerView.setPlayer(simpleExoPlayer);
            simpleExoPlayer.setMediaItem(MediaItem.fromUri(ad.getCreativeUrl()));
            simpleExoPlayer.setPlayWhenReady(false);
            simpleExoPlayer.prepare();
        } else {
            playerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // The load is tied to the inherited contextHolder rather than to the view's context.
            Glide.with(contextHolder).load(ad.getCreativeUrl()).into(imageView);
        }
        // Set again on each bind, so a recycled holder opens the store page of the ad it now
        // shows, not an earlier one.
        itemView.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.storeUrl));
            view.getContext().startActivity(intent);
            HashMap<String, Object> params = new HashMap<>();
            params.put("ad_id", ad.id);
            // The click is tracked with the ad's id after the store page has been launched.
            new Track(Track.Action.ad_click).setParams(params).send();
        });
    }

    public void play() {
        // A null check as well as isVideo, since the player is lent and may not be set.
        if (isVideo && simpleExoPlayer != null)
            simpleExoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        if (isVideo && simpleExoPlayer != null)
            simpleExoPlayer.setPlayWhenReady(false);
    }
}

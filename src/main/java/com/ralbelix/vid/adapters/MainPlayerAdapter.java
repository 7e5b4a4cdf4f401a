/*
 * Drives a feed that mixes video items and native ad items in a RecyclerView. The constructor
 * creates a fixed pool of eight ExoPlayers: binding lends one from the head of the free list, and
 * recycling stops it, detaches it and appends it back. Attaching a video holder sets up its coin
 * overlay and starts its runnable. Detaching pauses it, sends one short_watch or skip Track event,
 * and rewinds it. setVideoData must run before the RecyclerView asks for items, since
 * contentDataList starts null. releasePlayers frees the whole pool, after which no item that needs
 * a player can be bound.
 */
package com.ralbelix.vid.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbelix.vid.App;
import com.ralbelix.vid.R;
import com.ralbelix.vid.controllers.Logs;
import com.ralbelix.vid.controllers.ads.NativeAdWrapper;
import com.ralbelix.vid.controllers.network.packets.Track;
import com.ralbelix.vid.data.ContentData;
import com.ralbelix.vid.data.ContentType;
import com.ralbelix.vid.data.VipVideoSettings;
import com.ralbelix.vid.fragments.MainFragment;
import com.ralbelix.vid.player.CustomVideoCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainPlayerAdapter extends RecyclerView.Adapter<MainPlayerAdapter.BaseViewHolder> {
    private static final String TAG = "MainPlayerAdapter";
    private final Context contextHolder;
    /**
     * The mode chooses whether the bookmark button shows, whether coins show, and which source
     * value analytics events carry.
     */
    private MainFragment.Mode _mode = MainFragment.Mode.main;
    private List<ContentData> contentDataList;
    private HolderListener listener;
    /**
     * Screen width in pixels, used to place the first coins marker.
     */
    private int width = 0;
    private final ArrayList<ExoPlayer> simpleExoPlayers = new ArrayList<>();   //  Free players, ready for use
    private final ArrayList<ExoPlayer> allSimpleExoPlayers = new ArrayList<>();  //  All players, for cleanup and release

    public MainPlayerAdapter(Context contextHolder) {
        super();
        this.contextHolder = contextHolder;
        CreateSimpleExoPlayers();       //  Create 8 exo players at the beginning for all adapter
        Point size = new Point();
        // The context is cast to Activity, so the adapter must be built with an Activity.
        Display display = ((Activity) contextHolder).getWindowManager().getDefaultDisplay();
        display.getSize(size);
        this.width = size.x;
    }

    /**
     * Neither this method nor updateContentData notifies the adapter, so the caller has to trigger
     * the refresh. updateContentData keeps the current mode.
     */
    public void setVideoData(MainFragment.Mode _mode, List<ContentData> data) {
        this.contentDataList = data;
        this._mode = _mode;
    }

    public void updateContentData(List<ContentData> data) {
        this.contentDataList = data;
    }

    public void setListener(HolderListener holderListener) {
        this.listener = holderListener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than Video gets the ads layout and AdsViewHolder.
        if (ContentType.fromInteger(viewType) == ContentType.Video) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_main_player, parent, false);
            return new VideoViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_ads, parent, false);
            return new AdsViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The content type is encoded here with ContentType.toInteger and decoded in
        // onCreateViewHolder with fromInteger, so both mappings must agree.
        return ContentType.toInteger(contentDataList.get(position).contentType);
    }

    private void CreateSimpleExoPlayers() {
        for (int i = 0; i < 8; i++) {
            ExoPlayer temp = createSimpleExoPlayer();
            this.simpleExoPlayers.add(temp);
            this.allSimpleExoPlayers.add(temp);
        }
    }

    /**
     * contentData is used only for logging. If all eight players are lent out, get(0) throws
     * IndexOutOfBoundsException, so no more than eight bound holders may hold players at once.
     */
    private ExoPlayer getPlayer(ContentData contentData) {
        Logs.Log("get player for " + contentData.contentType + " " + contentData.getId() + "; players count" + simpleExoPlayers.size());
        ExoPlayer temp = this.simpleExoPlayers.get(0);
        this.simpleExoPlayers.remove(0);
        return temp;
    }

    /**
     * Releases every player, lent or free, and empties both lists, so the pool cannot be reused
     * afterwards.
     */
    public void releasePlayers() {
        for (ExoPlayer mSimpleExoPlayer : allSimpleExoPlayers) {
            mSimpleExoPlayer.release();
        }
        allSimpleExoPlayers.clear();
        simpleExoPlayers.clear();
    }

    /**
     * Stops and clears every player, including ones still held by holders, but does not return any
     * of them to the free list.
     */
    public void stopAndCleanAll() {
        for (ExoPlayer player : allSimpleExoPlayers) {
            stopAndCleanPlayer(player);
        }
    }

    private void returnPlayer(ExoPlayer player, ContentData contentData) {
        Logs.Log("return player for " + contentData.contentType + " " + contentData.getId() + "; players count" + simpleExoPlayers.size());
        // Returned players go to the end while getPlayer takes from the front, so free players are
        // reused in first-in, first-out order.
        this.simpleExoPlayers.add(player);
    }

    private ExoPlayer createSimpleExoPlayer() {
        return new ExoPlayer.Builder(contextHolder).build();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        ContentData contentData = contentDataList.get(position);
        // These base fields are set before the type-specific setup because the attach, detach and
        // recycle callbacks branch on contentType and read contentData.
        holder.contentType = contentData.contentType;
        holder.contextHolder = contextHolder;
        holder.contentData = contentData;
        if (contentData.contentType == ContentType.Video) {

            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder._mode = _mode;
            // Reset because a recycled holder may still carry the flag from its previous item.
            videoViewHolder.isVideoLoaded = false;
            videoViewHolder.setPosition(position);

            videoViewHolder.updateUI();
            // Float division of height by width, for example 1920 / 1080 = 1.78 > 1.6, gives
            // fixed-height mode for tall video, while 1080 / 1920 = 0.56 fits the whole frame.
            float r = (float) contentData.getHeight() / contentData.getWidth();
            if (r > 16.0 / 10) {
                videoViewHolder.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
            } else {
                videoViewHolder.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            }
            // The player's listener is added here and removed in onViewRecycled before the player
            // goes back, so a reused player never calls into its old holder.
            videoViewHolder.simpleExoPlayer = getPlayer(contentData);
            videoViewHolder.simpleExoPlayer.addListener(videoViewHolder.playerListener);
            videoViewHolder.holderListener = listener;
            initializePlayer(videoViewHolder.playerView, videoViewHolder.contentData.getUrl(), videoViewHolder.simpleExoPlayer);
            // The player is prepared but not started, so the video buffers and waits until
            // something else sets play-when-ready.
            videoViewHolder.simpleExoPlayer.setPlayWhenReady(false);
            if (_mode == MainFragment.Mode.bookmark) {
                videoViewHolder.ibBookmarks.setVisibility(View.GONE);
            } else {
                videoViewHolder.ibBookmarks.setVisibility(View.VISIBLE);
            }
            // The holder is stored as the item view's tag, so code that only has the view can
            // reach its holder.
            videoViewHolder.itemView.setTag(videoViewHolder);
        } else {
            AdsViewHolder adsViewHolder = (AdsViewHolder) holder;
            // This relies on contentData having been set on the holder just above. Only
            // custom-type ads borrow a pooled player.
            if (adsViewHolder.contentData.nativeAdWrapper.getNativeAdType() == NativeAdWrapper.AdMediatorType.custom) {
                adsViewHolder.simpleExoPlayer = getPlayer(contentData);
            }
            adsViewHolder.createNative();
        }
    }

    /**
     * Coins are hidden in categories or bookmark mode and for users who are not VIP. Otherwise,
     * the number of coin icons comes from the duration: with duration 60, firstCoinsTime 10 and
     * secondCoinsMultiplier 5, (60 - 10) / 5 = 10 icons show, and a video shorter than
     * firstCoinsShowCondition, say 20, gets 20 / 5 = 4.
     */
    private void setupCoinsOnVideo(VideoViewHolder videoHolder) {
        if (_mode == MainFragment.Mode.categories ||
                _mode == MainFragment.Mode.bookmark ||
                !App.getState().getUserState().isVip) {
            videoHolder.firstCoinsText.setVisibility(View.INVISIBLE);
            videoHolder.secondCoinsText.setVisibility(View.INVISIBLE);
            videoHolder.firstCoinsPivot.setVisibility(View.INVISIBLE);
            videoHolder.secondCoinsPivot.setVisibility(View.INVISIBLE);
        } else {
            // The texts become fully transparent while staying visible, so they keep their layout
            // space.
            videoHolder.firstCoinsText.setAlpha(0);
            videoHolder.secondCoinsText.setAlpha(0);

            VipVideoSettings vipSettings = App.getContent().getVipVideoSettings();

            videoHolder.secondCoinsValue = 0;
            if (videoHolder.contentData.getDuration() < vipSettings.firstCoinsShowCondition) {
                videoHolder.secondCoinsValue =
                        (int) (videoHolder.contentData.getDuration() / vipSettings.secondCoinsMultiplier);

            } else {
                videoHolder.secondCoinsValue = (int)
                        ((videoHolder.contentData.getDuration() - vipSettings.firstCoinsTime) / vipSettings.secondCoinsMultiplier);

            }
            // The loop indexes coinsViews 0 through 14, so the list must hold at least 15 views. A
            // value of 15 or more shows all 15.
            for (int i = 0; i < 15; i++) {
                if (i < videoHolder.secondCoinsValue) {
                    videoHolder.coinsViews.get(i).setVisibility(View.VISIBLE);
                } else {
                    videoHolder.coinsViews.get(i).setVisibility(View.GONE);
                }
            }

            // A fully watched video shows neither marker, whatever its coin count.
            if (videoHolder.contentData.isFullyWatched) {
                videoHolder.firstCoinsPivot.setVisibility(View.INVISIBLE);
                videoHolder.secondCoinsPivot.setVisibility(View.INVISIBLE);
            } else {
                videoHolder.secondCoinsPivot.setVisibility(View.VISIBLE);
                // The first marker shows only for videos at least firstCoinsShowCondition long
                // whose first reward is not yet gained.
                if (videoHolder.contentData.getDuration() < vipSettings.firstCoinsShowCondition || videoHolder.contentData.isFirstRewardGained) {
                    videoHolder.firstCoinsPivot.setVisibility(View.INVISIBLE);
                } else {
                    videoHolder.firstCoinsPivot.setVisibility(View.VISIBLE);
                    // The duration here is at least firstCoinsShowCondition. The marker sits at
                    // the fraction 5 / duration of the screen width: with a 1080 px screen and
                    // duration 60, the margin is 1080 * 0.083 = 90 px.
                    float ratio = 5.0f / videoHolder.contentData.getDuration();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoHolder.firstCoinsPivot.getLayoutParams();
                    params.leftMargin = (int) (width * ratio);
                    videoHolder.firstCoinsPivot.setLayoutParams(params);
                    // The pivot and the text share the same LayoutParams object, so they get the
                    // same margin and rules.
                    videoHolder.firstCoinsText.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Pauses, stops, rewinds and clears the playlist, so the next setMediaSource starts from an
     * empty player at position 0.
     */
    private void stopAndCleanPlayer(ExoPlayer player) {
        player.setPlayWhenReady(false);
        player.stop();
        player.seekTo(0);
        player.clearMediaItems(); // clears the playlist
    }


    @Override
    public void onViewRecycled(BaseViewHolder baseViewHolder) {

        if (baseViewHolder.contentType == ContentType.Video) {
            VideoViewHolder holder = ((VideoViewHolder) baseViewHolder);
            ExoPlayer player = holder.simpleExoPlayer;
            // The listener is cleared so a recycled holder can no longer send callbacks for its
            // old item.
            holder.holderListener = null;
            if (player != null) {
                stopAndCleanPlayer(holder.simpleExoPlayer);
                // The player is detached from the view before it returns to the pool, so the next
                // holder's view can take it.
                holder.playerView.setPlayer(null);
                holder.simpleExoPlayer = null;
                player.removeListener(holder.playerListener);
                returnPlayer(player, baseViewHolder.contentData);
            }
        } else //noinspection IfCanBeSwitch
            if (baseViewHolder.contentType == ContentType.Ads) {
            AdsViewHolder adsViewHolder = ((AdsViewHolder) baseViewHolder);
            ExoPlayer player = adsViewHolder.simpleExoPlayer;
            if (player != null) {
                stopAndCleanPlayer(adsViewHolder.simpleExoPlayer);
                adsViewHolder.simpleExoPlayer = null;
                returnPlayer(player, baseViewHolder.contentData);
            }
        }
        super.onViewRecycled(baseViewHolder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        // Only video holders react to attachment: the time view is hidden, the coins are laid out
        // and the holder's runnable is started.
        if (holder.contentType == ContentType.Video) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoHolder.exoTimeView.setVisibility(View.INVISIBLE);
            setupCoinsOnVideo(videoHolder);
            videoHolder.startRunnable();
            videoHolder.isActive = true;
        }
        super.onViewAttachedToWindow(holder);
    }


    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        if (holder.contentType == ContentType.Video) {

            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            ExoPlayer player = videoHolder.simpleExoPlayer;
            // Assumes a video holder still holds its player, which is true from bind until recycle
            // because detach comes before recycling.
            player.setPlayWhenReady(false);
            // At most one event is sent per item: only if it was shown, has not been rewound and
            // has not already had a watch sent.
            if (!videoHolder.contentData.isWatchSent && videoHolder.isShowed && !videoHolder.contentData.isRewinded) {
                // More than 3000 ms played counts as a short watch, and less counts as a skip.
                // time is in whole seconds, so 4500 ms is sent as 4.
                if (player.getCurrentPosition() > 3000) {
                    HashMap<String, Object> mp = new HashMap<>();
                    mp.put("video_type", ContentData.categoryToString(holder.contentData.getCategory()));
                    mp.put("video_length", holder.contentData.getDuration());
                    mp.put("video_id", videoHolder.contentData.getId());
                    mp.put("time", player.getCurrentPosition() / 1000);
                    // A mode outside these three leaves the source key out of the event.
                    if (_mode == MainFragment.Mode.bookmark) {
                        mp.put("source", "bookmark");
                    } else if (_mode == MainFragment.Mode.main) {
                        mp.put("source", "main");
                    } else if (_mode == MainFragment.Mode.categories) {
                        mp.put("source", "categories");
                    }
                    Track t = new Track(Track.Action.short_watch);
                    t.setParams(mp);
                    t.send();

                } else {
                    HashMap<String, Object> mp = new HashMap<>();
                    mp.put("video_type", ContentData.categoryToString(holder.contentData.getCategory()));
                    mp.put("video_length", holder.contentData.getDuration());
                    mp.put("video_id", videoHolder.contentData.getId());
                    mp.put("time", player.getCurrentPosition() / 1000);
                    if (_mode == MainFragment.Mode.bookmark) {
                        mp.put("source", "bookmark");
                    } else if (_mode == MainFragment.Mode.main) {
                        mp.put("source", "main");
                    } else if (_mode == MainFragment.Mode.categories) {
                        mp.put("source", "categories");
                    }
                    Track t = new Track(Track.Action.skip);
                    t.setParams(mp);
                    t.send();
                }
            }

            // Rewinds so the video starts from the beginning if the same holder is attached again.
            videoHolder.simpleExoPlayer.seekTo(0);
            videoHolder.isActive = false;
            videoHolder.stopRunnable();
        } else {
            AdsViewHolder adsViewHolder = (AdsViewHolder) holder;
            adsViewHolder.pause();
        }
        // Cleared for both holder types, so the next attachment must mark the holder as shown
        // again before an event can be sent.
        holder.isShowed = false;
        super.onViewDetachedFromWindow(holder);
    }

    // Player
    private void initializePlayer(PlayerView playerView, String url, ExoPlayer mSimpleExoPlayer) {
        // The player is attached to the view before it is given a source and prepared.
        playerView.setPlayer(mSimpleExoPlayer);
        mSimpleExoPlayer.setMediaSource(buildMediaSource(url));
        mSimpleExoPlayer.prepare();
    }

    private MediaSource buildMediaSource(String url) {
        // A new CustomVideoCache is built for each media source and used as its data source
        // factory.
        CustomVideoCache mediaSourceFactory = new CustomVideoCache(contextHolder);
        return new ProgressiveMediaSource.Factory(mediaSourceFactory)
                .createMediaSource(buildMediaItem(url));
    }

    private MediaItem buildMediaItem(String url) {
        return MediaItem.fromUri(Uri.parse(url));
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if no list was set with setVideoData.
        return contentDataList.size();
    }

    /**
     * The adapter gives this listener only to video holders, at bind time, and clears it when they
     * are recycled.
     */
    public interface HolderListener {
        void onDoubleClick(ContentData data, int holderPosition);

        void onMoreClick(ContentData data);

        void onSingleClick();

        void onVideoLoaded();

        void onLikeClick(ContentData data, int likePosition);

        void onShare(ContentData data);

        void onBookmarksClick();
    }

    /**
     * The adapter overwrites these public fields on every bind, and the lifecycle callbacks read
     * them to decide how to treat the holder.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public boolean isShowed = false;
        public ContentType contentType;
        public int position;
        public Context contextHolder;
        public ContentData contentData;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void setPosition(int position) {
            this.position = position;
        }

    }

    @Override
    public boolean onFailedToRecycleView(@NonNull BaseViewHolder holder) {
        // Recycle the view even if it still has transient state.
        return true;
    }
}

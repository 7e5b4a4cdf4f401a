/*
 * Binds one video item to its views, sends user actions to holderListener, and turns player events
 * into tracking and coin rewards. playerListener sends a rewind track on the first seek of a
 * play-through and a watch track when playback ends, and loops the video from the start. For VIP
 * users in main mode, two rewards are credited: the first by a half-second poll started with
 * startRunnable, and the second on an unseeked full watch. The poll and the player callbacks share
 * the flags on contentData: isRewinded, isWatchSent, isFullyWatched and isFirstRewardGained.
 * simpleExoPlayer, holderListener and contentData must be set before play, pause, clicks or player
 * events reach the holder.
 */
package com.ralbelix.vid.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.TimeBar;

import com.ralbelix.vid.App;
import com.ralbelix.vid.BounceAnimationInterpolator;
import com.ralbelix.vid.CustomTools;
import com.ralbelix.vid.ImprovedClickListener;
import com.ralbelix.vid.R;
import com.ralbelix.vid.application.GlobalApplication;
import com.ralbelix.vid.controllers.Logs;
import com.ralbelix.vid.controllers.network.packets.Track;
import com.ralbelix.vid.data.ContentData;
import com.ralbelix.vid.data.VipVideoSettings;
import com.ralbelix.vid.fragments.MainFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Taps on the player view arrive through onClick and go to clickListener, which tells single taps
 * from double taps.
 */
public class VideoViewHolder extends MainPlayerAdapter.BaseViewHolder implements View.OnClickListener
{
    /**
     * Gets every tap, like, save, bookmark and share event, and the first-ready event. The click
     * paths call it without a null check, so it must be set before the views can be tapped.
     */
    public MainPlayerAdapter.HolderListener holderListener;

    /**
     * Sets the "source" tracking value (bookmark, main or categories). Coins are shown and
     * credited only in main mode.
     */
    public MainFragment.Mode _mode;
    /**
     * Not created here. play, pause, the loop on end and the reward poll all use it.
     */
    public ExoPlayer simpleExoPlayer;
    public PlayerView playerView;
    public ImageButton ibBookmarks;
    private ImageView ivPlay;
    public ImageButton ibSave;
    LinearLayout llLikes;
    public ImageButton ibLike;
    private TextView tvLikes;
    public ImageButton ibShare;

    /**
     * Set true on the first READY state and never cleared here. This lets an IDLE state log videos
     * that never loaded.
     */
    public boolean isVideoLoaded;

    private TextView idDebug;
    private TextView counterDebug;

    public View exoTimeView;
    DefaultTimeBar timeBar;
    public LinearLayout firstCoinsPivot;
    public LinearLayout secondCoinsPivot;
    public TextView firstCoinsText;
    public TextView secondCoinsText;

    /**
     * Fifteen coin view ids, looked up in this order into coinsViews by the constructor.
     */
    private int[] coinsIds = { R.id.coin_1,
                                R.id.coin_2,
                                R.id.coin_3,
                                R.id.coin_4,
                                R.id.coin_5,
                                R.id.coin_6,
                                R.id.coin_7,
                                R.id.coin_8,
                                R.id.coin_9,
                                R.id.coin_10,
                                R.id.coin_11,
                                R.id.coin_12,
                                R.id.coin_13,
                                R.id.coin_14,
                                R.id.coin_15};

    public ArrayList<View> coinsViews = new ArrayList<>();
    /**
     * Coins credited for a full watch with no seeking. It stays 0 unless the owner sets it.
     */
    public int secondCoinsValue = 0;

    /**
     * Only has an effect once the owner adds it to simpleExoPlayer.
     */
    public Player.Listener playerListener = new Player.Listener()
    {
        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason)
        {
            // Only user or programmatic seeks count. Other jumps, such as automatic transitions,
            // are ignored.
            if(reason == Player.DISCONTINUITY_REASON_SEEK)
            {
                // reset rewind if user rewinded video to beginning
                if(newPosition.positionMs == 0)
                    contentData.isRewinded = false;
                else
                {
                    // do not repeat rewind if video re-playing
                    if(contentData.isRewinded == false)
                    {
                        // track rewind
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("video_type", ContentData.categoryToString(contentData.getCategory()));
                        params.put("video_length", contentData.getDuration());
                        params.put("video_id", contentData.getId());
                        // A signed jump in milliseconds. A seek back from 12000 to 4000 sends
                        // -8000.
                        params.put("time", newPosition.positionMs - oldPosition.positionMs);
                        // In any other mode no "source" key is sent.
                        if(_mode == MainFragment.Mode.bookmark)
                            params.put("source", "bookmark");
                        else if(_mode == MainFragment.Mode.main)
                            params.put("source", "main");
                        else if(_mode == MainFragment.Mode.categories)
                            params.put("source", "categories");

                        Track track = new Track(Track.Action.rewind);
                        track.setParams(params);
                        track.send();
                    }

                    // once the user seeks, the coins are hidden
                    if(_mode == MainFragment.Mode.main && App.getState().getUserState().isVip)
                        disableCoins();

                    // Set after tracking, so only the first seek of a play-through is sent. It
                    // also blocks both coin rewards until a seek to 0 clears it.
                    contentData.isRewinded = true;
                }

            }
        }

        @Override
        public void onPlaybackStateChanged(int state)
        {
            Logs.Log("onPlaybackStateChanged for video " + contentData.getId() + ": " + state);

            switch (state)
            {
                case ExoPlayer.STATE_IDLE:
                    if(!isVideoLoaded)
                        Logs.Log("video never loaded " + contentData.getId() + " " + contentData.getUrl());
                    break;
                // holderListener is null-checked here, unlike in the click listeners.
                case ExoPlayer.STATE_READY:
                    isVideoLoaded = true;
                    if(holderListener != null)
                        holderListener.onVideoLoaded();
                    break;
                case ExoPlayer.STATE_ENDED:
                    // Seeking to 0 replays the video. That seek is a discontinuity at position 0,
                    // which clears isRewinded in onPositionDiscontinuity.
                    simpleExoPlayer.seekTo(0);

                    // A watch is counted only when the play-through had no seek.
                    if(contentData.isRewinded == false)
                    {
                        // track watch
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("video_type", ContentData.categoryToString(contentData.getCategory()));
                        params.put("video_length", contentData.getDuration());
                        params.put("video_id", contentData.getId());
                        // false on the first sent watch and true on every later one, because
                        // isWatchSent is set below and never cleared here.
                        params.put("repeat", contentData.isWatchSent);


                        Track track = new Track(Track.Action.watch);

                        if(_mode == MainFragment.Mode.bookmark)
                            params.put("source", "bookmark");
                        else if(_mode == MainFragment.Mode.main)
                            params.put("source", "main");
                        else if(_mode == MainFragment.Mode.categories)
                            params.put("source", "categories");
                        track.setParams(params);
                        track.send();
                        contentData.isWatchSent = true;
                    }

                    // reward a full watch without seeking
                    if(_mode == MainFragment.Mode.main && App.getState().getUserState().isVip)
                        if(contentData.isFullyWatched == false && contentData.isRewinded == false)
                        {
                            contentData.isFullyWatched = true;
                            addCoins(secondCoinsPivot, secondCoinsText, secondCoinsValue);
                        }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v)
    {
        // Hands all player-view taps to clickListener.
        clickListener.onClick(v);
    }

    /**
     * ImprovedClickListener decides whether a tap was single or double. A double tap passes the
     * item and adapter position to the listener, then updateUI re-reads the like count and the
     * liked state.
     */
    private View.OnClickListener clickListener = new ImprovedClickListener()
    {
        @Override
        public void onSingleClick()
        {
            holderListener.onSingleClick();
        }
        @Override
        public void onDoubleClick()
        {
            holderListener.onDoubleClick(contentData, position);
            updateUI();
        }
    };

    /**
     * Passes the item to onMoreClick.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            holderListener.onMoreClick(contentData);
        }
    };

    /**
     * Attached to the llLikes row rather than to ibLike. After the listener runs, the count and
     * icon are redrawn from current state.
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            holderListener.onLikeClick(contentData, position);

            updateUI();
        }
    };

    /**
     * The time text shows only while the bar is dragged. It is hidden on stop, whether or not the
     * drag was canceled.
     */
    private TimeBar.OnScrubListener onScrubListener = new TimeBar.OnScrubListener()
    {
        @Override
        public void onScrubStart(TimeBar timeBar, long position)
        {
            exoTimeView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onScrubMove(TimeBar timeBar, long position)
        {

        }

        @Override
        public void onScrubStop(TimeBar timeBar, long position, boolean canceled)
        {
            exoTimeView.setVisibility(View.INVISIBLE);
        }
    };

    private View.OnClickListener bookmarksClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            holderListener.onBookmarksClick();
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            holderListener.onShare(contentData);
        }
    };

    /**
     * Hides both coin pivots without crediting anything. The caller then sets isRewinded, which
     * blocks both rewards.
     */
    private void disableCoins()
    {
        firstCoinsPivot.setVisibility(View.INVISIBLE);
        secondCoinsPivot.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides only the given pivot, credits count coins in app state tagged with the item id and
     * "video", and animates the text. With count 5 the text reads "+5".
     */
    private void addCoins(LinearLayout pivot, TextView textView, int count)
    {
        // hide the coins pivot
        pivot.setVisibility(View.INVISIBLE);

        // credit the coins
        App.getState().addCoins(count, contentData.getId(), "video");

        // animate counter for user
        textView.setText("+" + count);
        animateText(textView);
    }

    /**
     * Each call resets Y to 80 and alpha to 1, so a second reward shows again after an earlier
     * fade. The text slides to Y 0 over 1000 ms and then fades out over 500 ms.
     */
    private void animateText(final TextView textView)
    {
        textView.setY(80);
        textView.setAlpha(1.0f);

        textView.animate().y(0).setDuration(1000).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);

                textView.animate().alpha(0.0f).setDuration(500);
            }
        });
    }

    /**
     * Loads R.anim.bounce with contextHolder and replaces its interpolator with
     * BounceAnimationInterpolator(0.2, 20).
     */
    private void bounceView(View view)
    {
        // load the animation
        Animation animBounce = AnimationUtils.loadAnimation(contextHolder, R.anim.bounce);

        // use this to make it bounce a little more...
        animBounce.setInterpolator(new BounceAnimationInterpolator(0.2, 20));
        view.startAnimation(animBounce);
    }

    /**
     * Looks up the views and attaches the scrub and click listeners. The player and contentData
     * are attached later by the owner.
     */
    public VideoViewHolder(View view)
    {
        super(view);

        playerView = view.findViewById(R.id.pview);
        ibBookmarks = view.findViewById(R.id.fav);
        ivPlay = view.findViewById(R.id.apd);
        ibSave = view.findViewById(R.id.dload);
        llLikes = view.findViewById(R.id.kuq);
        ibLike = view.findViewById(R.id.sgu);
        tvLikes = view.findViewById(R.id.pnv);
        ibShare = view.findViewById(R.id.share);

        idDebug = view.findViewById(R.id.id_debug);
        counterDebug = view.findViewById(R.id.counter_debug);

        // The debug id and counter views start out GONE.
        idDebug.setVisibility(View.GONE);
        counterDebug.setVisibility(View.GONE);

        exoTimeView = view.findViewById(R.id.exo_time_text);
        timeBar = view.findViewById(R.id.exo_progress);
        timeBar.addListener(onScrubListener);

        firstCoinsPivot = view.findViewById(R.id.first_coins_pivot);
        secondCoinsPivot = view.findViewById(R.id.second_coins_pivot);
        firstCoinsText = view.findViewById(R.id.first_coins_text);
        secondCoinsText = view.findViewById(R.id.second_coins_text);

        // coinsViews holds entries in the same order as coinsIds.
        for(int id : coinsIds)
            coinsViews.add(view.findViewById(id));

        llLikes.setOnClickListener(likeClickListener);
        ibSave.setOnClickListener(saveClickListener);
        ibBookmarks.setOnClickListener(bookmarksClickListener);
        ibShare.setOnClickListener(shareClickListener);

        // Player-view taps go through this holder's onClick.
        playerView.setOnClickListener(this);
    }

    /**
     * With playWhenReady true, playback starts as soon as the player is ready. The play icon is
     * hidden while playing and shown again by pause.
     */
    public void play()
    {
        simpleExoPlayer.setPlayWhenReady(true);
        ivPlay.setVisibility(View.INVISIBLE);
    }

    public void pause()
    {
        simpleExoPlayer.setPlayWhenReady(false);
        ivPlay.setVisibility(View.VISIBLE);
    }

    /**
     * Reads likes and liked state fresh from contentData and the state controller on each call.
     * When the item is liked, the icon bounces on every call.
     */
    public void updateUI()
    {
        tvLikes.setText(CustomTools.getReducedNumber(contentData.getVideoLikes()));

        if(GlobalApplication.Instance.getStateController().IsLiked(contentData.getId()))
        {
            ibLike.setImageDrawable(ContextCompat.getDrawable(contextHolder, R.drawable.ic_like_primary_24));
            bounceView(ibLike);
        }
        else
            ibLike.setImageDrawable(ContextCompat.getDrawable(contextHolder, R.drawable.ic_like_white_24));

        // Both debug fields are formatted as integers with %d.
        idDebug.setText(String.format("%d", contentData.getId()));
        counterDebug.setText(String.format("%d", contentData.getCounter()));


        idDebug.setVisibility(View.INVISIBLE);
    }

    /**
     * Created in startRunnable. The no-argument Handler posts to the looper of the thread that
     * calls startRunnable.
     */
    Handler handler = null;

    /**
     * Each call replaces handler and runnable. stopRunnable removes only the runnable held in
     * these fields, so stop should be called before starting again.
     */
    public void startRunnable()
    {
        handler = new Handler();
        runnable = () ->
        {
            // The poll acts only while the owner has set isActive, the player exists, the mode is
            // main and the user is VIP. It also needs no full-watch reward, no seek and no first
            // reward yet.
            boolean show = App.getState().getUserState().isVip &&
                    simpleExoPlayer != null &&
                    isActive &&
                    _mode == MainFragment.Mode.main &&
                    contentData.isFullyWatched == false &&
                    contentData.isRewinded == false &&
                    contentData.isFirstRewardGained == false;

            // show first coins if conditions met
            if(show)
            {
                VipVideoSettings settings = App.getContent().getVipVideoSettings();

                // Both thresholds must be passed. firstCoinsTime is in seconds, so a value of 10
                // fires once the position passes 10000 ms.
                if (contentData.getDuration() > settings.firstCoinsShowCondition &&
                        simpleExoPlayer.getCurrentPosition() > (settings.firstCoinsTime * 1000)) {
                    // Set before crediting, so later polls skip this item even if the position
                    // stays past the threshold.
                    contentData.isFirstRewardGained = true;
                    addCoins(firstCoinsPivot, firstCoinsText, settings.firstCoinsCount);
                }
            }


            // poll again every half second
            handler.postDelayed(runnable, 500);
        };
        // The first check runs at once rather than after half a second.
        handler.postDelayed(runnable, 0);
    }

    /**
     * Only valid after startRunnable, since handler starts as null.
     */
    public void stopRunnable()
    {
        handler.removeCallbacks(runnable);
    }

    Runnable runnable = null;

    /**
     * Read only by the poll. The owner sets it.
     */
    boolean isActive = false;
}

/*
 * A RecyclerView that pages one item at a time with PagerSnapHelper and plays whichever item
 * settles on screen. When scrolling goes idle, it takes the last fully visible item as the current
 * holder, tells the listener if the position changed, reports loading for a video not yet loaded,
 * and then plays it. Play and pause go through setPlayState, which only pauses ad holders; for
 * video holders it plays or pauses and reports the new state. setHolderListener must be called
 * before setAdapter, because setAdapter hands the stored listener to the adapter.
 */
package com.ralbelix.vid.player;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbelix.vid.adapters.AdsViewHolder;
import com.ralbelix.vid.adapters.MainPlayerAdapter;
import com.ralbelix.vid.adapters.VideoViewHolder;
import com.ralbelix.vid.controllers.Logs;
import com.ralbelix.vid.data.ContentData;
import com.ralbelix.vid.data.ContentType;
import com.ralbelix.vid.fragments.MainFragment;

import java.util.ArrayList;
import java.util.List;

public class ExoRecycler extends RecyclerView {

  private static final String TAG = "ExoPlayerRecyclerView";

  private MainPlayerAdapter.BaseViewHolder currentHolder;
  /**
   * Sum of vertical scroll deltas since the last idle state; reset to 0 on each idle.
   */
  private Integer scrolledDistance = 0;

  private VideoInteractionInterface listener;
  private VideoLoadingListener videoLoadingListener;

  private MainPlayerAdapter adapter;
  private List<ContentData> contentDataList = new ArrayList<>();
  private Context contextHolder;
  /**
   * Starts at -1, so the first item to become current is always reported as a change.
   */
  private int currentPosition = -1;
  private PlayState playState;
  private LinearLayoutManager linearLayoutManager;
  private MainFragment.Mode _mode;

  public interface VideoLoadingListener {
    void onLoading();
    void onLoaded();
  }

  public ExoRecycler(Context context) {
    super(context);
    initializeRecyclerView(context);
  }

  public ExoRecycler(Context context, AttributeSet attrs) {
    super(context, attrs);
    initializeRecyclerView(context);
  }

  public void setListeners(VideoInteractionInterface listener, VideoLoadingListener videoLoadingListener) {
    this.listener = listener;
    this.videoLoadingListener = videoLoadingListener;
  }

  private void initializeRecyclerView(Context context) {

    contextHolder = context.getApplicationContext();
    // The layout manager is read once here and reused by each refreshCurrentHolder call.
    linearLayoutManager = (LinearLayoutManager) getLayoutManager();
    PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
    pagerSnapHelper.attachToRecyclerView(this);

    this.addOnScrollListener(new OnScrollListener() {

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Acting only on idle starts playback once, after the snap settles, rather than on every
        // scroll frame.
        if(newState == RecyclerView.SCROLL_STATE_IDLE) {
          scrolledDistance = 0;
          refreshCurrentHolder();
          playVideo();
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        scrolledDistance = scrolledDistance + dy;
        super.onScrolled(recyclerView, dx, dy);
      }
    });
  }

  private MainPlayerAdapter.HolderListener holderListener;
  public void setHolderListener(MainPlayerAdapter.HolderListener listener){holderListener = listener;}

  @Override public void setAdapter(Adapter adapter) {
    super.setAdapter(adapter);
    this.adapter = (MainPlayerAdapter) adapter;
    this.adapter.setListener(holderListener);
  }

  public void refreshCurrentHolder() {

    // LinearLayoutManager returns -1 when no item is fully visible, which leaves the current
    // holder as it was.
    int targetPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();

    // Take the last fully visible item as the current one, if any
    if (targetPosition != -1) {

      currentHolder = (MainPlayerAdapter.BaseViewHolder) findViewHolderForAdapterPosition(targetPosition);
      currentHolder.isShowed = true;

      // The listener is notified only on a new position, not on every idle refresh of the same
      // item.
      if(targetPosition != currentPosition)
        listener.onVideoChanged(targetPosition, currentHolder);
      currentPosition = targetPosition;

      if(currentHolder.contentType == ContentType.Video) {
        VideoViewHolder holderVid = (VideoViewHolder) currentHolder;
        if (!holderVid.isVideoLoaded)
          videoLoadingListener.onLoading();
      }
    }
  }

  public void onPause() {
    pausePlayer();
  }

  public void playVideo() {
    setPlayState(PlayState.PLAYING);
  }

  public void pausePlayer() {
    setPlayState(PlayState.PAUSED);
  }

  /**
   * Does nothing while playState is still null, that is, before any video holder has been played
   * or paused.
   */
  public void togglePlay() {
    if (playState == PlayState.PLAYING) {
      setPlayState(PlayState.PAUSED);
    } else if (playState == PlayState.PAUSED) {
      setPlayState(PlayState.PLAYING);
    }
  }

  /**
   * Does nothing without a current holder. For an ad holder only pausing applies, and playState is
   * left unchanged. For a video holder the state is stored and applied, and the listener gets true
   * for PAUSED and false for PLAYING.
   */
  private void setPlayState(PlayState newState) {
    if(currentHolder == null)
      return;
    if(currentHolder.contentType == ContentType.Ads){
      if(newState == PlayState.PAUSED){
        AdsViewHolder holder = (AdsViewHolder)currentHolder;
        holder.pause();
      }
      return;
    }
    VideoViewHolder holder = (VideoViewHolder)currentHolder;
    playState = newState;
    if (playState == PlayState.PLAYING) {
      holder.play();
    } else if (playState == PlayState.PAUSED) {
      holder.pause();
    }
    if (playState == PlayState.PLAYING) {
      listener.onTogglePlayTapped(false);
    } else if (playState == PlayState.PAUSED) {
      listener.onTogglePlayTapped(true);
    }
  }

  /**
   * The stored list is used here only for the bounds check in scrollToNext; the adapter's data is
   * not changed.
   */
  public void setContentData(MainFragment.Mode mode, List<ContentData> contentDataList) {
    Logs.Log("set content data " + mode + "; size " + contentDataList.size());
    this._mode = mode;
    this.contentDataList = contentDataList;
  }

  /**
   * Example: at position 4 with 6 items it scrolls to 5; at 5 it does nothing. The smooth scroll
   * ends idle, which refreshes the holder and plays it.
   */
  public void scrollToNext() {
    int newIndex = currentPosition + 1;
    if(contentDataList.size() > newIndex)
      this.smoothScrollToPosition(newIndex);
  }

}

/*
 * Callbacks from ExoRecycler when play state changes and when the current item changes.
 */
package com.ralbelix.vid.player;

import com.ralbelix.vid.adapters.MainPlayerAdapter;

public interface VideoInteractionInterface {

  void onTogglePlayTapped(boolean isPause);

  void onVideoChanged(int position, MainPlayerAdapter.BaseViewHolder holder);

}

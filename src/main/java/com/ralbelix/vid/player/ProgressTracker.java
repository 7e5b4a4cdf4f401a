/*
 * Polls a media3 Player's position once a second and passes it, as int milliseconds, to a
 * listener. The constructor posts the first run at once on a Handler for the creating thread's
 * looper. Each run reschedules itself until purgeHandler removes the pending callback.
 */
package com.ralbelix.vid.player;

import android.os.Handler;

import androidx.media3.common.Player;

import com.ralbelix.vid.controllers.Logs;

public class ProgressTracker implements Runnable {

  private static final int DELAY_MS = 1000;
  private final Player player;
  private final Handler handler;
  private PositionListener positionListener;

  protected ProgressTracker(Player player, PositionListener positionListener) {
    this.player = player;
    this.positionListener = positionListener;
    handler = new Handler();
    handler.post(this);
  }

  @Override
  public void run() {
    int position = (int)player.getCurrentPosition();
    Logs.Log("Position::" + String.valueOf(player.getCurrentPosition()));
    positionListener.onProgress(position);
    handler.postDelayed(this, DELAY_MS);
  }

  protected void purgeHandler() {
    handler.removeCallbacks(this);
  }

  public interface PositionListener {

    void onProgress(int position);
  }
}

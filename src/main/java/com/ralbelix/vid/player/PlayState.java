/*
 * Whether the current video is playing or paused.
 */
package com.ralbelix.vid.player;

public enum PlayState {
    PLAYING, PAUSED;
}

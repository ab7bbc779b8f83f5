/*
 * The five states a player's playback can be in, stopped through paused.
 */
package com.qualcomm.qce.allplay.controllersdk;

public enum PlayerState {
    STOPPED,
    TRANSITIONING,
    BUFFERING,
    PLAYING,
    PAUSED
}

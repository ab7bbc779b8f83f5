/*
 * Whether playback follows the playlist's order or shuffles it.
 */
package com.qualcomm.qce.allplay.controllersdk;

public enum ShuffleMode {
    LINEAR,
    SHUFFLE
}

/*
 * Callback fired on each poll or playback change of a player.
 */
package com.cyrero.allplay.musicbox.content;

public interface PlayerMonitor {
	void onPlayerChanged();
}

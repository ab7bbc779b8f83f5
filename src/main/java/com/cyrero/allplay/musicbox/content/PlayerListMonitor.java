/*
 * Callbacks for changes in a zone's volume, zone IDs and the available player list.
 */
package com.cyrero.allplay.musicbox.content;

import com.qualcomm.qce.allplay.controllersdk.Zone;

public interface PlayerListMonitor {
	
	void onZoneVolumeChanged(Zone zone);
	
	void onZoneReplaced(String oldZoneID, String newZoneID);
	
	void onPlayerListChanged();
}

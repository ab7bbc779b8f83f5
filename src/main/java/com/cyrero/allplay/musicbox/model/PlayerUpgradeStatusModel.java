package com.cyrero.allplay.musicbox.model;

/** What a player had when its firmware update started, and how often its result was checked. */
public class PlayerUpgradeStatusModel {
	private String mPlayerId;
	private String mVersion;
	private boolean mHaveNewFirmware;
	private int mCheckUpdateCount = 0;

	public PlayerUpgradeStatusModel(String playerId, String firmwareVersion, boolean haveNewFirmware) {
		mPlayerId = playerId;
		mVersion = firmwareVersion;
		mHaveNewFirmware = haveNewFirmware;
	}

	public String getVersion() {
		return mVersion;
	}

	public int getmCheckUpdateCount() {
		return mCheckUpdateCount;
	}

	public void setmCheckUpdateCount(int checkUpdateCount) {
		mCheckUpdateCount = checkUpdateCount;
	}
}

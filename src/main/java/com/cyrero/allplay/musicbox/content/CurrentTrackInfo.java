/*
 * Holds a snapshot of the track on a player: its metadata, its duration and position in
 * milliseconds, and a playing, paused or stopped state. It can be filled from a MediaContent, and
 * it formats times through DateUtils as whole seconds.
 */
package com.cyrero.allplay.musicbox.content;

import android.text.format.DateUtils;

public class CurrentTrackInfo {

	public String mPlayerName;
	public String mTrackTitle;
	public String mAlbumName;
	public String mArtistName;
	public String mThumbnailURL;
	public String mContentSource;
	// Duration and positions are measured in milliseconds.
	public int mTrackDuration = 0;
	public int mCurrentPlayPosition = 0;
	public TrackPlayState mCurrentPlayState = TrackPlayState.STOPPED;

	public static enum TrackPlayState {
		PLAYING, PAUSED, STOPPED
	}

	public CurrentTrackInfo() {

	}

	/**
	 * Copies the title, album, artist, duration and thumbnail, and reading the thumbnail may query
	 * the album table once. Player name, source, position and state keep their defaults, and a
	 * null argument leaves every field at its default.
	 */
	public CurrentTrackInfo(MediaContent mediaContent) {
		if (mediaContent != null) {
			mTrackTitle = mediaContent.mTrackTitle;
			mAlbumName = mediaContent.mAlbumTitle;
			mArtistName = mediaContent.mArtistName;
			mTrackDuration = mediaContent.mDurationMilliseconds;
			mThumbnailURL = mediaContent.getThumbnailURL();
		}

	}

	public String convertTrackDurationToReadableString() {
		return convertElapsedTimeToReadableString(mTrackDuration);
	}

	public String convertCurrentTrackPositionToReadableString() {
		return convertElapsedTimeToReadableString(mCurrentPlayPosition);
	}

	public int convertCurrentTrackProgressToPercentage() {
		// Rounds half up, so 30000 of 200000 ms gives 15.0 + 0.5, which is cast to 15. A zero
		// duration makes the double division NaN or infinite, which the cast turns into 0 or
		// Integer.MAX_VALUE.
		return (int) (0.5 + (mCurrentPlayPosition / (double) mTrackDuration) * 100);
	}

	public int getTrackDurationMilliseconds() {
		return mTrackDuration;
	}

	public int getTrackPositionMilliseconds() {
		return mCurrentPlayPosition;
	}

	public static String convertMillisecondsToReadableString(int duration) {
		return convertElapsedTimeToReadableString(duration);
	}

	private static String convertElapsedTimeToReadableString(int duration) {
		// Integer division drops any sub-second remainder, so 185999 ms becomes 185 s and is shown
		// as 03:05.
		return DateUtils.formatElapsedTime(duration / 1000);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName());
		sb.append(":{");
		sb.append("PlayerName:");
		sb.append(mPlayerName);
		sb.append(",");
		sb.append("TrackTitle:");
		sb.append(mTrackTitle);
		sb.append(",");
		sb.append("AlbumName:");
		sb.append(mAlbumName);
		sb.append(",");
		sb.append("ArtistName:");
		sb.append(mArtistName);
		sb.append(",");
		sb.append("ThumbnailURL:");
		sb.append(mThumbnailURL);
		sb.append(",");
		sb.append("ContentSource:");
		sb.append(mContentSource);
		sb.append(",");
		sb.append("TrackDuration:");
		sb.append(mTrackDuration);
		sb.append(",");
		sb.append("CurrentPlayPosition:");
		sb.append(mCurrentPlayPosition);
		sb.append(",");
		sb.append("CurrentPlayState:");
		sb.append(mCurrentPlayState.toString());
		sb.append("}");
		return sb.toString();
	}

}

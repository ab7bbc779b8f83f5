/*
 * Describes one audio track read from a MediaStore cursor row: title, album, artist, duration, a
 * content URI, and an HTTP stream URL built from the device's current local IP. Album art is
 * looked up lazily on the first getThumbnailURL call by querying the album table through the
 * application's static context, so that context must already be set.
 */
package com.cyrero.allplay.musicbox.content;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.MediaColumns;

import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.utils.ControllerUtils;

public class MediaContent {

	private static final Uri ALBUM_URI = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

	public String mTrackTitle;
	public String mAlbumTitle;
	public String mArtistName;
	private String mAlbumID;
	public String mThumbnailURL;
	public Uri mStreamPath;
	public Uri mPath;
	private long mMediaID;
	public int mDurationMilliseconds;

	/**
	 * Makes the album-art lookup run at most once, even when it finds nothing.
	 */
	private boolean mHaveAttemptedToRetrieveAlbumArt = false;

	public MediaContent() {

	}

	/**
	 * Reads the cursor's current row, so the caller must position it and include the title, id,
	 * album id, album, artist, display name and duration columns.
	 */
	public MediaContent(Cursor c, Uri mediaUri) {

		int nameColumn = c.getColumnIndex(MediaColumns.TITLE);
		mTrackTitle = c.getString(nameColumn);
		int idColumn = c.getColumnIndex(MediaColumns._ID);
		mMediaID = c.getLong(idColumn);
		int idColumnAl = c.getColumnIndex(Media.ALBUM_ID);
		mAlbumID = c.getString(idColumnAl);
		int albumNameColumn = c.getColumnIndex(Media.ALBUM);
		mAlbumTitle = c.getString(albumNameColumn);
		int artistNameColumn = c.getColumnIndex(Media.ARTIST);
		mArtistName = c.getString(artistNameColumn);
		// Appends the row id, such as 42, as the last path segment of the table URI.
		mPath = ContentUris.withAppendedId(mediaUri, mMediaID);

		int displayNameColumn = c.getColumnIndex(Media.DISPLAY_NAME);
		String displayName = c.getString(displayNameColumn);
		String localIpAddress = ControllerUtils
				.getLocalIPAddress(MusicBoxControllerApplication
						.getControllerSDKDemoApplicationContext());
		// The local media server streams on port 9997.
		mStreamPath = buildStreamUrl(displayName, "audio", mMediaID,
				String.valueOf(localIpAddress) + ":" + 9997);

		int durationColumn = c.getColumnIndex(Media.DURATION);
		mDurationMilliseconds = c.getInt(durationColumn);
	}

	public String getThumbnailURL() {
		if (mThumbnailURL == null && !mHaveAttemptedToRetrieveAlbumArt) {
			mHaveAttemptedToRetrieveAlbumArt = true;
			mThumbnailURL = getThumbnailPathForAlbumID();
			if (mThumbnailURL != null) {
				mThumbnailURL = "file://" + mThumbnailURL;
			}
		}
		return mThumbnailURL;
	}
	
	private Uri buildStreamUrl(String displayName, String type, long id,
			String localIpAddress) {
		Uri.Builder builder = new Uri.Builder();
		// encodedAuthority keeps host and port as given, while appendPath and the query parameters
		// are percent-encoded, so a space in the file name becomes %20.
		builder.scheme("http").encodedAuthority(localIpAddress)
				.appendPath(displayName)
				.appendQueryParameter("id", Long.toString(id))
				.appendQueryParameter("type", type);

		return builder.build();
	}

	private String getThumbnailPathForAlbumID() {
		String result = null;
		if (mAlbumID != null) {
			Cursor cursor = null;
			try {
				String[] projection = { Albums.ALBUM_ART };
				String selection = MediaColumns._ID + "=?";
				cursor = MusicBoxControllerApplication
						.getControllerSDKDemoApplicationContext()
						.getContentResolver()
						.query(ALBUM_URI, projection,
								selection, new String[] { mAlbumID }, null);

				// Only the first matching album row is used; if there is no row, the result stays
				// null.
				if (cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(Albums.ALBUM_ART);
					result = cursor.getString(column_index);
				}
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		return result;
	}
}

/*
 * Carries one playlist entry's title, stream URL, album, artist, thumbnail URL, content source and
 * duration, and lets Android pass it between components as a Parcelable. Title and stream URL are
 * fixed when the item is built, and content source has no setter, so it stays null unless the item
 * was read back from a parcel. writeToParcel writes the seven fields, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. Two items are equal when all seven
 * fields match, with null matching null.
 */
package com.qualcomm.qce.allplay.controllersdk;

import android.os.Parcel;
import android.os.Parcelable;

/** One entry of a playlist: what a player streams and how it is described. Duration is in ms. */
public class MediaItem implements Parcelable {
    private String mTitle;
    private String mStreamUrl;
    private String mAlbum;
    private String mArtist;
    private String mThumbnailUrl;
    private String mContentSource;
    private int mDuration;

    public MediaItem(String title, String streamUrl) {
        mTitle = title;
        mStreamUrl = streamUrl;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * silently moves values between fields; swapping the album and artist reads, for example,
     * would put the album into artist.
     */
    protected MediaItem(Parcel in) {
        mTitle = in.readString();
        mStreamUrl = in.readString();
        mAlbum = in.readString();
        mArtist = in.readString();
        mThumbnailUrl = in.readString();
        mContentSource = in.readString();
        mDuration = in.readInt();
    }

    public String getTitle() { return mTitle; }
    public String getStreamUrl() { return mStreamUrl; }
    public String getAlbum() { return mAlbum; }
    public void setAlbum(String album) { mAlbum = album; }
    public String getArtist() { return mArtist; }
    public void setArtist(String artist) { mArtist = artist; }
    public String getThumbnailUrl() { return mThumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { mThumbnailUrl = thumbnailUrl; }
    public String getContentSource() { return mContentSource; }
    public int getDuration() { return mDuration; }
    public void setDuration(int duration) { mDuration = duration; }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MediaItem)) {
            return false;
        }
        MediaItem o = (MediaItem) other;
        return mDuration == o.mDuration && eq(mTitle, o.mTitle) && eq(mStreamUrl, o.mStreamUrl)
                && eq(mAlbum, o.mAlbum) && eq(mArtist, o.mArtist) && eq(mThumbnailUrl, o.mThumbnailUrl)
                && eq(mContentSource, o.mContentSource);
    }

    @Override
    public int hashCode() {
        // Hashes only the stream URL and the title, both of which equals also compares, so equal
        // items always hash alike. Items that differ only in album share a hash. Example: title
        // null and URL "a" give 97 * 31 + 0 = 3007.
        return (mStreamUrl == null ? 0 : mStreamUrl.hashCode()) * 31 + (mTitle == null ? 0 : mTitle.hashCode());
    }

    private static boolean eq(String a, String b) {
        // Compares two strings that may be null: two nulls are equal, while a null and a non-null
        // are not.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mStreamUrl);
        dest.writeString(mAlbum);
        dest.writeString(mArtist);
        dest.writeString(mThumbnailUrl);
        dest.writeString(mContentSource);
        dest.writeInt(mDuration);
    }

    /**
     * Android looks up this static field by name to rebuild items from a parcel, and newArray
     * sizes the arrays used for typed array reads.
     */
    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}

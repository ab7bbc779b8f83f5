package com.qualcomm.qce.allplay.controllersdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of MediaItem objects.
 */
public class Playlist implements Parcelable {

    private boolean mIsMine;
    private List<MediaItem> mItems;
    private String mUserData;

    /**
     * Constructor
     */
    public Playlist() {
        mIsMine = false;
        mItems = new ArrayList<MediaItem>();
        mUserData = null;
    }

    /**
     * Constructor
     *
     * @param isMine is this speaker group's playlist ?
     * @param items List of media items
     */
    Playlist(boolean isMine, List<MediaItem> items) {
        mIsMine = isMine;
        // The list is stored as given, not copied, so later changes by the caller show here; a
        // null list is allowed.
        mItems = items;
    }

    /**
     * Constructor
     * @param items List of media items
     */
    public Playlist(List<MediaItem> items) {
        mIsMine = false;
        mItems = items;
    }

    /**
     * Constructor
     * @param in Parcel that contains parcelized Playlist.
     */
    protected Playlist(Parcel in) {
        // Fields are read in the same order writeToParcel writes them (flag, items, user data), so
        // both methods must change together.
        mIsMine = in.readInt() == 1;
        // readTypedList fills an existing list, so one is created first.
        mItems = new ArrayList<MediaItem>();

        in.readTypedList(mItems, MediaItem.CREATOR);
        mUserData = in.readString();
    }

    /**
     * Check if this Playlist is for the caller's controller group's.
     *
     * @return true if playlist belongs to caller's control group speakers.
     */
    public boolean isMine() {
        return mIsMine;
    }

    /**
     * Get the List of MediaItems for a playlist.
     *
     * @return List of MediaItems for a playlist.
     */
    public List<MediaItem> getItems() {
        return mItems;
    }

    /**
     * Set the List of MediaItems for a playlist.
     *
     * @param items List of MediaItems
     */
    public void setItems(List<MediaItem> items) {
        this.mItems = items;
    }


    /**
     * Get the size of the Playlist.
     * @return Size of the Playlist.
     */
    public int getSize() {
        // A null list counts as empty.
        return mItems == null ? 0 : mItems.size();
    }


    /**
     * Fetch the Media Item at a given position in the Playlist.
     * @param position Position in the Playlist for which the Media Item
     * is required.
     * @return MediaItem placed at the given position
     * in the Playlist if existing, null otherwise.
     */
    public MediaItem getItemAt(int position) {
        // An out-of-range position or a null list yields null rather than an exception.
        return (mItems != null
                && mItems.size() > position
                && position >= 0)
                ? mItems.get(position)
                : null;
    }

    /**
     * Add a new media item to the playlist
     * @param item Media item to be added
     */
    public void addItem(MediaItem item) {
        // Recreates the list if a constructor or setItems left it null.
        if (mItems == null) {
            mItems = new ArrayList<MediaItem>();
        }
        mItems.add(item);
    }

    /**
     * Add a new media item to the playlist
     * @param position Position where to add the MediaItem into the Playlist.
     * @param item Media Item to add
     */
    public void addItem(int position, MediaItem item) {
        if (mItems == null) {
            mItems = new ArrayList<MediaItem>();
        }
        // A position outside 0..size appends instead of throwing; with 3 items, position 5 or -1
        // adds at index 3.
        if (position >= 0 && position <= mItems.size()) {
            mItems.add(position, item);
        } else {
            mItems.add(item);
        }
    }

    /**
     * Clear out the playlist
     */
    public void clear() {
        // A null list stays null rather than becoming an empty one.
        if (mItems != null) {
            mItems.clear();
        }
    }

    /**
     * Set user defined opaque data on the playlist.
     *
     * @param userData user data string
     */
    public void setUserData(String userData) {
        this.mUserData = userData;
    }

    /**
     * Get user defined opaque data on the playlist.
     *
     * @return user data string
     */
    public String getUserData() {
        return this.mUserData;
    }

    @Override
    public boolean equals(Object playlist) {
        // Only the flag and the items are compared; mUserData does not affect equality.
        return (playlist instanceof Playlist
                && this.mIsMine == ((Playlist)playlist).mIsMine
                && (this.mItems == null
                        ? ((Playlist)playlist).mItems == null
                        : this.mItems.equals(((Playlist)playlist).mItems))
                );
    }

    @Override
    public int hashCode() {
        return (this.mIsMine ? 31 : 0) + (this.mItems == null ? 0 : this.mItems.hashCode());
    }

    void setMine(boolean isMine) {
        this.mIsMine = isMine;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as an int, 1 for true and 0 for false.
        dest.writeInt(mIsMine ? 1 : 0);
        dest.writeTypedList(mItems);
        dest.writeString(mUserData);
    }

    /**
     * Static Parcelable creator for the Playlist object
     */
    public static final Parcelable.Creator<Playlist> CREATOR =
            new Parcelable.Creator<Playlist>() {
                @Override
                public Playlist createFromParcel(Parcel in) {
                    return new Playlist(in);
                }

                @Override
                public Playlist[] newArray(int size) {
                    return new Playlist[size];
                }
            };
}

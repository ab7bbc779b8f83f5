package com.cyrero.dlna.cybergarageAndroid.upnp;

/** One object of a media server's ContentDirectory, as DIDL-Lite describes it: a folder or an item. */
public class MediaItem {
    private String mId;
    private String mTitle;
    private String mArtist;
    private String mAlbum;
    private String mAlbumUri;
    private String mRes;
    private int mDuration;
    private String mObjectClass;

    public String getStringId() { return mId; }
    public void setStringId(String id) { mId = id; }
    public String getTitle() { return mTitle; }
    public void setTitle(String title) { mTitle = title; }
    public String getArtist() { return mArtist; }
    public void setArtist(String artist) { mArtist = artist; }
    public String getAlbum() { return mAlbum; }
    public void setAlbum(String album) { mAlbum = album; }
    public String getAlbumUri() { return mAlbumUri; }
    public void setAlbumUri(String albumUri) { mAlbumUri = albumUri; }
    /** The URL the item streams from. */
    public String getRes() { return mRes; }
    public void setRes(String res) { mRes = res; }
    /** In milliseconds. */
    public int getDuration() { return mDuration; }
    public void setDuration(int duration) { mDuration = duration; }
    /** The upnp:class, such as object.item.audioItem.musicTrack or object.container.storageFolder. */
    public String getObjectClass() { return mObjectClass; }
    public void setObjectClass(String objectClass) { mObjectClass = objectClass; }

    public String getShowString() {
        return "id=" + mId + ", title=" + mTitle + ", class=" + mObjectClass + ", res=" + mRes;
    }
}

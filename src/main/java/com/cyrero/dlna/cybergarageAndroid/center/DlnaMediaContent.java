/*
 * Adapts a DLNA MediaItem into the app's MediaContent by copying its album, artist, title,
 * duration, album art URI and resource URL into the inherited fields. toString prints those same
 * fields for logging.
 */
package com.cyrero.dlna.cybergarageAndroid.center;

import android.net.Uri;

import com.cyrero.allplay.musicbox.content.MediaContent;
import com.cyrero.dlna.cybergarageAndroid.upnp.MediaItem;

/**
 * 封装从Dlna浏览到的Media
 */
public class DlnaMediaContent extends MediaContent
{

    public DlnaMediaContent(MediaItem item)
    {
        // A null item leaves every inherited field as the base class set it, so the object is
        // still built but carries no track data.
        if(item!=null){
            mAlbumTitle = item.getAlbum();
           mArtistName = item.getArtist();
           mTrackTitle = item.getTitle();
            mDurationMilliseconds = item.getDuration();
           mThumbnailURL = item.getAlbumUri();
           mStreamPath = Uri.parse(item.getRes());
        }
    }
    

    @Override
    public String toString()
    {
        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(this.getClass().getSimpleName() +"[");
        sbBuffer.append("title" + " : " +mTrackTitle +",");
        sbBuffer.append("artist" + " : " +mArtistName +",");
        sbBuffer.append("album" + " : " +mAlbumTitle +",");
        sbBuffer.append("url" + " : " +mStreamPath +",");
        sbBuffer.append("duration" + " : " +mDurationMilliseconds +",");
        sbBuffer.append("albumUri" + " : " +mThumbnailURL );
        sbBuffer.append("]\n");
        return sbBuffer.toString();
    }
       
}

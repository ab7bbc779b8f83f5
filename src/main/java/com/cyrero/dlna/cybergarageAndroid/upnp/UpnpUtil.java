/*
 * Each test is a prefix match, so subclasses such as object.item.audioItem.musicTrack count as
 * audio.
 */
package com.cyrero.dlna.cybergarageAndroid.upnp;

/** Tells a ContentDirectory object's kind by its upnp:class. */
public class UpnpUtil {

    public static boolean isAudioItem(MediaItem item) {
        return isClass(item, "object.item.audioItem");
    }

    public static boolean isVideoItem(MediaItem item) {
        return isClass(item, "object.item.videoItem");
    }

    public static boolean isPictureItem(MediaItem item) {
        return isClass(item, "object.item.imageItem");
    }

    private static boolean isClass(MediaItem item, String upnpClass) {
        // A null item or one with no class matches no kind. So do containers, whose class starts
        // with object.container.
        return item != null && item.getObjectClass() != null && item.getObjectClass().startsWith(upnpClass);
    }
}

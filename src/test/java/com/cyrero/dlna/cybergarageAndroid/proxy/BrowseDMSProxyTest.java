/*
 * Feeds a fixed DIDL-Lite browse reply to BrowseDMSProxy.parseDIDL and checks the MediaItem list
 * it builds. It then checks how UpnpUtil sorts those items into audio, video and picture by their
 * upnp:class. Both tests parse the same document, whose four entries are one folder container, a
 * music track, a video and a photo, in that order.
 */
package com.cyrero.dlna.cybergarageAndroid.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrero.dlna.cybergarageAndroid.upnp.MediaItem;
import com.cyrero.dlna.cybergarageAndroid.upnp.UpnpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseDMSProxyTest {
    /**
     * The & in the folder title is written as the &amp; entity. The track has both dc:creator and
     * upnp:artist, so the test can tell which one the artist comes from. The video has only
     * dc:creator and no duration, and the photo has no res at all.
     */
    private static final String DIDL = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
            + "<container id=\"64$1\" parentID=\"64\" childCount=\"2\"><dc:title>Rock &amp; Roll</dc:title>"
            + "<upnp:class>object.container.storageFolder</upnp:class></container>"
            + "<item id=\"64$1$0\" parentID=\"64$1\"><dc:title>Song</dc:title><dc:creator>Writer</dc:creator>"
            + "<upnp:artist>Band</upnp:artist><upnp:album>Album</upnp:album>"
            + "<upnp:albumArtURI>http://h/art.jpg</upnp:albumArtURI><upnp:class>object.item.audioItem.musicTrack</upnp:class>"
            + "<res duration=\"0:03:25.500\" protocolInfo=\"http-get:*:audio/mpeg:*\">http://h/1.mp3</res></item>"
            + "<item id=\"v\"><dc:title>Clip</dc:title><dc:creator>Maker</dc:creator>"
            + "<upnp:class>object.item.videoItem.movie</upnp:class><res>http://h/2.mp4</res></item>"
            + "<item id=\"p\"><dc:title>Photo</dc:title><upnp:class>object.item.imageItem.photo</upnp:class></item>"
            + "</DIDL-Lite>";

    @Test
    public void didlGivesFoldersAndItemsInOrderWithTheirFields() {
        // Containers and items come back in document order, so index 0 is the container.
        List<MediaItem> items = BrowseDMSProxy.parseDIDL(DIDL);
        assertEquals(4, items.size());
        MediaItem folder = items.get(0);
        assertEquals("64$1", folder.getStringId());
        assertEquals("Rock & Roll", folder.getTitle());
        // A container has no res element, so its resource is null.
        assertNull(folder.getRes());

        MediaItem song = items.get(1);
        assertEquals("Song", song.getTitle());
        assertEquals("Band", song.getArtist());
        assertEquals("Album", song.getAlbum());
        assertEquals("http://h/art.jpg", song.getAlbumUri());
        assertEquals("http://h/1.mp3", song.getRes());
        // The res duration 0:03:25.500 is read as milliseconds: 3 × 60 + 25.5 = 205.5 seconds,
        // which gives 205500.
        assertEquals(205500, song.getDuration());
        // With no upnp:artist, the video's artist is its dc:creator, while for the song
        // upnp:artist won over dc:creator. A res with no duration attribute gives 0.
        assertEquals("Maker", items.get(2).getArtist());
        assertEquals(0, items.get(2).getDuration());

        // An unclosed document gives null rather than a partial list.
        assertNull(BrowseDMSProxy.parseDIDL("<DIDL-Lite><item>"));
    }

    @Test
    public void itemsAreAudioVideoOrPictureByTheirUpnpClass() {
        List<MediaItem> items = BrowseDMSProxy.parseDIDL(DIDL);
        // A storageFolder container falls into none of the three kinds.
        assertFalse(UpnpUtil.isAudioItem(items.get(0)) || UpnpUtil.isVideoItem(items.get(0)) || UpnpUtil.isPictureItem(items.get(0)));
        assertTrue(UpnpUtil.isAudioItem(items.get(1)));
        assertFalse(UpnpUtil.isVideoItem(items.get(1)));
        assertTrue(UpnpUtil.isVideoItem(items.get(2)));
        assertTrue(UpnpUtil.isPictureItem(items.get(3)));
        assertFalse(UpnpUtil.isAudioItem(items.get(3)));
    }
}

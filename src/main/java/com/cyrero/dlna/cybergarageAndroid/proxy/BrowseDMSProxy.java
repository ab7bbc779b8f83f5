/*
 * Sends a UPnP ContentDirectory Browse action to the chosen media server and turns the DIDL-Lite
 * XML it returns into MediaItem objects. The server is read from AllShareProxy when the call is
 * made, so a later change of selection does not affect a browse already started. The callback runs
 * on the worker thread, so UI work has to be posted back.
 */
package com.cyrero.dlna.cybergarageAndroid.proxy;

import android.content.Context;

import com.cyrero.dlna.cybergarageAndroid.upnp.MediaItem;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Browses the selected media server's ContentDirectory. The listing comes to the callback from
 * another thread: the folder's children, or null when the server could not be asked.
 */
public class BrowseDMSProxy {
    private static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";

    public interface BrowseRequestCallback {
        void onGetItems(List<MediaItem> list);
    }

    /** The top folders. */
    public static void syncGetDirectory(Context context, BrowseRequestCallback callback) {
        // Object id "0" is the root container of the ContentDirectory service.
        syncGetItems(context, "0", callback);
    }

    public static void syncGetItems(Context context, final String objectId, final BrowseRequestCallback callback) {
        final Device device = AllShareProxy.getInstance(context).getDMSSelectedDevice();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no selected server the callback gets null at once, without any network
                // request.
                callback.onGetItems(device == null ? null : browse(device, objectId));
            }
        }, "dms-browse").start();
    }

    private static List<MediaItem> browse(Device device, String objectId) {
        Service service = device.getService(CONTENT_DIRECTORY);
        if (service == null) {
            return null;
        }
        Action browse = service.getAction("Browse");
        browse.setArgumentValue("ObjectID", objectId);
        browse.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
        browse.setArgumentValue("Filter", "*");
        browse.setArgumentValue("StartingIndex", 0);
        // A RequestedCount of 0 asks for all children in one reply, starting from the first.
        browse.setArgumentValue("RequestedCount", 0);
        browse.setArgumentValue("SortCriteria", "");
        // A failed action gives null, the same as a server without a ContentDirectory service.
        if (!browse.postControlAction()) {
            return null;
        }
        return parseDIDL(browse.getArgumentValue("Result"));
    }

    /** The containers and items of a DIDL-Lite document, in its order; null when it cannot be read. */
    public static List<MediaItem> parseDIDL(String didl) {
        if (didl == null) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed so that getLocalName and the "*" namespace lookups
            // match the dc:, upnp: and DIDL-Lite element names.
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(didl.getBytes(StandardCharsets.UTF_8)));
            List<MediaItem> items = new ArrayList<MediaItem>();
            // Only direct children of the root element are read; inside each one, text() finds the
            // first matching descendant at any depth.
            for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && ("container".equals(n.getLocalName()) || "item".equals(n.getLocalName()))) {
                    Element e = (Element) n;
                    MediaItem item = new MediaItem();
                    item.setStringId(e.getAttribute("id"));
                    item.setTitle(text(e, "title"));
                    // An artist element wins; otherwise creator is used, and with both missing the
                    // artist stays null.
                    item.setArtist(text(e, "artist") != null ? text(e, "artist") : text(e, "creator"));
                    item.setAlbum(text(e, "album"));
                    item.setAlbumUri(text(e, "albumArtURI"));
                    item.setObjectClass(text(e, "class"));
                    NodeList res = e.getElementsByTagNameNS("*", "res");
                    if (res.getLength() > 0) {
                        Element first = (Element) res.item(0);
                        item.setRes(first.getTextContent().trim());
                        // getAttribute gives an empty string when duration is missing, which
                        // parseDuration turns into 0.
                        item.setDuration(parseDuration(first.getAttribute("duration")));
                    }
                    items.add(item);
                }
            }
            return items;
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        // Text of the first element with this local name, in any namespace, under parent, trimmed;
        // null when there is none.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    /** "H:MM:SS.mmm" (the fraction optional) in milliseconds; 0 when absent or unreadable. */
    static int parseDuration(String duration) {
        // Example: "0:03:25.500" splits into 0, 03 and 25.500, giving (0*3600 + 3*60 + 25.5) *
        // 1000 = 205500 ms. A null or empty value, or one without exactly two colons, gives 0.
        String[] parts = duration == null ? new String[0] : duration.trim().split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            return (int) Math.round((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

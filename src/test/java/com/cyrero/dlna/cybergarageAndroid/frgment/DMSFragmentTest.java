/*
 * Exercises the media-server screens end to end against a running server. The test waits for the
 * server to be discovered, browses down three folder levels, sends one track to the selected
 * player and walks back out. Finally it announces the server's departure over SSDP and checks that
 * the browse screen closes and the device list empties. The helpers read visible rows by column,
 * open a folder by title and wait for the list to change, and press the on-screen back button.
 * Every helper reads mActivity, so none may run before the test sets it.
 */
package com.cyrero.dlna.cybergarageAndroid.frgment;

import static com.cyrero.allplay.musicbox.Screens.idle;
import static com.cyrero.allplay.musicbox.Screens.text;
import static com.cyrero.allplay.musicbox.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.Screens;
import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.PlayBackManagerControllerPlayer;
import com.cyrero.dlna.cybergarageAndroid.proxy.AllShareProxy;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Needs the media server of the runs (stubs/servers/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class DMSFragmentTest {
    private MusicBoxActivity mActivity;

    /**
     * Collects, top to bottom, the text of the given column view in each row the ListView
     * currently has as a child. Rows scrolled out of view are not included.
     */
    private List<String> rows(int listId, int column) {
        ListView list = Screens.list(mActivity, listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), column));
        }
        return rows;
    }

    /**
     * The titles are captured before the tap so the wait can tell the new folder's list from the
     * old one. Waiting only for a non-empty list would pass at once, because the old rows are
     * still there.
     */
    private void open(String folder) {
        List<String> before = rows(R.id.content_list, R.id.title);
        Screens.tapRow(mActivity, R.id.content_list, before.indexOf(folder));
        waitFor(() -> !rows(R.id.content_list, R.id.title).equals(before) && !rows(R.id.content_list, R.id.title).isEmpty());
    }

    /**
     * Builds an SSDP byebye notice for the root device with the given UDN. Headers end in CRLF and
     * a blank line closes the message, as HTTP over UDP requires.
     */
    private static void byebye(String udn) throws Exception {
        String notify = "NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNT: upnp:rootdevice\r\nNTS: ssdp:byebye\r\n"
                + "USN: " + udn + "::upnp:rootdevice\r\n\r\n";
        byte[] bytes = notify.getBytes(StandardCharsets.US_ASCII);
        try (MulticastSocket socket = new MulticastSocket(new InetSocketAddress("127.0.0.1", 0))) {
            socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1")));
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("239.255.255.250"), 1900));
        }
    }

    @Test
    public void aServerIsFoundBrowsedAndPlayedAndDroppedWhenItLeaves() throws Exception {
        mActivity = Robolectric.setupActivity(MusicBoxActivity.class);
        idle();
        Screens.tapRow(mActivity, R.id.fragment_playerlist_view, 1);
        Screens.tapRow(mActivity, R.id.list_options, 1);
        // Discovery is asynchronous, so the test waits until the server list holds exactly the
        // test server and no other device.
        waitFor(() -> rows(R.id.list_options, R.id.item_with_right_arrow).equals(Arrays.asList("MusicBox Test Server")));

        Screens.tapRow(mActivity, R.id.list_options, 0);
        waitFor(() -> !rows(R.id.content_list, R.id.title).isEmpty());
        assertEquals(Arrays.asList("Browse Folders", "Music", "Pictures", "Video"), rows(R.id.content_list, R.id.title));
        assertEquals("MusicBox Test Server", text(mActivity.getWindow().getDecorView(), R.id.tv_selDev));
        open("Browse Folders");
        assertEquals(Arrays.asList("Ada Lovelace Band", "The Testers"), rows(R.id.content_list, R.id.title));
        open("The Testers");
        open("First Light");
        assertEquals(Arrays.asList("01 Morning Song", "02 Paris Walk"), rows(R.id.content_list, R.id.title));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.view_songs_play_all).getVisibility());
        // The play-all bar counts the two tracks of the album folder.
        assertEquals("Play all (2)", text(mActivity.getWindow().getDecorView(), R.id.play_all_num));

        // Row 1 is the second track. Choosing the third option of the dialog it raises puts that
        // track first on the selected player's zone playlist, with a stream URL on the server's
        // HTTP port 8200.
        Screens.tapRow(mActivity, R.id.content_list, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        PlayBackManagerControllerPlayer kitchen = (PlayBackManagerControllerPlayer) MusicBoxControllerApplication.getPlayerManager()
                .getCurrentSelectedPlayer();
        MediaItem item = kitchen.getZone().getPlaylist().getItemAt(0);
        assertEquals("02 Paris Walk", item.getTitle());
        assertTrue(item.getStreamUrl(), item.getStreamUrl().matches("http://127\\.0\\.0\\.1:8200/MediaItems/\\d+\\.wav"));

        // Back from the tracks shows the artist's single album, and two more presses reach the
        // four root entries. The next press leaves the content screen for the server list.
        back();
        assertEquals(Arrays.asList("First Light"), rows(R.id.content_list, R.id.title));
        back();
        back();
        assertEquals(4, rows(R.id.content_list, R.id.title).size());
        DMSContentFragment left = (DMSContentFragment) mActivity.getSupportFragmentManager().findFragmentByTag(DMSContentFragment.TAG);
        back();
        assertTrue(mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof DMSFragment);
        // The content fragment was kept from before it was left. Handing it an empty browse result
        // now checks that a late reply to a screen no longer shown does not throw.
        left.onGetItems(new ArrayList<>());

        Screens.tapRow(mActivity, R.id.list_options, 0);
        waitFor(() -> !rows(R.id.content_list, R.id.title).isEmpty());
        Fragment content = mActivity.getSupportFragmentManager().findFragmentByTag(DMSContentFragment.TAG);
        // The byebye carries the UDN of the device the proxy holds as selected, so that server is
        // the one announced as gone. The test then waits for the content fragment to be removed.
        byebye(AllShareProxy.getInstance(mActivity).getDMSSelectedDevice().getUDN());
        waitFor(() -> !content.isAdded());
        assertEquals("current device has been drop...", ShadowToast.getTextOfLatestToast());
        assertTrue(AllShareProxy.getInstance(mActivity).getDMSDeviceList().isEmpty());
    }

    private void back() {
        mActivity.findViewById(R.id.btn_back).performClick();
        idle();
    }
}

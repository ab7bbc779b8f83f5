/*
 * Tests the player list: one row per zone, wifi loss (a wait dialog, then the empty view), players
 * coming back after the list was shown empty, selecting a row, and Pause all with its colour.
 * setUp launches MusicBoxActivity and idles so the rows exist before any test reads them. rows
 * reads each row as "firstLine | secondLine". wifi sends a wifi network-state broadcast to the
 * activity and idles, so each assertion after it sees the app's reaction.
 */
package com.cyrero.allplay.musicbox.fragments;

import static com.cyrero.allplay.musicbox.Screens.idle;
import static com.cyrero.allplay.musicbox.Screens.row;
import static com.cyrero.allplay.musicbox.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.Screens;
import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.PlayBackManagerControllerPlayer;
import com.cyrero.allplay.musicbox.views.TransparentWaitDialog;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerListFragmentTest {
    private MusicBoxActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(MusicBoxActivity.class);
        idle();
    }

    private List<String> rows() {
        ListView list = Screens.list(mActivity, R.id.fragment_playerlist_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.firstLine) + " | " + text(list.getChildAt(i), R.id.secondLine));
        }
        return rows;
    }

    private void wifi(NetworkInfo.DetailedState state) {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Only DetailedState.CONNECTED maps to State.CONNECTED; every other detailed state is sent
        // as DISCONNECTED, with the type set to TYPE_WIFI and the network marked available.
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0,
                true, state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        mActivity.sendBroadcast(intent);
        idle();
    }

    @Test
    public void listShowsEachZoneAndAfterWifiIsLostWaitsThenSaysNoPlayers() {
        List<String> players = Arrays.asList("Bedroom | Nothing playing", "Kitchen | Nothing playing", "Living Room | Nothing playing");
        // The rows come in the order Bedroom, Kitchen, Living Room, and a connected broadcast
        // while already connected leaves them unchanged.
        assertEquals(players, rows());
        wifi(NetworkInfo.DetailedState.CONNECTED);
        assertEquals(players, rows());

        wifi(NetworkInfo.DetailedState.DISCONNECTED);
        // When wifi is lost the list is hidden at once and a TransparentWaitDialog shows.
        assertEquals(View.GONE, mActivity.findViewById(R.id.fragment_playerlist_view).getVisibility());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof TransparentWaitDialog && wait.isShowing());
        // Ten seconds of looper time ends the wait: the dialog closes and the empty-list view
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(wait.isShowing());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.fragment_playerlist_emptylist).getVisibility());
    }

    @Test
    public void playersBackAfterTheListWasShownEmptyTwiceStayListed() {
        // A separate ActivityController is built so the test can pause and resume the screen; the
        // resume while disconnected shows the empty list a second time.
        ActivityController<MusicBoxActivity> screen = Robolectric.buildActivity(MusicBoxActivity.class).setup();
        idle();
        wifi(NetworkInfo.DetailedState.DISCONNECTED);
        screen.pause().resume();
        idle();
        wifi(NetworkInfo.DetailedState.CONNECTED);
        // After reconnection the test waits for all three rows, then runs ten more seconds of
        // looper time to check that no pending timeout hides the list again.
        Screens.waitFor(() -> Screens.list(screen.get(), R.id.fragment_playerlist_view).getChildCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.fragment_playerlist_view).getVisibility());
    }

    @Test
    public void tappingARowSelectsThatPlayerAndOpensMusicWithItsName() {
        // Row 1 is Kitchen, so selecting it makes Kitchen the current player and shows its name as
        // the action bar title.
        Screens.tapRow(mActivity, R.id.fragment_playerlist_view, 1);
        assertTrue(mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof MusicFragment);
        assertEquals("Kitchen", MusicBoxControllerApplication.getPlayerManager().getCurrentSelectedPlayer().getDisplayName());
        assertEquals("Kitchen", mActivity.getCustiomViewActionBar().getActionBarTitle().getText().toString());
    }

    @Test
    public void pauseAllPausesEveryZoneAndItsColourFollows() {
        MediaItem song = new MediaItem("One", "http://127.0.0.1:9997/one.mp3?id=1");
        song.setArtist("Band");
        for (int i : new int[] {1, 3}) {
            // getPlayers indices 1 and 3 are the zones the rows below show as Bedroom and Living
            // Room, not the row positions.
            PlayBackManagerControllerPlayer player = (PlayBackManagerControllerPlayer) MusicBoxControllerApplication.getPlayerManager().getPlayers().get(i);
            player.getZone().play(new Playlist(Arrays.asList(song)), 0, 0, false, LoopMode.NONE, ShuffleMode.LINEAR);
        }
        idle();
        // A zone that is playing shows "title - artist" on its second line; an idle zone shows
        // "Nothing playing".
        assertEquals(Arrays.asList("Bedroom | One - Band", "Kitchen | Nothing playing", "Living Room | One - Band"), rows());
        Button pauseAll = (Button) mActivity.findViewById(R.id.players_pause_all);
        // Pause all is orange while any zone plays and turns grey once nothing is playing.
        assertEquals(mActivity.getResources().getColor(R.color.touchable_orange), pauseAll.getCurrentTextColor());

        pauseAll.performClick();
        idle();
        // Checks getPlayers entries 1 to 3; entry 0 is not checked.
        for (int i = 1; i < 4; i++) {
            assertFalse(MusicBoxControllerApplication.getPlayerManager().getPlayers().get(i).isPlaying());
        }
        assertEquals(mActivity.getResources().getColor(R.color.clearall_grey), pauseAll.getCurrentTextColor());
    }
}

/*
 * Checks the play dialog shown for a song row or for Play all, how Play now, Play next and Play
 * last place songs in the selected zone's playlist, and the local HTTP server that streams the
 * tracks. play taps the source, asserts the four options of the dialog, and picks one. For Play
 * now it also waits for NowPlayingFragment and backs out, so the song list is on screen again for
 * the next call. playlist reads the titles from the zone, so the assertions check the zone's own
 * order.
 */
package com.cyrero.allplay.musicbox.fragments;

import static com.cyrero.allplay.musicbox.Screens.idle;
import static com.cyrero.allplay.musicbox.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.Screens;
import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.PlayBackManagerControllerPlayer;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayFromDeviceTest {
    /**
     * These values are the item positions of the dialog options that play asserts: 0 Play now, 1
     * Play next, 2 Play last; Cancel at 3 has no constant.
     */
    private static final int NOW = 0, NEXT = 1, LAST = 2;
    private MusicBoxActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Screens.songsOnDevice();
    }

    private Zone kitchen() {
        return ((PlayBackManagerControllerPlayer) MusicBoxControllerApplication.getPlayerManager().getCurrentSelectedPlayer()).getZone();
    }

    private List<String> playlist() {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : kitchen().getPlaylist().getItems()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** Songs: 0 Evening Tide, 1 Morning Song, 2 Parade, 3 Paris Walk; -1 is Play all. */
    private void play(int song, int option) {
        if (song < 0) {
            mActivity.findViewById(R.id.songs_play_all).performClick();
        } else {
            Screens.tapRow(mActivity, R.id.list_songs, song);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView options = dialog.getListView();
        assertEquals(Arrays.asList("Play now", "Play next", "Play last", "Cancel"), Arrays.asList(
                options.getAdapter().getItem(0), options.getAdapter().getItem(1), options.getAdapter().getItem(2), options.getAdapter().getItem(3)));
        shadowOf(dialog).clickOnItem(option);
        idle();
        // Only Play now leaves the song list, so only that option needs the return that keeps
        // list_songs available for the next tap.
        if (option == NOW) {
            waitFor(() -> mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof NowPlayingFragment);
            mActivity.onBackPressed();
            idle();
        }
    }

    @Test
    public void playNowPutsTheSongOnTheZoneAndPlaysIt() {
        play(1, NOW);
        assertEquals(Arrays.asList("Morning Song"), playlist());
        assertTrue(MusicBoxControllerApplication.getPlayerManager().getCurrentSelectedPlayer().isPlaying());
    }

    @Test
    public void nowNextAndLastInsertInOrderOnAnEmptyAndAPlayingList() {
        // On an empty playlist, Play next of all four songs simply places them in their list
        // order.
        play(-1, NEXT);
        assertEquals(Arrays.asList("Evening Tide", "Morning Song", "Parade", "Paris Walk"), playlist());
        // Index 1 (Morning Song) is made the playing entry so the inserts that follow are placed
        // relative to it.
        kitchen().playAsync(1, null);
        idle();

        play(2, NOW);
        // Play now inserts Parade at the playing index 1, pushing Morning Song to 2, and plays it;
        // the playing index stays 1.
        assertEquals(Arrays.asList("Evening Tide", "Parade", "Morning Song", "Parade", "Paris Walk"), playlist());
        assertEquals(1, kitchen().getIndexPlaying());
        play(-1, NEXT);
        // Play next puts all four songs straight after the playing index 1, at positions 2 to 5,
        // so the playlist grows from five to nine entries.
        assertEquals(Arrays.asList("Evening Tide", "Parade", "Evening Tide", "Morning Song", "Parade", "Paris Walk",
                "Morning Song", "Parade", "Paris Walk"), playlist());
        play(3, LAST);
        // Play last appends after the nine entries, at index 9, and leaves the playing index at 1.
        assertEquals("Paris Walk", playlist().get(9));
        assertEquals(1, kitchen().getIndexPlaying());
        play(-1, NOW);
        // Play now of all four places them from the playing index 1 onward (positions 1 to 4), and
        // the playing index stays on the first of them.
        assertEquals(Arrays.asList("Evening Tide", "Morning Song", "Parade", "Paris Walk"), playlist().subList(1, 5));
        assertEquals(1, kitchen().getIndexPlaying());
    }

    @Test
    public void theMediaServerStreamsEachTrackAtItsUrlAndAnswers404ForNoFile() throws IOException {
        // On the empty playlist Paris Walk becomes item 0, so its stream URL is read from there.
        play(3, LAST);
        MediaItem item = kitchen().getPlaylist().getItemAt(0);
        URL url = new URL(item.getStreamUrl());
        assertEquals("127.0.0.1", url.getHost());
        assertEquals(9997, url.getPort());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        assertEquals(200, conn.getResponseCode());
        assertEquals("audio/x-wav", conn.getContentType());
        // The served body must equal the file under target/media, stored by artist, album and
        // numbered track name, in both length and every byte.
        byte[] expected = Files.readAllBytes(new File("target/media/The Testers/First Light/02 Paris Walk.wav").toPath());
        assertEquals(expected.length, conn.getContentLengthLong());
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            assertArrayEquals(expected, body.toByteArray());
        }

        // An id with no matching track makes the server answer 404 instead of streaming.
        HttpURLConnection none = (HttpURLConnection) new URL("http://127.0.0.1:9997/x.wav?id=999").openConnection();
        assertEquals(404, none.getResponseCode());
    }
}

/*
 * Drives the on-device music browser through its three type rows (albums with their artist,
 * artists with a number, and songs) and through song search, checking each list as "title /
 * subtitle" strings. setUp opens that screen before each test. rows waits for a list to reach an
 * expected child count and then reads it, and back presses back and idles the main looper. The
 * single test relies on this order, because every tap index refers to whichever list is on screen
 * at that moment.
 */
package com.cyrero.allplay.musicbox.fragments;

import static com.cyrero.allplay.musicbox.Screens.idle;
import static com.cyrero.allplay.musicbox.Screens.text;
import static com.cyrero.allplay.musicbox.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.Screens;
import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicOnDeviceTest {
    private MusicBoxActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Screens.musicOnDevice();
    }

    /**
     * The wait on the child count comes first because a list that fills in later would otherwise
     * be read while it is still partly empty; count must match the rows the caller expects.
     */
    private List<String> rows(int listId, int count) {
        waitFor(() -> Screens.list(mActivity, listId).getChildCount() == count);
        ListView list = Screens.list(mActivity, listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Joins the title and subtitle views of one row with " / ", giving for example
            // "Engines / Ada Lovelace Band", or "Ada Lovelace Band / 2" where the subtitle holds a
            // number.
            rows.add(text(list.getChildAt(i), R.id.title) + " / " + text(list.getChildAt(i), R.id.subtitle));
        }
        return rows;
    }

    private void back() {
        // Idling after the back press lets the fragment change finish, so the next list lookup
        // finds the previous screen and not the one being left.
        mActivity.onBackPressed();
        idle();
    }

    @Test
    public void albumsArtistsWithTheirAlbumsSongsAndSearchListTheDevicesMusic() {
        Screens.tapRow(mActivity, R.id.list_music_type, 0);
        assertEquals(Arrays.asList("Engines / Ada Lovelace Band", "First Light / The Testers", "Notes / Ada Lovelace Band"),
                rows(R.id.list_music_type, 3));
        back();

        Screens.tapRow(mActivity, R.id.list_music_type, 1);
        // The artist subtitle matches the albums each artist has in the first list: Ada Lovelace
        // Band has two (Engines, Notes) and The Testers has one (First Light).
        assertEquals(Arrays.asList("Ada Lovelace Band / 2", "The Testers / 1"), rows(R.id.list_music_type, 2));
        Screens.tapRow(mActivity, R.id.list_music_type, 0);
        assertEquals(Arrays.asList("Engines / Ada Lovelace Band", "Notes / Ada Lovelace Band"), rows(R.id.list_music_type, 2));
        // Row 1 of Ada Lovelace Band's albums is Notes, which opens a song list holding one track.
        Screens.tapRow(mActivity, R.id.list_music_type, 1);
        assertEquals(Arrays.asList("Evening Tide / Ada Lovelace Band"), rows(R.id.list_songs, 1));
        // Three back presses go from that song list through the album and artist lists to the top
        // list, so row 2 below is again the songs entry.
        back();
        back();
        back();

        Screens.tapRow(mActivity, R.id.list_music_type, 2);
        assertEquals(Arrays.asList("Evening Tide / Ada Lovelace Band", "Morning Song / The Testers", "Parade / Ada Lovelace Band",
                "Paris Walk / The Testers"), rows(R.id.list_songs, 4));
        // The count in the label matches the four song rows asserted just above.
        assertEquals("Play all (4)", text(mActivity.getWindow().getDecorView(), R.id.play_all_num));
        back();

        mActivity.findViewById(R.id.image_icon_search).performClick();
        idle();
        assertTrue(mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof SongsSearchFragment);
        ((SearchView) mActivity.findViewById(R.id.search_view)).setQuery("par", true);
        // The lower-case query "par" matches "Parade" and "Paris Walk", so the search ignores
        // case; the other two titles do not contain "par".
        assertEquals(Arrays.asList("Parade / Ada Lovelace Band", "Paris Walk / The Testers"), rows(R.id.list_songs_content, 2));
    }
}

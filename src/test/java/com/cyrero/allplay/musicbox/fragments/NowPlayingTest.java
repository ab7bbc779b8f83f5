/*
 * Plays every on-device song to the selected zone and checks the now-playing screen and the queue
 * against that zone's own state. setUp taps Play all, picks the dialog's first option, and waits
 * for NowPlayingFragment, so both tests start with four tracks queued and the first one playing.
 * kitchen returns the zone behind the currently selected player, so assertions read what the zone
 * holds rather than only what the views show. click presses a view, idles, and then moves the main
 * looper clock 600 ms forward so that delayed UI updates have run before the next assertion.
 */
package com.cyrero.allplay.musicbox.fragments;

import static com.cyrero.allplay.musicbox.Screens.idle;
import static com.cyrero.allplay.musicbox.Screens.text;
import static com.cyrero.allplay.musicbox.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.Screens;
import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.PlayBackManagerControllerPlayer;
import com.cyrero.allplay.musicbox.views.PlayerControlBarView;
import com.cyrero.allplay.musicbox.views.PlayerStateView;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    private MusicBoxActivity mActivity;
    private View mScreen;

    @Before
    public void setUp() {
        mActivity = Screens.songsOnDevice();
        mActivity.findViewById(R.id.songs_play_all).performClick();
        // Option 0 of the play dialog is "Play now", as PlayFromDeviceTest asserts, which is why
        // the test then waits for NowPlayingFragment.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof NowPlayingFragment);
        mScreen = mActivity.getWindow().getDecorView();
    }

    private Zone kitchen() {
        // The cast requires the selected player to be a PlayBackManagerControllerPlayer; any other
        // player type makes it throw ClassCastException.
        return ((PlayBackManagerControllerPlayer) MusicBoxControllerApplication.getPlayerManager().getCurrentSelectedPlayer()).getZone();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle();
        // The extra 600 ms of looper time lets posted or delayed view refreshes run after the
        // click before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void nowPlayingShowsTheTrackAndItsControlsChangeTheZone() {
        assertEquals("Evening Tide", text(mScreen, R.id.song_name));
        assertEquals("Ada Lovelace Band", text(mScreen, R.id.artist_name));
        assertEquals("Notes", text(mScreen, R.id.album_title));
        // The playing index 0 of the four queued tracks is shown one-based, as "1 of 4".
        assertEquals("1 of 4", text(mScreen, R.id.item_number_text));
        // The now-playing screen formats the three-second track as "00:03", while the queue row
        // below shows the same length as "0:03".
        assertEquals("00:03", text(mScreen, R.id.duration_time_text));
        click(R.id.next_button);
        assertEquals("Morning Song", text(mScreen, R.id.song_name));
        assertEquals("2 of 4", text(mScreen, R.id.item_number_text));
        click(R.id.previous_button);
        assertEquals("1 of 4", text(mScreen, R.id.item_number_text));

        SeekBar track = (SeekBar) mActivity.findViewById(R.id.seek_bar);
        track.setProgress(500);
        ((PlayerStateView) mActivity.findViewById(R.id.player_state_view)).onStopTrackingTouch(track);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, kitchen().getPlayerPosition());
        // After two seconds of looper time the elapsed chronometer reads "00:02", so it keeps
        // running from the seek point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("00:02", text(mScreen, R.id.elapsed_time_chrono));

        // The play/pause button toggles: the first press pauses the selected player and the second
        // press resumes it.
        click(R.id.play_pause_button);
        assertFalse(MusicBoxControllerApplication.getPlayerManager().getCurrentSelectedPlayer().isPlaying());
        click(R.id.play_pause_button);
        assertTrue(MusicBoxControllerApplication.getPlayerManager().getCurrentSelectedPlayer().isPlaying());

        click(R.id.shuffle_text);
        // One press turns shuffle on, and the zone and the label agree.
        assertEquals(ShuffleMode.SHUFFLE, kitchen().getShuffleMode());
        assertEquals("Shuffle: on", text(mScreen, R.id.shuffle_text));
        click(R.id.loop_text);
        // The repeat button cycles NONE to ALL to ONE and back to NONE, so three presses return to
        // the start and the label reads "Repeat: off".
        assertEquals(LoopMode.ALL, kitchen().getLoopMode());
        click(R.id.loop_text);
        assertEquals(LoopMode.ONE, kitchen().getLoopMode());
        click(R.id.loop_text);
        assertEquals(LoopMode.NONE, kitchen().getLoopMode());
        assertEquals("Repeat: off", text(mScreen, R.id.loop_text));

        click(R.id.volume_button);
        SeekBar volume = (SeekBar) mActivity.findViewById(R.id.seek_volume_bar);
        // The volume bar only becomes visible after the volume button is pressed.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.volume_view).getVisibility());
        volume.setProgress(70);
        ((PlayerControlBarView) mActivity.findViewById(R.id.player_control_bar)).onStopTrackingTouch(volume);
        idle();
        assertEquals(70, kitchen().getVolume());
        // The volume-up key raises the zone's volume by 10, from 70 to 80.
        mActivity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
        assertEquals(80, kitchen().getVolume());
    }

    @Test
    public void theQueueMarksTheCurrentEntryPlaysATappedOneAndClears() {
        // The right side of the custom action bar opens the queue fragment.
        mActivity.getCustiomViewActionBar().getActionBarRightSide().performClick();
        idle();
        assertTrue(mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof PlayMusicListFrgment);
        ListView queue = Screens.list(mActivity, R.id.playmusiclist);
        assertEquals(4, queue.getChildCount());
        assertEquals("Evening Tide", text(queue.getChildAt(0), R.id.track_title));
        assertEquals("0:03", text(queue.getChildAt(0), R.id.track_duration));
        // The state marker is visible only on the row of the playing track and invisible on the
        // others.
        assertEquals(View.VISIBLE, queue.getChildAt(0).findViewById(R.id.track_state).getVisibility());
        assertEquals(View.INVISIBLE, queue.getChildAt(1).findViewById(R.id.track_state).getVisibility());

        Screens.tapRow(mActivity, R.id.playmusiclist, 2);
        // Tapping queue row 2 makes the zone play index 2.
        assertEquals(2, kitchen().getIndexPlaying());
        // The list is looked up again each time because its rows may be rebuilt after the playing
        // index changes.
        queue = Screens.list(mActivity, R.id.playmusiclist);
        assertEquals(View.VISIBLE, queue.getChildAt(2).findViewById(R.id.track_state).getVisibility());
        // 3500 ms is longer than the three-second track, so the zone advances to index 3 on its
        // own and the marker moves with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        queue = Screens.list(mActivity, R.id.playmusiclist);
        assertEquals(View.VISIBLE, queue.getChildAt(3).findViewById(R.id.track_state).getVisibility());
        assertEquals(View.INVISIBLE, queue.getChildAt(2).findViewById(R.id.track_state).getVisibility());

        mActivity.findViewById(R.id.musiclist_clear).performClick();
        idle();
        // Clear empties both the zone's playlist and the queue list on screen.
        assertEquals(0, kitchen().getPlaylist().getSize());
        assertEquals(0, Screens.list(mActivity, R.id.playmusiclist).getChildCount());
    }
}

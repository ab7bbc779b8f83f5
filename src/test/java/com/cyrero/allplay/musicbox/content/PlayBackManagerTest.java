/*
 * Tests PlayBackManager against the simulated speakers: the seeded Kitchen, Bedroom and Living
 * Room players, grouping through manipulateZone, playback on a zone, keeping the selection, and
 * edge cases of the phone's own player and of password requests. Three helpers find things by
 * name. names lists each entry's zone name, where a grouped zone shows its players on separate
 * lines. named finds an entry by its player name, which reads like "Kitchen + Bedroom" for a
 * group. player finds the SDK Player by its display name. After each change the main looper is
 * idled so the manager's posted updates land before the asserts.
 */
package com.cyrero.allplay.musicbox.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayBackManagerTest {
    private PlayBackManager mManager;

    @Before
    public void setUp() {
        mManager = MusicBoxControllerApplication.getPlayerManager();
        idle();
    }

    /**
     * Runs only the tasks already due and does not advance the clock, unlike Screens.idle.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (PlayBackManagerPlayer player : mManager.getPlayers()) {
            names.add(player.getZoneName());
        }
        return names;
    }

    /**
     * Casts to the controller entry type so tests can reach getZone, isGrouped and getPlayerID.
     */
    private PlayBackManagerControllerPlayer named(String name) {
        for (PlayBackManagerPlayer player : mManager.getPlayers()) {
            if (name.equals(player.getPlayerName())) {
                return (PlayBackManagerControllerPlayer) player;
            }
        }
        throw new AssertionError("no player " + name + " in " + names());
    }

    /**
     * Searches the SDK's players, which keep their own display names even while they are grouped.
     */
    private Player player(String name) {
        for (Player player : mManager.getAllPlayPartyModePlayers()) {
            if (name.equals(player.getDisplayName())) {
                return player;
            }
        }
        throw new AssertionError("no player " + name);
    }

    @Test
    public void seededPlayersAppearAsZonesAfterTheLocalPlayerSortedByName() {
        // Index 0 is the phone's own player, and the three seeded speakers follow sorted by name,
        // for 4 entries in all.
        assertEquals("NATIVEANDROIDPLAYER", mManager.getPlayers().get(0).getPlayerType());
        assertEquals(Arrays.asList("Bedroom", "Kitchen", "Living Room"), names().subList(1, 4));
        assertEquals(4, mManager.getPlayerCount());
    }

    @Test
    public void manipulateZoneGroupsTwoPlayersAndUngroupsThem() {
        Zone kitchen = named("Kitchen").getZone();
        // With isEdit false, this builds a new group from the Kitchen zone holding both Kitchen
        // and Bedroom.
        assertTrue(mManager.manipulateZone(kitchen, new HashSet<>(Arrays.asList(player("Kitchen"), player("Bedroom"))), false));
        idle();
        // The group's zone name joins its players with newlines, lead first, and it sorts before
        // Living Room; the list drops from 4 entries to 3.
        assertEquals(Arrays.asList("Kitchen\nBedroom", "Living Room"), names().subList(1, 3));
        assertTrue(named("Kitchen + Bedroom").isGrouped());

        Zone grouped = named("Kitchen + Bedroom").getZone();
        // Editing the group down to Kitchen alone sends Bedroom back to its own zone, and the list
        // returns to four entries sorted by name.
        assertTrue(mManager.manipulateZone(grouped, new HashSet<>(Arrays.asList(player("Kitchen"))), true));
        idle();
        assertEquals(Arrays.asList("Bedroom", "Kitchen", "Living Room"), names().subList(1, 4));
        assertFalse(named("Kitchen").isGrouped());
    }

    /**
     * Groups or edits the named zone and idles. The boolean result is ignored, so outcomes are
     * checked through names() and named().
     */
    private void group(String zoneName, boolean isEdit, String... players) {
        HashSet<Player> set = new HashSet<>();
        for (String name : players) {
            set.add(player(name));
        }
        mManager.manipulateZone(named(zoneName).getZone(), set, isEdit);
        idle();
    }

    @Test
    public void editingAZoneKeepsItsLeadOrPassesItToTheFirstPlayerByName() {
        group("Kitchen", false, "Kitchen", "Bedroom");
        // Kitchen, the current lead, is still in the set, so it stays the lead of the three-player
        // zone.
        group("Kitchen + Bedroom", true, "Kitchen", "Bedroom", "Living Room");
        assertEquals(Arrays.asList("Kitchen\nBedroom\nLiving Room"), names().subList(1, 2));
        assertEquals(player("Kitchen").getID(), named("Kitchen + Bedroom + Living Room").getPlayerID());

        // Kitchen has left the set, so the lead passes to the first remaining player by name,
        // which puts Bedroom ahead of Living Room. Kitchen returns alone and sorts after the
        // group.
        group("Kitchen + Bedroom + Living Room", true, "Bedroom", "Living Room");
        assertEquals(Arrays.asList("Bedroom\nLiving Room", "Kitchen"), names().subList(1, 3));
        assertEquals(player("Bedroom").getID(), named("Bedroom + Living Room").getPlayerID());
    }

    @Test
    public void anEmptySetDeletesAGroupedZoneOnlyAndAPlayerMovesFromItsZone() {
        // An empty set on an ungrouped zone changes nothing, so the count stays at 4.
        group("Kitchen", false);
        assertEquals(4, mManager.getPlayerCount());
        group("Kitchen", false, "Kitchen", "Bedroom");
        // Bedroom, already grouped with Kitchen, moves into Living Room's new group and leaves
        // Kitchen alone.
        group("Living Room", false, "Living Room", "Bedroom");
        assertEquals(Arrays.asList("Kitchen", "Living Room\nBedroom"), names().subList(1, 3));

        // An empty edit on a grouped zone deletes it, and each player goes back to its own zone.
        group("Living Room + Bedroom", true);
        assertEquals(Arrays.asList("Bedroom", "Kitchen", "Living Room"), names().subList(1, 4));
    }

    @Test
    public void aZonePlaysPausesMovesToTheNextItemAndReportsItsPosition() {
        PlayBackManagerControllerPlayer kitchen = named("Kitchen");
        kitchen.playNewMedia(Arrays.asList(track("One"), track("Two")));
        idle();
        assertTrue(kitchen.isPlaying());
        assertEquals("One", kitchen.getCurrentTrackInfo().mTrackTitle);

        // 1500 ms of looper time moves the reported position by exactly 1500, so the simulated
        // player keeps time on the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1500, kitchen.getCurrentTrackInfo().mCurrentPlayPosition);
        kitchen.pausePlayback();
        idle();
        assertFalse(kitchen.isPlaying());
        // While paused, the position stays at 1500 even as another 1000 ms pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1500, kitchen.getCurrentTrackInfo().mCurrentPlayPosition);

        // next goes through the SDK Zone, and the app's entry follows it: index 1, title "Two",
        // position 0, and playback resumes after the pause.
        kitchen.getZone().next();
        idle();
        assertTrue(kitchen.isPlaying());
        assertEquals(1, kitchen.getCurrentTrackIndex());
        assertEquals("Two", kitchen.getCurrentTrackInfo().mTrackTitle);
        assertEquals(0, kitchen.getCurrentTrackInfo().mCurrentPlayPosition);
    }

    @Test
    public void theSelectionStaysOnItsZoneAndAZoneReplacedAsTheScreenClosesIsDropped() {
        // Selects by list index, so the checks below show that the selection follows the Living
        // Room zone as the list is rebuilt around it.
        mManager.setSelectedPlayer(mManager.getPlayers().indexOf(named("Living Room")));
        group("Kitchen", false, "Kitchen", "Bedroom");
        group("Kitchen + Bedroom", true, "Kitchen");
        assertEquals(Arrays.asList("Bedroom", "Kitchen", "Living Room"), names().subList(1, 4));
        assertEquals("Living Room", mManager.getCurrentSelectedPlayer().getPlayerName());

        // Second round: the group is replaced while a MusicBoxActivity is open, and only 50 ms
        // pass before the screen is destroyed. The final list holds only the new Bedroom and
        // Living Room zone and Kitchen alone, with no leftover of the old group.
        group("Kitchen", false, "Kitchen", "Bedroom");
        ActivityController<MusicBoxActivity> screen = Robolectric.buildActivity(MusicBoxActivity.class).setup();
        idle();
        mManager.manipulateZone(named("Kitchen + Bedroom").getZone(), new HashSet<>(Arrays.asList(player("Bedroom"), player("Living Room"))), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        screen.pause().stop().destroy();
        idle();
        assertEquals(Arrays.asList("Bedroom\nLiving Room", "Kitchen"), names().subList(1, 3));
    }

    @Test
    public void thePhoneGivenNoSongsHasNoTrackAndAPasswordAnswerOfNothingIsPassedOn() {
        PlayBackManagerPlayer phone = mManager.getPlayers().get(0);
        // Playing an empty list and then resuming must not throw, and it leaves no track title.
        phone.playNewMedia(new ArrayList<MediaContent>());
        phone.resumePlayback();
        assertNull(phone.getCurrentTrackInfo().mTrackTitle);
        assertNull(new MediaContent().getThumbnailURL());

        // A listener that answers null; with passwordAuthState set to 2, onPlayerPasswordRequested
        // returns that null.
        mManager.addOnPlayerPasswordRequestListener(player -> null);
        mManager.passwordAuthState = 2;
        assertNull(mManager.onPlayerPasswordRequested(player("Kitchen")));
    }

    private static MediaContent track(String title) {
        MediaContent media = new MediaContent();
        media.mTrackTitle = title;
        // The track title doubles as the file name in a loopback URL.
        media.mStreamPath = Uri.parse("http://127.0.0.1:9997/" + title + ".mp3?id=1&type=audio");
        media.mThumbnailURL = "file://null";
        return media;
    }
}

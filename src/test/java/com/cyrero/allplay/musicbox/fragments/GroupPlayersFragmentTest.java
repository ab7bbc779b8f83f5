/*
 * Drives the group-players screen the way a user does: a player-list row's group button opens it,
 * check boxes are ticked, and Done or Cancel on the action bar closes it. zones reads the first
 * line of each player-list row. ticks reads each group-screen row as its name plus " +" or " -"
 * for its check box. tick clicks the check box of the row with a given name. done waits with
 * Screens.waitFor, which lets background work run, until the player list is back; Cancel needs
 * only an idle.
 */
package com.cyrero.allplay.musicbox.fragments;

import static com.cyrero.allplay.musicbox.Screens.idle;
import static com.cyrero.allplay.musicbox.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.Screens;
import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupPlayersFragmentTest {
    private MusicBoxActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(MusicBoxActivity.class);
        idle();
    }

    private List<String> zones() {
        ListView list = Screens.list(mActivity, R.id.fragment_playerlist_view);
        List<String> rows = new ArrayList<>();
        // getChildCount counts only rows that are laid out; Screens.list lays the list out 4000 px
        // tall so every zone has a row.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.firstLine));
        }
        return rows;
    }

    private void openGroupScreen(int row) {
        Screens.row(mActivity, R.id.fragment_playerlist_view, row).findViewById(R.id.group_button).performClick();
        idle();
        assertTrue(mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof GroupPlayersFragment);
    }

    /** Each player of the group screen, and whether it is ticked. */
    private List<String> ticks() {
        ListView list = Screens.list(mActivity, R.id.activity_groupplayers_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.playername) + (((CheckBox) row.findViewById(R.id.checkbox)).isChecked() ? " +" : " -"));
        }
        return rows;
    }

    private void tick(String player) {
        ListView list = Screens.list(mActivity, R.id.activity_groupplayers_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Clicks every row that carries the name. The seeded names are distinct, so exactly
            // one row is ticked.
            if (text(list.getChildAt(i), R.id.playername).equals(player)) {
                list.getChildAt(i).findViewById(R.id.checkbox).performClick();
            }
        }
    }

    private void done() {
        mActivity.getCustiomViewActionBar().getActionBarRightSide().performClick();
        Screens.waitFor(() -> mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof PlayerListFragment);
    }

    @Test
    public void doneGroupsTheTickedPlayersIntoOneZoneAndSplitsThemAgain() {
        openGroupScreen(1);
        // Row 1 is Kitchen: its own player starts ticked and the other two do not.
        assertEquals(Arrays.asList("Kitchen +", "Living Room -", "Bedroom -"), ticks());
        tick("Bedroom");
        done();
        assertEquals(Arrays.asList("Kitchen\nBedroom", "Living Room"), zones());

        // After grouping, the group is row 0, and its screen starts with both members ticked.
        openGroupScreen(0);
        assertEquals(Arrays.asList("Kitchen +", "Living Room -", "Bedroom +"), ticks());
        // Unticking Bedroom and pressing Done splits the group into three single zones sorted by
        // name.
        tick("Bedroom");
        done();
        assertEquals(Arrays.asList("Bedroom", "Kitchen", "Living Room"), zones());
    }

    @Test
    public void aRowReusedForAnotherPlayerTicksThatPlayerByItsName() {
        openGroupScreen(1);
        ListView list = Screens.list(mActivity, R.id.activity_groupplayers_list);
        // Has the adapter rebind the row built for position 1 so it shows position 2, as a
        // scrolling list would. The reused row must then show Bedroom and act for it.
        View reused = list.getAdapter().getView(2, list.getChildAt(1), list);
        assertEquals("Bedroom", text(reused, R.id.playername));
        // Clicking the name rather than the check box is enough to tick. The result groups Kitchen
        // with Bedroom, not with Living Room, whose row was reused.
        reused.findViewById(R.id.playername).performClick();
        done();
        assertEquals(Arrays.asList("Kitchen\nBedroom", "Living Room"), zones());
    }

    @Test
    public void selectAllClearAllAndCancelDoWhatTheySay() {
        openGroupScreen(1);
        // Select all and clear all set the check box of every row in one step.
        mActivity.findViewById(R.id.grouping_select_button).performClick();
        assertEquals(Arrays.asList("Kitchen +", "Living Room +", "Bedroom +"), ticks());
        mActivity.findViewById(R.id.grouping_clear_button).performClick();
        assertEquals(Arrays.asList("Kitchen -", "Living Room -", "Bedroom -"), ticks());

        // The left side of the action bar cancels, so the zones stay as they were despite the
        // cleared ticks.
        mActivity.getCustiomViewActionBar().getActionBarLeftSide().performClick();
        idle();
        assertTrue(mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof PlayerListFragment);
        assertEquals(Arrays.asList("Bedroom", "Kitchen", "Living Room"), zones());
    }
}

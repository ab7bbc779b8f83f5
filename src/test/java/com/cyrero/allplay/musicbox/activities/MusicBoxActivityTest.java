/*
 * Robolectric tests of the main activity's screen stack and its firmware-update dialogs. setUp
 * builds a fresh activity through an ActivityController, which is kept so a test can later drive
 * the lifecycle to destroy. It then idles the main looper so the player list is filled before any
 * row is tapped. One test walks back navigation until a dialog offers to pick a player or quit.
 * Another delivers an update result from a separate thread. The last checks that no new dialog
 * appears once the activity is gone.
 */
package com.cyrero.allplay.musicbox.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cyrero.allplay.musicbox.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.Screens;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.PlayBackManager;
import com.cyrero.allplay.musicbox.fragments.MusicFragment;
import com.cyrero.allplay.musicbox.fragments.MusicOnDeviceFragment;
import com.cyrero.allplay.musicbox.fragments.PlayerListFragment;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicBoxActivityTest {
    private ActivityController<MusicBoxActivity> mScreen;
    private MusicBoxActivity mActivity;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so its fragments exist
        // before idle runs.
        mScreen = Robolectric.buildActivity(MusicBoxActivity.class).setup();
        mActivity = mScreen.get();
        idle();
    }

    private void tapRow(int listId, int position) {
        Screens.tapRow(mActivity, listId, position);
    }

    @Test
    public void backPopsAScreenAndOnTheLastOneOffersQuitOrChoosePlayer() {
        // Tapping row 0 of the player list opens the MusicFragment, and row 0 of list_options then
        // opens the on-device music screen.
        tapRow(R.id.fragment_playerlist_view, 0);
        assertTrue(mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof MusicFragment);
        tapRow(R.id.list_options, 0);
        assertTrue(mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof MusicOnDeviceFragment);

        mActivity.onBackPressed();
        idle();
        assertTrue(mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof MusicFragment);

        // On MusicFragment, back does not pop a screen. It shows the pick-device dialog, whose
        // positive button leads to the player list.
        mActivity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.dialog_pick_device), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof PlayerListFragment);

        // On the player list, back shows a dialog again, and its negative button finishes the
        // activity.
        mActivity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void anUpdateResultFromTheSdksThreadShowsItsDialog() throws InterruptedException {
        // Starting a firmware update on this player gives the activity an update in progress for
        // the result to be reported against.
        Player kitchen = MusicBoxControllerApplication.getPlayerManager().getPlayer("net.allplay.MediaPlayer.1001");
        kitchen.updateFirmware();
        idle();
        // Calls the listener from a thread other than the main one. join and then idle let
        // whatever the activity posted to the main looper run before the dialog title is read.
        Thread sdk = new Thread(() -> mActivity.onPlayerUpdateStatusChanged(kitchen, UpdateStatus.SUCCESSFUL));
        sdk.start();
        sdk.join();
        idle();
        assertEquals(mActivity.getString(R.string.dialog_firmware_update_success_dialog_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.settings_detail_dialog_title)).getText().toString());
    }

    @Test
    public void anUpgradeCheckDueAfterTheActivityFinishedShowsNoDialog() throws InterruptedException {
        PlayBackManager manager = MusicBoxControllerApplication.getPlayerManager();
        manager.getPlayer("net.allplay.MediaPlayer.1001").updateFirmware();
        idle();
        // Keeps the dialog shown for the running update. The test passes only if no later dialog
        // takes its place.
        Dialog updating = ShadowDialog.getLatestDialog();
        // Renames a different player, then lets background work and the looper run five times, 50
        // ms apart.
        manager.getPlayer("net.allplay.MediaPlayer.1003").setDisplayName("Den");
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            idle();
        }
        // Finishes and destroys the activity first, then advances the looper 10 s so anything it
        // left scheduled comes due after destruction.
        mActivity.finish();
        mScreen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Identity check: the latest dialog is still the one from before, so no dialog opened
        // after destroy.
        assertTrue(ShadowDialog.getLatestDialog() == updating);
    }
}

package com.cyrero.allplay.musicbox.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cyrero.allplay.musicbox.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.Screens;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MusicBoxActivityTest {
    private MusicBoxActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(MusicBoxActivity.class);
        idle();
    }

    private void tapRow(int listId, int position) {
        Screens.tapRow(mActivity, listId, position);
    }

    @Test
    public void backPopsAScreenAndOnTheLastOneOffersQuitOrChoosePlayer() {
        tapRow(R.id.fragment_playerlist_view, 0);
        assertTrue(mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof MusicFragment);
        tapRow(R.id.list_options, 0);
        assertTrue(mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof MusicOnDeviceFragment);

        mActivity.onBackPressed();
        idle();
        assertTrue(mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof MusicFragment);

        mActivity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.dialog_pick_device), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof PlayerListFragment);

        mActivity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void anUpdateResultFromTheSdksThreadShowsItsDialog() throws InterruptedException {
        Player kitchen = MusicBoxControllerApplication.getPlayerManager().getPlayer("net.allplay.MediaPlayer.1001");
        kitchen.updateFirmware();
        idle();
        Thread sdk = new Thread(() -> mActivity.onPlayerUpdateStatusChanged(kitchen, UpdateStatus.SUCCESSFUL));
        sdk.start();
        sdk.join();
        idle();
        assertEquals(mActivity.getString(R.string.dialog_firmware_update_success_dialog_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.settings_detail_dialog_title)).getText().toString());
    }
}

/*
 * Exercises the settings reached from Music for a chosen player: the Players, Tools and About
 * tabs, the player detail page (rename, auto update, password, restart, reset, wireless
 * onboarding, firmware update), its warnings and error dialogs, and the telnet reader behind the
 * player-mode lookup. openSettings taps a player-list row and then the Settings option, and
 * openDetails goes on to open a player's details from the Players tab, whose row order differs
 * from the player list. The dialog helpers always act on the most recently created dialog. Players
 * are found by display name, and most checks wait for the player's state to change.
 */
package com.cyrero.allplay.musicbox.fragments;

import static com.cyrero.allplay.musicbox.Screens.idle;
import static com.cyrero.allplay.musicbox.Screens.text;
import static com.cyrero.allplay.musicbox.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.Screens;
import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;
import com.cyrero.allplay.musicbox.activities.StartActivity;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.utils.TelnetOperator;
import com.cyrero.allplay.musicbox.utils.Utils;
import com.cyrero.allplay.musicbox.views.DialogPasswordAuth;
import com.cyrero.httpconnect.ui.HttpConnectActivity;
import com.qualcomm.qce.allplay.controllersdk.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The player details read each player's mode from the telnet stand-in of the runs (stubs/servers/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MusicBoxActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(MusicBoxActivity.class);
        idle();
    }

    private View screen() {
        return mActivity.getWindow().getDecorView();
    }

    /** Player list row 0 Bedroom, 1 Kitchen, 2 Living Room; then Music > Settings. */
    private void openSettings(int playerRow) {
        Screens.tapRow(mActivity, R.id.fragment_playerlist_view, playerRow);
        // Option row 3 of the Music options list is Settings.
        Screens.tapRow(mActivity, R.id.list_options, 3);
        assertTrue(mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof SettingsBarFragment);
    }

    /** The Players tab's row of that player (0 Kitchen, 1 Living Room, 2 Bedroom). */
    private View playerRow(int position) {
        // The Players tab lists players in its own order, so a position here does not match the
        // same position in the player list.
        return Screens.row(mActivity, R.id.settings_bar_player_list, position);
    }

    /**
     * Both indices must name the same player in their own orders: (1, 0) is Kitchen both ways, (2,
     * 1) Living Room and (0, 2) Bedroom.
     */
    private void openDetails(int playerRow, int settingsRow) {
        openSettings(playerRow);
        // Tapping the address in a Players-tab row is what opens the detail page.
        playerRow(settingsRow).findViewById(R.id.settings_bar_player_list_address).performClick();
        idle();
        assertTrue(mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof SettingsDetailFragment);
    }

    private Player player(String name) {
        for (Player player : MusicBoxControllerApplication.getPlayerManager().getAllPlayPartyModePlayers()) {
            if (name.equals(player.getDisplayName())) {
                return player;
            }
        }
        // Throwing with the name makes a missing player fail the test and report which player was
        // looked for.
        throw new AssertionError(name);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle();
    }

    private Dialog dialog() {
        // The latest dialog can be an older one that is still showing, so callers that need a new
        // dialog wait on its title first.
        return ShadowDialog.getLatestDialog();
    }

    private String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private void dialogClick(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    private void waitForDialog(String title) {
        // The null and isShowing checks cover the moments before any dialog exists or after the
        // last one closed; matching the title tells the new dialog apart from an older one that is
        // still the latest.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.settings_detail_dialog_title) != null
                && title.equals(dialogText(R.id.settings_detail_dialog_title)));
    }

    private void enterPassword(String password) {
        // Waits until the newest dialog is the password prompt before typing, since it can open
        // after another dialog is confirmed.
        waitFor(() -> dialog() instanceof DialogPasswordAuth && dialog().isShowing());
        ((EditText) dialog().findViewById(R.id.setting_detail_option_password_auth)).setText(password);
        dialogClick(R.id.settings_detail_password_auth_ok);
    }

    private boolean onPlayerList() {
        return mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof PlayerListFragment;
    }

    @Test
    public void settingsTabsShowPlayersToolsAndAbout() {
        openSettings(1);
        assertEquals("Kitchen", text(playerRow(0), R.id.settings_bar_player_list_name));
        // The selected player's checkmark is identified by the drawable its background was created
        // from: checked for Kitchen, unchecked for the next row.
        assertEquals(R.drawable.icon_checkmark_checked,
                shadowOf(playerRow(0).findViewById(R.id.settings_bar_player_list_select).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_checkmark_unchecked,
                shadowOf(playerRow(1).findViewById(R.id.settings_bar_player_list_select).getBackground()).getCreatedFromResId());
        // Tapping the info icon of row 1 selects Living Room, and its checkmark switches to
        // checked.
        playerRow(1).findViewById(R.id.settings_bar_player_list_info).performClick();
        idle();
        assertEquals("Living Room", MusicBoxControllerApplication.getPlayerManager().getCurrentSelectedPlayer().getDisplayName());
        assertEquals(R.drawable.icon_checkmark_checked,
                shadowOf(playerRow(1).findViewById(R.id.settings_bar_player_list_select).getBackground()).getCreatedFromResId());

        click(R.id.settings_bar_menu_about);
        assertEquals("1.0", text(screen(), R.id.settings_bar_about_option_version));
        click(R.id.settings_bar_about_option_legal_notice);
        assertEquals("Legal notice", dialogText(R.id.settings_detail_dialog_title));
        // The single-button dialog is closed through its OK button before switching tabs.
        dialogClick(R.id.settings_detail_password_dialog_single_button_ok);

        click(R.id.settings_bar_menu_tools);
        click(R.id.settings_bar_tools_option_tool);
        assertEquals("Reset AllPlay", dialogText(R.id.settings_detail_dialog_title));
        dialogClick(R.id.settings_detail_password_auth_ok);
        // Confirming "Reset AllPlay" finishes this activity and starts StartActivity with an
        // intent.
        assertTrue(mActivity.isFinishing());
        Intent restart = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        // Building StartActivity from that same intent shows the onboarding button, so the reset
        // leads back to first-run setup.
        Activity start = Robolectric.buildActivity(StartActivity.class, restart).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.button_onboarding).getVisibility());
    }

    @Test
    public void playerDetailsShowThePlayerAndRenameAutoUpdateAndSetItsPassword() {
        openDetails(1, 0);
        assertEquals("Kitchen", text(screen(), R.id.setting_detail_option_play_name));
        assertEquals("127.0.0.11", text(screen(), R.id.setting_detail_option_ip_address));
        assertEquals("00:1A:2B:3C:4D:01", text(screen(), R.id.setting_detail_option_mac_address));
        assertEquals("1.2.0", text(screen(), R.id.setting_detail_option_firmwareVersion));
        assertEquals(R.drawable.icon_bars_4,
                shadowOf(mActivity.findViewById(R.id.setting_detail_option_signal_strength).getBackground()).getCreatedFromResId());
        // The wireless network name is filled in later than the other fields, so it is waited for
        // rather than asserted directly.
        waitFor(() -> "HomeNet".equals(text(screen(), R.id.setting_detail_option_wireless_network)));

        click(R.id.setting_detail_option_auto_update);
        waitFor(() -> player("Kitchen").isAutoUpdate());

        // The reference is kept before the rename because player("Kitchen") can no longer find the
        // player once its name is "Den".
        Player kitchen = player("Kitchen");
        click(R.id.setting_detail_option_play_name);
        EditText name = (EditText) mActivity.findViewById(R.id.setting_detail_option_change_playerName);
        name.setText("Den");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The rename must both reach the player and return to the detail page before the password
        // steps run.
        waitFor(() -> "Den".equals(kitchen.getDisplayName())
                && mActivity.getFragmentSwitchAdapter().getCurFragment() instanceof SettingsDetailFragment);

        click(R.id.settings_detail_password_switch_des);
        assertEquals("Set password", dialogText(R.id.settings_detail_dialog_title));
        // Confirming the "Set password" dialog opens the form for the new password and its
        // confirmation.
        dialogClick(R.id.settings_detail_password_auth_ok);
        ((EditText) mActivity.findViewById(R.id.settings_detail_change_password_new_password)).setText("secret1");
        EditText confirm = (EditText) mActivity.findViewById(R.id.settings_detail_change_password_confirm_password);
        confirm.setText("secret1");
        confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A password set from matching entries sends the app back to the player list and marks
        // Kitchen as password-protected.
        waitFor(this::onPlayerList);
        waitFor(kitchen::isPasswordSet);
    }

    @Test
    public void renamingAPlayerThatHasGoneShowsTheError() {
        openDetails(1, 0);
        // Stopping the controller drops the players, so the later rename cannot reach Kitchen and
        // ends in the error dialog.
        MusicBoxControllerApplication.getPlayerManager().stopController();
        idle();
        click(R.id.setting_detail_option_play_name);
        EditText name = (EditText) mActivity.findViewById(R.id.setting_detail_option_change_playerName);
        name.setText("Den");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForDialog(mActivity.getString(R.string.error_dialog_title));
    }

    @Test
    public void aPlayerGoneWhileATaskRunsTakesNoCommandAndNoEventOfIt() throws InterruptedException {
        openDetails(1, 0);
        Player kitchen = player("Kitchen");
        // Passes false to setmNeedUpdateSettingsInfoUI before the controller stops.
        MusicBoxControllerApplication.getInstance().setmNeedUpdateSettingsInfoUI(false);
        MusicBoxControllerApplication.getPlayerManager().stopController();
        // The sleep lets other threads run for 6.5 s of real time; the idle after it then runs
        // whatever they posted to the main looper.
        Thread.sleep(6500);
        idle();
        SettingsDetailFragment details = (SettingsDetailFragment) mActivity.getFragmentSwitchAdapter().getCurFragment();
        // The player events are fed to the fragment directly for a player that is already gone,
        // and the reset after them must show the player-removed error instead of sending a
        // command.
        details.onPlayerUpdateAvailable(kitchen);
        details.onPlayerAutoUpdateChanged(kitchen, true);
        click(R.id.setting_detail_option_reset);
        assertEquals(mActivity.getString(R.string.error_player_removed_title), dialogText(R.id.settings_detail_dialog_title));
    }

    @Test
    public void nameAndPasswordRulesShowTheirWarnings() {
        openDetails(1, 0);
        click(R.id.setting_detail_option_play_name);
        EditText name = (EditText) mActivity.findViewById(R.id.setting_detail_option_change_playerName);
        View nameWarning = mActivity.findViewById(R.id.settings_detail_change_playerName_warn_des);
        // Both names show the warning: a blank name of two spaces, and "Seventeen letters", which
        // is 17 characters (9 + a space + 7).
        for (String bad : new String[] {"  ", "Seventeen letters"}) {
            name.setText(bad);
            name.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(View.VISIBLE, nameWarning.getVisibility());
        }
        mActivity.onBackPressed();
        idle();

        click(R.id.settings_detail_password_switch_des);
        dialogClick(R.id.settings_detail_password_auth_ok);
        EditText first = (EditText) mActivity.findViewById(R.id.settings_detail_change_password_new_password);
        EditText confirm = (EditText) mActivity.findViewById(R.id.settings_detail_change_password_confirm_password);
        TextView warning = (TextView) mActivity.findViewById(R.id.settings_detail_change_password_warn_des);
        // Each case is new password, confirmation and the string resource name of the warning
        // expected: three characters, a space, six zeros, and two passwords that do not match.
        String[][] cases = {
            {"abc", "abc", "setting_detail_change_password_rule1"},
            {"pass word", "pass word", "setting_detail_change_password_rule3"},
            {"000000", "000000", "setting_detail_change_password_rule3"},
            {"secret1", "secret2", "setting_detail_change_password_rule2"},
        };
        for (String[] c : cases) {
            first.setText(c[0]);
            confirm.setText(c[1]);
            confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(View.VISIBLE, warning.getVisibility());
            // Each warning is compared with the text of its string resource, looked up by name, so
            // the test checks which rule fired, not just that a warning appeared.
            int rule = mActivity.getResources().getIdentifier(c[2], "string", mActivity.getPackageName());
            assertEquals(mActivity.getString(rule), warning.getText().toString());
        }
        // None of the rejected entries may set a password on Kitchen.
        assertFalse(player("Kitchen").isPasswordSet());
    }

    @Test
    public void aPlayerWithAPasswordAsksForItUntilTheRightOneLetsTheRestartThrough() {
        // Living Room has a password, so the restart asks for it after the confirmation dialog.
        openDetails(2, 1);
        click(R.id.setting_detail_option_restart);
        dialogClick(R.id.settings_detail_password_auth_ok);
        enterPassword("wrong123");
        waitForDialog("Error");
        // A wrong password brings up an "Error" dialog whose message is the text of the rule4
        // string.
        assertEquals(mActivity.getString(R.string.setting_detail_change_password_rule4), dialogText(R.id.settings_detail_dialog_message));
        dialogClick(R.id.settings_detail_password_dialog_single_button_ok);
        enterPassword("abcd1234");
        waitFor(this::onPlayerList);
        // After the right password the app returns to the list, and the restart is done once all
        // three players are listed again.
        waitFor(() -> MusicBoxControllerApplication.getPlayerManager().getAllPlayPartyModePlayers().size() == 3);
    }

    @Test
    public void wirelessNetworkOfAnUnconfiguredPlayerOpensOnboardingAndItsResultReturnsToTheList() {
        openDetails(0, 2);
        // Bedroom shows "Select" as its wireless network, so tapping it starts HttpConnectActivity
        // with the player's name as an extra.
        waitFor(() -> "Select".equals(text(screen(), R.id.setting_detail_option_wireless_network)));
        click(R.id.setting_detail_option_wireless_network);
        Intent onboarding = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(HttpConnectActivity.class.getName(), onboarding.getComponent().getClassName());
        assertEquals("Bedroom", onboarding.getStringExtra("com.cyrero.allplay.onboarding.device.name"));
        // Delivering result code 1 with the setting-result action sends the app back to the player
        // list.
        shadowOf(mActivity).receiveResult(onboarding, 1, new Intent("com.cyrero.allplay.onboarding.setting.result"));
        idle();
        assertTrue(onPlayerList());
    }

    @Test
    public void firmwareUpdatesShowTheirStartAndThenSuccessOrAfterTheRetriesFailure() {
        openDetails(1, 0);
        click(R.id.setting_detail_option_check_for_update);
        assertEquals("Update available", dialogText(R.id.settings_detail_dialog_title));
        dialogClick(R.id.settings_detail_password_auth_ok);
        waitForDialog("Updating firmware");
        dialogClick(R.id.settings_detail_password_dialog_single_button_ok);
        // Closing the "Updating firmware" dialog returns to the player list; five seconds of
        // looper time later the app shows "Update done" and Kitchen reports 1.3.0.
        assertTrue(onPlayerList());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitForDialog("Update done");
        assertEquals("1.3.0", player("Kitchen").getFirmwareVersion());
        dialogClick(R.id.settings_detail_password_dialog_single_button_ok);

        openDetails(2, 1);
        click(R.id.setting_detail_option_check_for_update);
        dialogClick(R.id.settings_detail_password_auth_ok);
        enterPassword("abcd1234");
        waitForDialog("Updating firmware");
        dialogClick(R.id.settings_detail_password_dialog_single_button_ok);
        // Runs at most six rounds of ten seconds of looper time (60 s in all), stopping early once
        // the latest dialog reads "Update failed".
        for (int i = 0; i < 6 && !"Update failed".equals(dialogText(R.id.settings_detail_dialog_title)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Screens.waitFor(() -> true);
        }
        waitForDialog("Update failed");
        // The failed update leaves Living Room reporting 1.3.0.
        assertEquals("1.3.0", player("Living Room").getFirmwareVersion());
    }

    @Test
    public void theTelnetModeReadEndsOnAColouredPromptAndReportsZeroWhenNoPlayerAnswers() throws Exception {
        String prompt = "\u001b[1;32mroot@AllPlay\u001b[0m:/# \u001b[0m";
        // One thread runs the socket server and the other runs the TelnetOperator client, so the
        // client's blocking reads have a server answering them.
        ExecutorService threads = Executors.newFixedThreadPool(2);
        // Port 0 picks a free local port, with a backlog of one connection, bound to the loopback
        // address.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            threads.submit(() -> {
                try (Socket client = server.accept()) {
                    OutputStream out = client.getOutputStream();
                    out.write(("BusyBox\r\n" + prompt).getBytes(StandardCharsets.US_ASCII));
                    // The server reads until '\r', which ends the command line the client sends
                    // after the first prompt, and only then writes the answer line and the prompt
                    // again.
                    while (client.getInputStream().read() != '\r') {
                    }
                    out.write(("system.@system[0].state=configured\r\n" + prompt).getBytes(StandardCharsets.US_ASCII));
                    // Reading one more byte keeps the connection open until the client sends more
                    // or closes its side.
                    client.getInputStream().read();
                }
                return null;
            });
            // A CopyOnWriteArrayList lets the callback add answers from the client thread while
            // this thread reads them.
            List<String> answers = new CopyOnWriteArrayList<>();
            threads.submit(() -> {
                TelnetOperator telnet = new TelnetOperator("127.0.0.1", server.getLocalPort(), "root", "password");
                telnet.sendCommand("uci show system.@system[0].state", answers::add);
                telnet.close();
                return null;
            }).get(5, TimeUnit.SECONDS);
            assertTrue(answers.get(0).contains("=configured"));
        } finally {
            threads.shutdownNow();
        }

        List<Integer> modes = new CopyOnWriteArrayList<>();
        Utils.getPlayerModeByTelnet("127.0.0.99", modes::add);
        waitFor(() -> modes.contains(0));
    }
}

/*
 * Drives the speaker set-up activity through whole flows against a speaker HTTP service at
 * 127.0.0.2. The flows are joining from the first start, a wrong admin password with a wrong
 * network key, and the two ways the screen behaves when opened from a player's settings with a
 * device-name extra. Helpers open the activity, read the pager page and the action bar's two
 * words, answer the speaker password dialog, and pick a network with its key. configured reports
 * which saved network the WifiManager shadow last enabled, and speakerPage reads back what the
 * speaker stored. Each open call replaces mActivity.
 */
package com.cyrero.httpconnect.ui;

import static com.cyrero.allplay.musicbox.Screens.idle;
import static com.cyrero.allplay.musicbox.Screens.text;
import static com.cyrero.allplay.musicbox.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.Screens;
import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;
import com.cyrero.allplay.musicbox.activities.StartActivity;
import com.cyrero.allplay.musicbox.views.DialogPasswordAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import host.Wifi;

/** Talks to the speaker set-up stand-in of the runs (stubs/servers/start.sh) at 127.0.0.2. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectActivityTest {
    private HttpConnectActivity mActivity;

    @Before
    public void setUp() {
        // Called with the application context before each test, ahead of any activity being built.
        Wifi.showNetworks(RuntimeEnvironment.getApplication());
    }

    /** Opened from a player's settings, with the phone on the speaker's access point. */
    private void openFromSettings() {
        Wifi.connect(RuntimeEnvironment.getApplication(), "AJ_Speaker1");
        open(new Intent(RuntimeEnvironment.getApplication(), HttpConnectActivity.class)
                .putExtra("com.cyrero.allplay.onboarding.device.name", "Bedroom"));
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume before the test reads it.
        mActivity = Robolectric.buildActivity(HttpConnectActivity.class, intent).setup().get();
        idle();
    }

    private int page() {
        return ((ViewPager) mActivity.findViewById(R.id.viewpager_onboarding)).getCurrentItem();
    }

    /** The action bar's left and right words. */
    private String titles() {
        // The two words are joined with a bar, so an empty right word shows as a trailing bar, as
        // in "Skip|".
        return text(mActivity.getSupportActionBar().getCustomView(), R.id.tv_title_back) + "|"
                + text(mActivity.getSupportActionBar().getCustomView(), R.id.tv_title_right);
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types the speaker's admin password into the dialog the 401 brought up. */
    private void speakerPassword(String password) {
        // Waits rather than reading at once, because the dialog appears asynchronously. After a
        // wrong password, the same wait catches the dialog when it is asked again.
        waitFor(() -> dialog() instanceof DialogPasswordAuth && dialog().isShowing());
        ((EditText) dialog().findViewById(R.id.setting_detail_option_password_auth)).setText(password);
        dialog().findViewById(R.id.settings_detail_password_auth_ok).performClick();
        idle();
    }

    /** Picks a home network on page 2 and gives it a key. */
    private void join(String network, String key) {
        // Only valid on the second page (index 1). Every visible row whose SSID matches is tapped.
        // The SSID shown in the dialog then proves a row matched, since otherwise the latest
        // dialog would be some other one.
        assertEquals(1, page());
        for (int i = 0; i < Screens.list(mActivity, R.id.connect_wifi_list).getChildCount(); i++) {
            if (network.equals(text(Screens.row(mActivity, R.id.connect_wifi_list, i), R.id.connectWifiSSID))) {
                Screens.tapRow(mActivity, R.id.connect_wifi_list, i);
            }
        }
        assertEquals(network, ((TextView) dialog().findViewById(R.id.wifi_ssid)).getText().toString());
        ((EditText) dialog().findViewById(R.id.wifi_password)).setText(key);
        dialog().findViewById(R.id.connect).performClick();
        idle();
    }

    /**
     * Sends admin:admin as Basic credentials, Base64-encoded as the Authorization header needs,
     * and returns the whole body as UTF-8 text.
     */
    private static String speakerPage() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.2/cgi-bin/luci").openConnection();
        conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            in.transferTo(page);
            return page.toString(StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aNewSpeakerJoinsTheHomeNetworkFromTheFirstStart() throws IOException {
        // The onboarding button starts the set-up activity. Its intent is taken from the start
        // activity's shadow and opened here, so the test runs the flow the app itself asked for.
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(R.id.button_onboarding).performClick();
        open(shadowOf(start).getNextStartedActivity());
        assertEquals(0, page());
        // On the first page there is no right word, and the left one offers to skip.
        assertEquals("Skip|", titles());
        assertEquals("AJ_Speaker1", text(Screens.row(mActivity, R.id.listView, 0), R.id.wifiSsid));

        Screens.tapRow(mActivity, R.id.listView, 0);
        WifiManager wifi = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WifiConfiguration keeps SSIDs in double quotes, hence the escaped quotes. Tapping the
        // speaker row must have saved and enabled that network.
        assertEquals("\"AJ_Speaker1\"", configured(wifi));
        Wifi.connect(RuntimeEnvironment.getApplication(), "AJ_Speaker1");
        // Advancing the main looper's clock six seconds lets posted delayed work run after the
        // phone joins the speaker. Only then does the pager reach page 1 and the name field fill
        // with the SSID minus its AJ_ start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        idle();
        assertEquals(1, page());
        assertEquals("Back|Skip", titles());
        assertEquals("Speaker1", ((EditText) mActivity.findViewById(R.id.input_device_name)).getText().toString());

        join("HomeNet", "homekey123");
        speakerPassword("admin");
        // Success is a dialog whose title says the speaker is connected. Earlier dialogs may lack
        // that title view, hence the null check.
        waitFor(() -> dialog().findViewById(R.id.settings_detail_dialog_title) != null
                && "The speaker is connected.".equals(text(dialog().getWindow().getDecorView(), R.id.settings_detail_dialog_title)));
        // By now the phone has been moved to the home network, and the speaker has stored the
        // chosen name and network.
        assertEquals("\"HomeNet\"", configured(wifi));
        assertTrue(speakerPage(), speakerPage().contains("name=Speaker1, network=HomeNet"));
        dialog().findViewById(R.id.settings_detail_password_auth_cancel).performClick();
        // Closing the success dialog goes on to the main music screen.
        assertEquals(MusicBoxActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingWhileThePhoneJoinsASpeakerDropsTheLaterCheck() {
        // Built without the settings extra, as it is from the first start.
        ActivityController<HttpConnectActivity> screen = Robolectric.buildActivity(HttpConnectActivity.class).setup();
        mActivity = screen.get();
        idle();
        Screens.tapRow(mActivity, R.id.listView, 0);
        // The activity is torn down after the speaker row is tapped but before the phone joins.
        // The seven seconds of looper time must therefore not move the pager off page 0.
        screen.pause().stop().destroy();
        Wifi.connect(RuntimeEnvironment.getApplication(), "AJ_Speaker1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, page());
    }

    private static String configured(WifiManager wifi) {
        // first of the Pair is the network id most recently enabled. null is returned when no
        // saved network has that id.
        int last = shadowOf(wifi).getLastEnabledNetwork().first;
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (config.networkId == last) {
                return config.SSID;
            }
        }
        return null;
    }

    @Test
    public void aWrongSpeakerPasswordIsAskedAgainAndAWrongKeyShowsThePasswordError() {
        openFromSettings();
        join("HomeNet", "wrongkey1");
        // A wrong admin password brings the password dialog back. The right one lets set-up go on,
        // and the wrong network key then ends in the set-up failed alert.
        speakerPassword("nimda");
        speakerPassword("admin");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Set-up failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The network key is wrong.", shadowOf(error).getMessage().toString());
    }

    @Test
    public void openedFromAPlayersSettingsItsBarRefreshesAndGoesBack() {
        openFromSettings();
        assertEquals("Back|Refresh", titles());
        mActivity.findViewById(R.id.tv_title_right).performClick();
        // The right word refreshes the network list, which shows a progress dialog.
        assertTrue(dialog() instanceof ProgressDialog && dialog().isShowing());
        mActivity.findViewById(R.id.tv_title_back).performClick();
        assertTrue(mActivity.isFinishing());
        // Going back this way finishes with result code 0, which is Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void openedFromAPlayersSettingsItReturnsItsResult() {
        openFromSettings();
        // The device name here comes from the intent extra, not from the SSID.
        assertEquals("Bedroom", ((EditText) mActivity.findViewById(R.id.input_device_name)).getText().toString());
        // An empty key is typed for this network.
        join("CafeOpen", "");
        speakerPassword("admin");
        waitFor(mActivity::isFinishing);
        // The result code is 1, Activity.RESULT_FIRST_USER rather than RESULT_OK, and the result
        // intent carries the settings result action.
        assertEquals(1, shadowOf(mActivity).getResultCode());
        assertEquals("com.cyrero.allplay.onboarding.setting.result", shadowOf(mActivity).getResultIntent().getAction());
    }
}

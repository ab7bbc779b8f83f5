/*
 * Host part, not app code: puts the phone on a Wi-Fi network, with an IP on this machine
 * (127.0.0.1), and shows it the networks around (a new speaker's set-up access point and home
 * networks of each kind), through Robolectric's shadows of the connectivity and Wi-Fi services.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import android.net.wifi.ScanResult;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public final class Wifi {
    private Wifi() {
    }

    /** Joins the network and returns its NetworkInfo, which Wi-Fi broadcasts carry. */
    public static NetworkInfo connect(Context context, String ssid) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        return wifi;
    }

    /** What a Wi-Fi scan finds: the speaker's access point, then open, WPA2, WEP and enterprise networks. */
    public static void showNetworks(Context context) {
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                network("AJ_Speaker1", "[ESS]", -45),
                network("HomeNet", "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]", -60),
                network("CafeOpen", "[ESS]", -75),
                network("OldWep", "[WEP][ESS]", -85),
                network("Corp", "[WPA2-EAP-CCMP][ESS]", -95)));
    }

    private static ScanResult network(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = String.format("02:00:00:00:00:%02x", Math.abs(ssid.hashCode()) % 256);
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2412;
        return result;
    }
}

/*
 * Wraps the system WifiManager, taken from the application context. scanForWifi registers a
 * receiver for scan results, turns Wi-Fi on if needed and starts a scan. The receiver stays
 * registered and reports each later result broadcast too, until unregisterWifiManager or stop.
 * connectToAP picks the configuration fields by the security that getScanResultSecurity reads from
 * the capabilities string, the same string the other static helpers read.
 */
package com.cyrero.httpconnect.wifimanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.github.snowdream.android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for Wi-Fi networks and joins them through Android's WifiManager, and reads a network's
 * security from its scan result's capabilities, such as "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]".
 */
public class IskWifiManager {
    private static final String TAG = "IskWifiManager";
    private final Context mContext;
    private final WifiManager mWifiManager;
    /**
     * At most one scan receiver is kept; a new scan replaces it.
     */
    private BroadcastReceiver mScanReceiver;

    public IskWifiManager(Context context) {
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Starts a scan; the listener gets the networks found, those whose SSID starts with ssidPrefix
     * when it is not null.
     */
    public void scanForWifi(Context context, final WifiManagerListener listener, final String ssidPrefix) {
        unregisterWifiManager();
        mScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                List<ScanResult> results = new ArrayList<ScanResult>();
                List<ScanResult> found = mWifiManager.getScanResults();
                if (found != null) {
                    for (ScanResult result : found) {
                        // With a prefix, networks with a null SSID are left out; with no prefix
                        // every result passes.
                        if (ssidPrefix == null || (result.SSID != null && result.SSID.startsWith(ssidPrefix))) {
                            results.add(result);
                        }
                    }
                }
                // Gets an empty list when the system gives no results.
                listener.onScanResultComplete(results);
            }
        };
        mContext.registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (!mWifiManager.isWifiEnabled()) {
            // A scan cannot run with Wi-Fi off, so it is switched on first.
            mWifiManager.setWifiEnabled(true);
        }
        mWifiManager.startScan();
    }

    public void unregisterWifiManager() {
        if (mScanReceiver != null) {
            mContext.unregisterReceiver(mScanReceiver);
            mScanReceiver = null;
        }
    }

    public void stop() {
        unregisterWifiManager();
    }

    /** Joins the network, with the password as its security needs it. */
    public boolean connectToAP(String ssid, String password, String capabilities) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration wants a plain-text SSID in double quotes. The same quoting marks the
        // WEP key and the pre-shared key as text passphrases rather than hex.
        config.SSID = "\"" + ssid + "\"";
        switch (getScanResultSecurity(capabilities)) {
            case WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                break;
            case WPA_PSK:
            case WPA2_PSK:
                config.preSharedKey = "\"" + password + "\"";
                break;
            // Only the key management is set for EAP; no credentials are given.
            case WPA_EAP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        int networkId = mWifiManager.addNetwork(config);
        Log.d(TAG, "connect to " + ssid + ", network id " + networkId);
        // addNetwork returns -1 on failure. The && chain stops at the first step that fails and
        // returns false.
        return networkId != -1 && mWifiManager.enableNetwork(networkId, true) && mWifiManager.reconnect();
    }

    /** The SSID of the network joined, in quotes as Android gives it, or null. */
    public String getCurrentNetworkSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null ? null : info.getSSID();
    }

    public static AuthType getScanResultSecurity(String capabilities) {
        // The order matters: "[WPA2-EAP-CCMP]" contains "EAP" and is caught before the PSK tests,
        // and "WPA2-PSK" is tried before plain "PSK", which it also contains. Example:
        // "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]" gives WPA2_PSK, "[ESS]" gives OPEN, and null gives
        // ANY.
        if (capabilities == null) {
            return AuthType.ANY;
        } else if (capabilities.contains("WEP")) {
            return AuthType.WEP;
        } else if (capabilities.contains("EAP")) {
            return AuthType.WPA_EAP;
        } else if (capabilities.contains("WPA2-PSK")) {
            return AuthType.WPA2_PSK;
        } else if (capabilities.contains("PSK")) {
            return AuthType.WPA_PSK;
        }
        return AuthType.OPEN;
    }

    public static boolean getScanResultWep(String capabilities) {
        return capabilities != null && capabilities.contains("WEP");
    }

    /** 0 without WPA, 1 for WPA, 2 for WPA2, 3 for both. */
    public static int getScanResultWpaVersion(String capabilities) {
        // Example: "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]" has both tags, so the result is 1 | 2 = 3.
        int version = 0;
        if (capabilities != null) {
            if (capabilities.contains("[WPA-")) {
                version |= 1;
            }
            if (capabilities.contains("[WPA2-")) {
                version |= 2;
            }
        }
        return version;
    }

    /** The key management of the WPA networks, such as "PSK" or "EAP", or null without WPA. */
    public static String getScanResultWpaSuites(String capabilities) {
        if (getScanResultWpaVersion(capabilities) == 0) {
            return null;
        }
        // EAP anywhere in the string, even on only one of the two WPA versions, gives "EAP".
        return capabilities.contains("EAP") ? "EAP" : "PSK";
    }
}

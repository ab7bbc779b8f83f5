/*
 * Callback interface through which a finished Wi-Fi scan delivers its list of scan results.
 */
package com.cyrero.httpconnect.wifimanager;

import android.net.wifi.ScanResult;

import java.util.List;

public interface WifiManagerListener {
	
    public void onScanResultComplete(List<ScanResult> wifiScanResult);
}

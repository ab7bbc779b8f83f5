/*
 * Declares what the onboarding pages need from their host activity: scan lists, current and
 * selected networks, connect actions and page switching.
 */
package com.cyrero.httpconnect.ui;

import android.net.wifi.ScanResult;

import java.util.List;

public interface IHandleHttpConnOnUI {

	/**
	 * Pager page indexes: the device list is page 0, the router list page 1.
	 */
	static final int ITEM_FRAGMENT_SCANALLPLAY = 0;
	static final int ITEM_FRAGMENT_SCANROUTER = 1;

	public void handleScanWifiOnClick();

	public List<ScanResult> handleGetAllPlayWiFiNetwork();

	public List<ScanResult> handleGetRouterWiFiNetwork();

	public ScanResult handleGetCurrentNetwork();

	public void handleSetSelectedDevice(ScanResult network);

	public ScanResult handleGetSelectedDevice();

	public void handleSetSelectedTarget(ScanResult network);

	public ScanResult handleGetSelectedTarget();

	public void handleSetDeviceName(String name);

	public void handleConnectToAP(ScanResult network, String password);

	public void handleHttpConn();

	public void setCurrentFragmentItem(int id);

	/**
	 * Called by the host on the current page's fragment once a scan has refilled the lists.
	 */
	interface IScanWifiCallBack {
		public void onScanWifiCompleted();
	}

}

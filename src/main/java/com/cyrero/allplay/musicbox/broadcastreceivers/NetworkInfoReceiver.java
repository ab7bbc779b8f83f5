/*
 * Reacts to Wi-Fi and connectivity broadcasts by updating the application's global IP address and
 * stopping or restarting the playback manager's controller. A connected Wi-Fi network with a
 * usable IP restarts the controller. A connected one without a usable IP clears the IP and stops
 * the controller, and a disconnected one stops it.
 */
package com.cyrero.allplay.musicbox.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.PlayBackManager;
import com.cyrero.allplay.musicbox.utils.ControllerUtils;
import com.github.snowdream.android.util.Log;

public class NetworkInfoReceiver extends BroadcastReceiver {

	private final static String TAG = "NetworkInfoReceiver";

	/**
	 * Holds the SSID of the connected Wi-Fi network and is reset to null whenever the handler ends
	 * with shutdown set.
	 */
	private static String sSsid = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, action);
		if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				|| action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
				|| action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			NetworkInfo networkInfo = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Starts true, so broadcasts with no network info, or with another type or state,
			// clear the SSID without touching the controller.
			boolean shouldShutdown = true;
			if (networkInfo != null) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
						&& networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
					String ssid = ControllerUtils.getLocalSSID(context);
					sSsid = ssid;
					String ip = ControllerUtils.getLocalIPAddress(context);
					// An unusable address counts as no connection: the global IP is cleared and
					// the controller is stopped.
					if (isValidIPAddress(ip)) {
						setCurrentIPAddress(ip);
						shouldShutdown = false;
					} else {
						setCurrentIPAddress(null);
						shouldShutdown = true;
					}
					shutdownControllerSDK(shouldShutdown);
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
						&& networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
					shouldShutdown = true;
					shutdownControllerSDK(shouldShutdown);
				}
				Log.d(TAG, networkInfo.toString());
			}
			if (shouldShutdown) {
				sSsid = null;
			}
		}
	}

	private boolean isValidIPAddress(String ip) {
		if (ip == null || ip.equals("0.0.0.0") || ip.equals("")) {
			return false;
		}
		return true;
	}

	private void setCurrentIPAddress(String ip) {
		MusicBoxControllerApplication.updateGlobalIPAddress(ip);
	}

	private void shutdownControllerSDK(boolean shutdown) {
		PlayBackManager playerMgr = MusicBoxControllerApplication
				.getPlayerManager();
		// Null when the application has not created its managers yet, in which case nothing is
		// done.
		if (playerMgr != null) {
			if (shutdown) {
				//stop musicbox
				playerMgr.stopController();
			} else {
				//stop musicbox and start musicbox
				playerMgr.stopController();
				playerMgr.startController();
			}
		}
	}
}

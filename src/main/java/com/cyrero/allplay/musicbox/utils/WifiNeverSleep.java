/*
 * Tries to keep Wi-Fi awake while the device sleeps. It writes the "never" Wi-Fi sleep policy into
 * system settings and reads the value back. If the stored value still differs, it falls back to
 * holding a full wake lock. That lock lives in a field until releaseWakeLock drops it. A failed
 * write is only logged, and the read-back still runs. If the read-back itself throws, no wake lock
 * is taken.
 */
package com.cyrero.allplay.musicbox.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import com.github.snowdream.android.util.Log;

public class WifiNeverSleep {

	private static final String TAG = "WifiNeverSleep";
	private final Context mContext;
	private PowerManager.WakeLock wakeLock;

	public WifiNeverSleep(Context context) {
		mContext = context;
	}

	@SuppressLint("InlinedApi")
	public void setWifiNeverSleep() {
		ContentResolver cr = mContext.getContentResolver();
		String WIFI_SLEEP_POLICY = Settings.Global.WIFI_SLEEP_POLICY;
		int set = Settings.Global.WIFI_SLEEP_POLICY_NEVER;
		try {
			Settings.System.putInt(cr, WIFI_SLEEP_POLICY, set);
		} catch (Exception e) {
			Log.e("setWifiNeverSleep", WIFI_SLEEP_POLICY);
			e.printStackTrace();
		}

		try {
			int current = Settings.System.getInt(cr, WIFI_SLEEP_POLICY);
			// Only a value different from the one just written counts as failure, so a successful
			// write never takes the wake lock.
			if(current != set) {
				Log.d("setWifiNeverSleep", WIFI_SLEEP_POLICY + ":" + current);
				acquireWakeLock();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void acquireWakeLock() {
		// The null check makes repeated calls no-ops, so at most one lock is ever held by this
		// object.
		if(wakeLock == null) {
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getCanonicalName());
			wakeLock.acquire();
		}
    }
	
	public void releaseWakeLock() {
		// The field is cleared only after a real release, so a new lock can be acquired
		// afterwards.
		if(wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}

/*
 * Reads this app's version name and version code from the package manager; the two lookups are
 * independent of each other.
 */
package com.cyrero.allplay.musicbox.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyrero.allplay.musicbox.R;

public class CustomUtils {

	public static String getVersion(Context context) {
		String version;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Falls back to a localized placeholder string when the package lookup fails.
			version = context.getString(R.string.version_unknown);  
		}
		return version;
	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pi.versionCode;  
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Stays 0 when the lookup fails.
		return versionCode;
	}
}

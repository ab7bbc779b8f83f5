package com.cyrero.allplay.musicbox.musicservices;

import com.github.snowdream.android.util.Log;

/** A log with its own tag, written only while debugging is on. */
public class pubLog {
	private static boolean sDebug = false;
	private String mTag = "pubLog";

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}

	public void setTag(String tag) {
		mTag = tag;
	}

	public void d(String msg) {
		if (sDebug) {
			Log.d(mTag, msg);
		}
	}
}

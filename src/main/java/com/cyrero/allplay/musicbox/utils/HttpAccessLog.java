/*
 * Keeps one eagerly made instance, which opens the log file in append mode on each call and closes
 * it again, so nothing stays open between writes.
 */
package com.cyrero.allplay.musicbox.utils;

import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.github.snowdream.android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Appends lines to the http_access.log file in the app's files directory. */
public class HttpAccessLog {
	private static final String TAG = "HttpAccessLog";
	private static final HttpAccessLog sInstance = new HttpAccessLog();

	public static HttpAccessLog getInstance() {
		return sInstance;
	}

	/**
	 * Synchronized on the single instance so two threads' lines do not mix. A failed write is
	 * logged and dropped, not thrown to the caller.
	 */
	public synchronized void writeLogToFile(String line) {
		File file = new File(MusicBoxControllerApplication.getControllerSDKDemoApplicationContext().getFilesDir(), "http_access.log");
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(line);
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
		}
	}
}

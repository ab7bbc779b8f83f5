/*
 * Hands out one shared CommonLog, created on first use, and resets its tag on each call, so every
 * holder logs under the latest tag.
 */
package com.cyrero.dlna.cybergarageAndroid.util;

import org.cybergarage.util.CommonLog;

public class LogFactory  {
	private static final String TAG = "CybergarageAndroid";
	
	private static CommonLog log = null;
	
	public static CommonLog createLog() {
		if(log == null) {
			log = new CommonLog();
		}
		log.setTag(TAG);
		return log;
	}
	
	public static CommonLog createLog(String tag) {
		if(log == null) log = new CommonLog();
		if(tag == null || tag.length() < 1) log.setTag(TAG);
		else log.setTag(tag);
		return log;
	}
}

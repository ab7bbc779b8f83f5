/*
 * Stand-in for CyberLink for Java's log (the library is not served): a tagged logcat log.
 */
package org.cybergarage.util;

import android.util.Log;

public class CommonLog {
    private String mTag = "CommonLog";

    public void setTag(String tag) {
        mTag = tag;
    }

    public void d(String msg) {
        Log.d(mTag, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(mTag, String.valueOf(msg));
    }
}

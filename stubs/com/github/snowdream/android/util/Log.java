/*
 * Stand-in for the snowdream Android logging library (the served 1.0.4 lacks the members the app
 * calls). It writes to logcat and, when file logging is on, appends each line to the file that the
 * FilePathGenerator names.
 */
package com.github.snowdream.android.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Log {
    private static boolean sEnabled = true;
    private static boolean sLog2Console = true;
    private static boolean sLog2File = false;
    private static String sGlobalTag = null;
    private static FilePathGenerator sFilePathGenerator = null;

    private Log() {
    }

    public static void setEnabled(boolean enabled) { sEnabled = enabled; }
    public static void setLog2ConsoleEnabled(boolean enabled) { sLog2Console = enabled; }
    public static void setLog2FileEnabled(boolean enabled) { sLog2File = enabled; }
    public static void setGlobalTag(String tag) { sGlobalTag = tag; }
    public static void setFilePathGenerator(FilePathGenerator generator) { sFilePathGenerator = generator; }

    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    public static void v(String tag, String msg) { log(android.util.Log.VERBOSE, tag, msg, null); }
    public static void v(String tag, String msg, Throwable tr) { log(android.util.Log.VERBOSE, tag, msg, tr); }
    public static void d(String tag, String msg) { log(android.util.Log.DEBUG, tag, msg, null); }
    public static void d(String tag, String msg, Throwable tr) { log(android.util.Log.DEBUG, tag, msg, tr); }
    public static void i(String tag, String msg) { log(android.util.Log.INFO, tag, msg, null); }
    public static void i(String tag, Throwable tr) { log(android.util.Log.INFO, tag, "", tr); }
    public static void w(String tag, String msg) { log(android.util.Log.WARN, tag, msg, null); }
    public static void w(String tag, String msg, Throwable tr) { log(android.util.Log.WARN, tag, msg, tr); }
    public static void e(String tag, String msg) { log(android.util.Log.ERROR, tag, msg, null); }
    public static void e(String tag, String msg, Throwable tr) { log(android.util.Log.ERROR, tag, msg, tr); }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        if (!sEnabled) {
            return;
        }
        String fullTag = sGlobalTag == null ? String.valueOf(tag) : sGlobalTag + "/" + tag;
        String text = String.valueOf(msg) + (tr == null ? "" : "\n" + getStackTraceString(tr));
        if (sLog2Console) {
            android.util.Log.println(priority, fullTag, text);
        }
        if (sLog2File && sFilePathGenerator != null) {
            String path = sFilePathGenerator.getPath();
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            synchronized (Log.class) {
                try (Writer out = new FileWriter(path, true)) {
                    out.write(time + " " + fullTag + ": " + text + "\n");
                } catch (IOException e) {
                    android.util.Log.w("Log", "cannot write " + path, e);
                }
            }
        }
    }
}

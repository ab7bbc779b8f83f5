/*
 * Groups app-wide helpers: version strings from the package manager, the kernel version parsed
 * from /proc/version, a logcat dump, Wi-Fi state, and two background probes of a speaker.
 * isDirectMode tries a TCP connection to the set-up address. getPlayerModeByTelnet logs in through
 * TelnetOperator, runs a configuration query and maps the reply with transferPlayerModeToInt. Both
 * probes run on their own threads and report through listener interfaces, so results arrive off
 * the calling thread.
 */
package com.cyrero.allplay.musicbox.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.github.snowdream.android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Set of basic tools shared by other classes
 */
public class Utils {
	
	private static final String TAG = "Utils";

	// =============================================================================
    // Public class static
	// =============================================================================
    public static final String PERF_CATEGORY_STARTING = "[AppStart]";
    public static final String PERF_CATEGORY_UI_UPDATE = "[UIUpdate]";
    public static final String PERF_CATEGORY_SERVER = "[Server]";
    public static final String PERF_CATEGORY_CAB_REQUEST = "[CabSendRequest]";
    public static final String PERF_CATEGORY_CAB_RESULT = "[CabReceiveResult]";
    public static final String PERF_CATEGORY_EVENT_RECEIVED = "[CabEventRequest]";
    public static final String PERF_CATEGORY_EVENT_TREATED = "[CabEventResponse]";
    public static final String PERF_CATEGORY_UI_COMMAND = "[UIEvent]";
    // buffer size used when reading the log dump
    public static final int MAX_LOG_MESSAGE_LENGTH = 3 * 1024 * 1024;

	// =============================================================================
	// Private class static
	// =============================================================================
	// UniqueID shared by multiple instances of the application
	private static String mUniqueId = null;
	// key used in preferences
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	/** The speaker's address on its own set-up network; the system property allplay.setup.address can name another. */
	public static final String SPEAKER_SETUP_ADDRESS = System.getProperty("allplay.setup.address", "172.19.42.1");
	/** The speakers' telnet account; the system properties allplay.telnet.user and allplay.telnet.password can name another. */
	private static final String TELNET_USER = System.getProperty("allplay.telnet.user", "root");
	private static final String TELNET_PASSWORD = System.getProperty("allplay.telnet.password", "password");

	// =============================================================================
	// Static methods
	// =============================================================================
	
	/**
	 * @return the current version name
	 */

	public static String getVersionName(final Context context) {
		// Returns an empty string rather than null when the lookup fails or returns no info.
		Log.v(TAG, "getVersionName(final Context context)");

        try {
            PackageInfo pkgInfo =  context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);

            if (pkgInfo != null) {
                return pkgInfo.versionName;
    		}
    	} catch (PackageManager.NameNotFoundException e) {
    		Log.w("getVersionName()", Log.getStackTraceString(e));
    	}
        return "";
	}

    public static String getFullVersionName(final Context context) {
        Log.v(TAG, "getFullVersionName(final Context context)");

        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            if (pkgInfo != null) {
                // Code first, then name: code 12 and name "1.3" give "12.1.3".
                return  pkgInfo.versionCode + "." + pkgInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("getVersionName()", Log.getStackTraceString(e));
        }
        return "";
    }

	/**
	 * @return the Linux kernel version information
	 */
	public static String getFormattedKernelVersion() {
		Log.v(TAG, "getFormattedKernelVersion()");

		BufferedReader reader;
	    try {
	        reader = new BufferedReader(new FileReader("/proc/version"), 256);       
	        try {
	            String procVersionStr = reader.readLine();
	            reader.close();

	            // Group 2 keeps the builder only up to the first dot after '@' and drops the rest
	            // up to ')'. Group 4 takes everything after the build number, skipping an optional
	            // PREEMPT word.
	            final String PROC_VERSION_REGEX =
	                "\\w+\\s+" + /* ignore: Linux */
	                "\\w+\\s+" + /* ignore: version */
	                "([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
	                "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /* group 2: (xxxxxx@xxxxx.constant) */
	                "\\([^)]+\\)\\s+" + /* ignore: (gcc ..) */
	                "([^\\s]+)\\s+" + /* group 3: #26 */
	                "(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
	                "(.+)"; /* group 4: date */

	            Pattern p = Pattern.compile(PROC_VERSION_REGEX);
	            Matcher m = p.matcher(procVersionStr);

	            if (!m.matches()) {
	                Log.e(TAG, "Regex did not match on /proc/version: " + procVersionStr);
	                // Text that doesn't match yields "Unavailable", the same string returned on an
	                // I/O failure.
	                return "Unavailable";
	            } else if (m.groupCount() < 4) {
	                Log.e(TAG, "Regex match on /proc/version only returned " + m.groupCount()
	                        + " groups");
	                return "Unavailable";
	            } else {
	                // The result has three lines: the release, then the builder and build number,
	                // then the remaining text.
	                return (new StringBuilder(m.group(1)).append("\n").append(
	                        m.group(2)).append(" ").append(m.group(3)).append("\n")
	                        .append(m.group(4))).toString();
	            }           
	        } finally {
	            reader.close();
	        }
	    } catch (IOException e) {
	        Log.e(TAG, "IO Exception when getting kernel version for Device Info screen",
	                e);

	        return "Unavailable";
	    }
	}

	/**
	 * @return a string containing all the ADB logs
	 */
	public static StringBuilder dumpLog() {
	    Log.v(TAG, "dumpLog()");

	    Process p = null;
	    StringBuilder sb = new StringBuilder();
        try {
	        // "-d" dumps the current log and exits, so readLine eventually returns null; "-v long"
	        // selects the multi-line entry format.
	        p = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v" ,"long"});
        } catch (IOException e) {
            Log.e(TAG, "error reading log", e);
            return sb;
        }
	    BufferedReader br = new BufferedReader(new InputStreamReader(
	            p.getInputStream()), MAX_LOG_MESSAGE_LENGTH);

        String line;
        try {
	        line = br.readLine();
    		while (line != null) {
    			sb.append(line);
                // In the long format each entry header starts with '[', so no newline follows it
                // and the header joins the message line after it.
                if (!line.startsWith("[")) {
                    sb.append('\n');
                }
    			line = br.readLine();
    		}
        } catch (IOException e) {
            Log.e(TAG, "error read stream", e);
        }

	    try {
	        br.close();
        } catch (IOException e) {
            Log.e(TAG, "error closing stream", e);
        }
	    // The process is destroyed only after its output has been read.
	    p.destroy();

	    return sb;
	}

	/**
	 * @param context
	 * @return network name when wifi is connected, null otherwise
	 */
	public static String getWifiNetworkName(Context context) {
		// Returns null when Wi-Fi is disabled or on no network. The SSID may come wrapped in double quotes.
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // A network id of -1 means the device has joined no network even though Wi-Fi is on.
        if (wm.isWifiEnabled() && wm.getConnectionInfo() != null && wm.getConnectionInfo().getNetworkId() != -1) {
            return wm.getConnectionInfo().getSSID();
		}
        return null;
	}
	
	/**
	 * Checks if the given string is only contains of number characters
	 * 
	 * @param str String to be checked
	 * @return true when the string is only contains of the number characters
	 */
	public static boolean isNumber(String str) {
		// isDigitsOnly checks each char in turn, so an empty string gives true.
		return TextUtils.isDigitsOnly(str);
	}
	
	/**Checks if the wifi is off
	 * @param context Activity context where it is checked
	 * @return true if the wifi is off
	 */
	public static boolean isWifiOff(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return !wifiManager.isWifiEnabled();
	}

	/**
	 * Receives true when the connection attempt failed, false when it succeeded.
	 */
	public interface OnDirectModeTcpResponseListen{
		public void onTcpResponseListen(boolean isFailed);
	}
	
	/**
	 * Returns at once; the answer arrives later through listen on the "TcpRequestThread" thread. A
	 * successful connect to port 80 of the set-up address reports false, and any exception reports
	 * true. The connect sets no timeout of its own, so a failure can take as long as the system
	 * connect timeout.
	 */
	public static void isDirectMode(final OnDirectModeTcpResponseListen listen){
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Socket socket = new Socket();
					socket.connect(new InetSocketAddress(SPEAKER_SETUP_ADDRESS,80));
					// The listener is told before the socket is closed.
					listen.onTcpResponseListen(false);
					socket.close();
				}catch (SocketTimeoutException e) {
					Log.d(TAG, e.getMessage());
					e.printStackTrace();
					listen.onTcpResponseListen(true);
				}catch(IOException e){
					Log.d(TAG, e.getMessage());
					e.printStackTrace();
					listen.onTcpResponseListen(true);
				}catch (Exception e) {
					Log.d(TAG, e.getMessage());
					e.printStackTrace();
					listen.onTcpResponseListen(true);
				}
			}
		}, "TcpRequestThread");
		thread.start();
	
	}
	
	public interface OnGetPlayerModeListen{
		public void onGetPlayerModeListen(int playerMode);
	}
	
	/**
	 * 根据接口，返回player的工作模式，使用telnet操作
	 * @param ip : 需要连接的ip地址，默认为直连模式的ip
	 * @param listen : 返回的playerMode,0—异常; 1—未配置; 2—配置; 3—直连
	 */
	public static void getPlayerModeByTelnet(final String ip,final OnGetPlayerModeListen listen){

		new Thread(new Runnable() {
			@Override
			public void run() {

					String hostname;
					// A null, empty or all-zero ip falls back to SPEAKER_SETUP_ADDRESS.
					if(ip!=null && !ip.equals("") && !ip.equals("0.0.0.0")){
						hostname = ip;
					}else{
						hostname = SPEAKER_SETUP_ADDRESS;
					}
					int hostport = 23;
					String user = TELNET_USER;
					String password = TELNET_PASSWORD;
					
					TelnetOperator helper = null;
					try {
						// The constructor connects and reads the greeting; any exception it throws
						// goes to the catch, which reports mode 0.
						helper = new TelnetOperator(hostname, hostport, user, password);
						// sendCommand blocks until the reply callback has run, so the finally
						// block closes the connection only after listen has been called.
						helper.sendCommand("uci show system.@system[0].state", new TelnetOperator.OnTelnetFinishedListen() {
							@Override
							public void onTelnetFinishedListen(String data) {
								String playerMode = "";
								// The value is taken after the first '=': a reply such as
								// "system.x.state=configured" gives "configured" and mode 2. A
								// reply with no '=' leaves an empty mode, which maps to 0.
								String[] tmpStr = data.split("=");
								if(tmpStr!=null && tmpStr.length>1)
									playerMode = tmpStr[1].trim();
								if(listen!=null)
									listen.onGetPlayerModeListen(Utils.transferPlayerModeToInt(playerMode));
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						if(listen!=null)
							listen.onGetPlayerModeListen(0);
					}finally{
						if(helper!=null)
							helper.close();
					}
			}
		}, "telnetGetPlayerModeThread").start();
	}
	
	/**返回收到的PlayerMode的int类型：0-异常或无设备；1-未配置；2-配置完成；3-直连网络
	 * @param playerMode
	 * @return int
	 */
	public static int transferPlayerModeToInt(String playerMode){
		// Matching is by prefix, so text after the value is ignored: "directmode # " gives 3. A
		// null, empty or unknown value gives 0.
		int playerModeValue = 0;
		if(playerMode!=null && !"".equals(playerMode)){
			if(playerMode.startsWith("unconfigured")){
				playerModeValue=1;
			}else if(playerMode.startsWith("configured")){
				playerModeValue=2;
			}else if(playerMode.startsWith("directmode")){
				playerModeValue=3;
			}
		}
		return playerModeValue;
	}
}

/*
 * Answers questions about the device and its network: whether the screen counts as large, which
 * IPv4 address the device holds, which Wi-Fi network it has joined, and whether that network name
 * or address matches the fixed patterns checked below. The two matching checks call the two
 * lookups, and each call queries the system services again because nothing is cached.
 */
package com.cyrero.allplay.musicbox.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Generic utilities for the Controller
 */
public class ControllerUtils {

    /**
     * True for the large and extra-large size classes. The mask keeps only the size bits of
     * screenLayout, so other layout flags don't affect the comparison.
     */
    static public boolean isThisATablet(Context context) {
        return ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Uses the Wi-Fi address first. When Wi-Fi is unavailable or reports no address, it falls back
     * to scanning every network interface. It returns an empty string, never null, when nothing is
     * found or context is null.
     */
    public static final String getLocalIPAddress(Context context)
    {
        String ipAddress = "";

        if (context != null)
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((wifi != null) && (wifi.isAvailable() == true))
            {
                WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null){
                    int ip = wi.getIpAddress();
                    // Zero means Wi-Fi holds no address yet, so the interface scan is used
                    // instead.
                    if (ip != 0)
                    {
                        ipAddress = String.format(Locale.getDefault(), "%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff),(ip >> 16 & 0xff),(ip >> 24 & 0xff));
                        return ipAddress;
                    }
                }
            }

            try
            {
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                for (NetworkInterface intf : Collections.list(en))
                {
                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    for (InetAddress inetAddress : Collections.list(enumIpAddr))
                    {
                        String addr = inetAddress.getHostAddress();
                        // Addresses that contain a colon are IPv6 and are skipped.
                        int find = addr.indexOf(':');
                        if (find < 0)
                        {
                            if (addr.equals("127.0.0.1") == false)
                            {
                                // The first non-loopback IPv4 address is kept unless a later one
                                // starts with "192.", which replaces it; each later "192." match
                                // replaces the earlier one again.
                                if ((ipAddress.length() == 0) || (addr.startsWith("192.")))
                                {
                                    ipAddress = addr;
                                }
                            }
                        }
                    }
                }
            }
            catch (SocketException ex)
            {
            }
        }
        // If a SocketException interrupts the scan, whatever address was found before it is still
        // returned.
        return ipAddress;
    }

    /**
     * Returns null when context, the Wi-Fi service or its connection info is missing.
     */
    public static final String getLocalSSID(Context context)
    {
        if (context != null)
        {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null)
            {
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null){
                    return wi.getSSID();
                }
            }
        }
        return null;
    }

    public static final boolean isAllPlayerSSID(Context context)
    {
        String ssid = getLocalSSID(context);
        if (ssid != null)
        {
            // Both the bare and the quoted forms are accepted because getSSID can return the name
            // wrapped in double quotes.
            return (ssid.startsWith("AJ_") || ssid.endsWith("_AJ")
                    || ssid.startsWith("\"AJ_") || ssid.endsWith("_AJ\""));
        }
        return false;
    }

    public static final boolean isAllPlayerIp(Context context)
    {
        String ip = getLocalIPAddress(context);
        // getLocalIPAddress never returns null, so an empty result simply fails the prefix test.
        return (ip.startsWith("172.19.42."));
    }
}

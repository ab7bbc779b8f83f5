package com.qualcomm.qce.allplay.controllersdk;

/** The network interface through which a player is connected. */
public enum NetworkInterface {
    WIFI,
    ETHERNET
}

package com.cyrero.httpconnect.wifimanager;

/** The security of a Wi-Fi network, as its scan result's capabilities tell it. */
public enum AuthType {
    /** Not known. */
    ANY,
    OPEN,
    WEP,
    WPA_PSK,
    WPA2_PSK,
    WPA_EAP
}

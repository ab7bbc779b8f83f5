/*
 * Checks how IskWifiManager reads an Android scan-result capabilities string such as
 * "[WPA2-PSK-CCMP][ESS]". It checks the security type, whether the network is WEP, the WPA version
 * and the key-management suite.
 */
package com.cyrero.httpconnect.wifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IskWifiManagerTest {

    @Test
    public void capabilitiesGiveTheSecurityWepWpaVersionAndSuites() {
        String open = "[ESS]", wep = "[WEP][ESS]", wpa = "[WPA-PSK-TKIP][ESS]", wpa2 = "[WPA2-PSK-CCMP][ESS]",
                mixed = "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]", eap = "[WPA2-EAP-CCMP][ESS]";
        assertEquals(AuthType.OPEN, IskWifiManager.getScanResultSecurity(open));
        assertEquals(AuthType.WEP, IskWifiManager.getScanResultSecurity(wep));
        assertEquals(AuthType.WPA_PSK, IskWifiManager.getScanResultSecurity(wpa));
        // A mixed WPA and WPA2 string is reported as WPA2 PSK.
        assertEquals(AuthType.WPA2_PSK, IskWifiManager.getScanResultSecurity(mixed));
        assertEquals(AuthType.WPA_EAP, IskWifiManager.getScanResultSecurity(eap));
        // A null string gives ANY rather than OPEN.
        assertEquals(AuthType.ANY, IskWifiManager.getScanResultSecurity(null));

        assertTrue(IskWifiManager.getScanResultWep(wep));
        assertFalse(IskWifiManager.getScanResultWep(wpa2));
        assertEquals(0, IskWifiManager.getScanResultWpaVersion(open));
        assertEquals(0, IskWifiManager.getScanResultWpaVersion(wep));
        assertEquals(1, IskWifiManager.getScanResultWpaVersion(wpa));
        assertEquals(2, IskWifiManager.getScanResultWpaVersion(wpa2));
        // The mixed string gives 3, the 1 of WPA plus the 2 of WPA2, while open and WEP give 0.
        assertEquals(3, IskWifiManager.getScanResultWpaVersion(mixed));

        // With no WPA part there is no suite and the result is null. Otherwise the suite is PSK or
        // EAP, taken from the WPA tag.
        assertNull(IskWifiManager.getScanResultWpaSuites(open));
        assertEquals("PSK", IskWifiManager.getScanResultWpaSuites(mixed));
        assertEquals("EAP", IskWifiManager.getScanResultWpaSuites(eap));
    }
}

package com.cyrero.allplay.musicbox.application;

import com.qualcomm.qce.allplay.controllersdk.ShadowPlayerManager;

import host.Wifi;

/**
 * Robolectric runs this in place of the app's application class: the simulated speakers start
 * afresh, and the phone is on Wi-Fi with an IP on this machine before the app's own onCreate runs.
 */
public class TestMusicBoxControllerApplication extends MusicBoxControllerApplication {

    @Override
    public void onCreate() {
        ShadowPlayerManager.reset();
        Wifi.connect(this, "HomeNet");
        super.onCreate();
    }
}

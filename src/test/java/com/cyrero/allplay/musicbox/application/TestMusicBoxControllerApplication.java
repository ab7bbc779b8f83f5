package com.cyrero.allplay.musicbox.application;

import com.cyrero.allplay.musicbox.mediaserver.MediaServer;
import com.qualcomm.qce.allplay.controllersdk.ShadowPlayerManager;

import org.robolectric.util.ReflectionHelpers;

import host.MediaFiles;
import host.Wifi;

/**
 * Robolectric runs this in place of the app's application class. Before the app's own onCreate
 * runs, the last test's media server lets go of its port, the simulated speakers start afresh,
 * the phone's music is in place and the phone is on Wi-Fi with an IP on this machine.
 */
public class TestMusicBoxControllerApplication extends MusicBoxControllerApplication {

    @Override
    public void onCreate() {
        MusicBoxControllerApplication previous = getInstance();
        if (previous != null) {
            ((MediaServer) ReflectionHelpers.getField(previous, "mMediaServer")).stop();
        }
        ShadowPlayerManager.reset();
        MediaFiles.install();
        Wifi.connect(this, "HomeNet");
        super.onCreate();
    }
}

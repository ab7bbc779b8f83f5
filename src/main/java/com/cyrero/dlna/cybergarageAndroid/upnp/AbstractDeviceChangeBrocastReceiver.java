package com.cyrero.dlna.cybergarageAndroid.upnp;

import android.content.BroadcastReceiver;

import com.cyrero.dlna.cybergarageAndroid.proxy.IDeviceChangeListener;

/** Hands the device list's add, remove and clear broadcasts to a listener. */
public abstract class AbstractDeviceChangeBrocastReceiver extends BroadcastReceiver {
    protected IDeviceChangeListener mListener;

    public void setListener(IDeviceChangeListener listener) {
        mListener = listener;
    }
}

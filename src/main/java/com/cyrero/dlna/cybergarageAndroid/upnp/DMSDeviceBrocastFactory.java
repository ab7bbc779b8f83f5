/*
 * Registers at most one receiver on the factory's context, for the three AllShareProxy device
 * actions, and points it at the given listener. unRegisterListener removes it so it can be
 * registered again later.
 */
package com.cyrero.dlna.cybergarageAndroid.upnp;

import android.content.Context;
import android.content.IntentFilter;

import com.cyrero.dlna.cybergarageAndroid.proxy.AllShareProxy;
import com.cyrero.dlna.cybergarageAndroid.proxy.IDeviceChangeListener;

/** Tells a listener when the media servers found change. */
public class DMSDeviceBrocastFactory extends AbstractDeviceBrocastFactory {

    public DMSDeviceBrocastFactory(Context context) {
        super(context);
    }

    @Override
    public void registerListener(IDeviceChangeListener listener) {
        // A second call while registered only swaps the listener, so the receiver is never
        // registered twice.
        if (mReceiver == null) {
            mReceiver = new DMSDeviceChangeBrocastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(AllShareProxy.ADD_DMS_DEVICE_ACTION);
            filter.addAction(AllShareProxy.REMOVE_DMS_DEVICE_ACTION);
            filter.addAction(AllShareProxy.CLEAR_DMS_DEVICE_ACTION);
            mContext.registerReceiver(mReceiver, filter);
        }
        mReceiver.setListener(listener);
    }

    @Override
    public void unRegisterListener() {
        if (mReceiver != null) {
            // The field is cleared so a later unRegisterListener does nothing and registerListener
            // makes a new receiver.
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}

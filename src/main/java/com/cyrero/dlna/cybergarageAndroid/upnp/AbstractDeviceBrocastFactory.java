/*
 * Base for classes that bind a device-change listener to a broadcast receiver, using the stored
 * context; subclasses implement registering and unregistering.
 */
package com.cyrero.dlna.cybergarageAndroid.upnp;

import android.content.Context;

import com.cyrero.dlna.cybergarageAndroid.proxy.IDeviceChangeListener;

import org.cybergarage.util.CommonLog;
import com.cyrero.dlna.cybergarageAndroid.util.LogFactory;

public abstract class AbstractDeviceBrocastFactory
{
    /**
     * Shared LogFactory logger; a later createLog call anywhere can change its tag.
     */
    protected final static CommonLog log = LogFactory
            .createLog();

    protected Context mContext;

    protected AbstractDeviceChangeBrocastReceiver mReceiver;
    
    public AbstractDeviceBrocastFactory(Context context)
    {
        mContext = context;
    }

    public abstract void registerListener(IDeviceChangeListener listener);

    public abstract void unRegisterListener();

}

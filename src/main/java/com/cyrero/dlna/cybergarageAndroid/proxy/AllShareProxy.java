/*
 * Keeps a single instance holding the media servers that DlnaEngine reports and the server the
 * user picked, all under the instance's lock. Devices come in through the IDeviceOperator
 * callbacks. Each add, remove or clear sends a broadcast on the application context, which
 * DMSDeviceBrocastFactory's receiver listens for.
 */
package com.cyrero.dlna.cybergarageAndroid.proxy;

import android.content.Context;
import android.content.Intent;

import com.cyrero.dlna.cybergarageAndroid.center.DlnaEngine;
import com.cyrero.dlna.cybergarageAndroid.center.IBaseEngine;

import org.cybergarage.upnp.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The media servers found on the network and the one selected. Each change of the list is
 * broadcast; the extra flag tells whether the selected server was the one that went.
 */
public class AllShareProxy implements IDeviceOperator, IDeviceOperator.IDMSDeviceOperator {
    public static final String ADD_DMS_DEVICE_ACTION = "com.cyrero.dlna.allshare.add_dms_device";
    public static final String REMOVE_DMS_DEVICE_ACTION = "com.cyrero.dlna.allshare.remove_dms_device";
    public static final String CLEAR_DMS_DEVICE_ACTION = "com.cyrero.dlna.allshare.clear_dms_device";
    public static final String REMOVE_EXTRA_FLAG = "com.cyrero.dlna.allshare.remove_dms_extra_flag";
    /**
     * Matched as a prefix, so a version suffix such as :1 is accepted.
     */
    private static final String MEDIA_SERVER = "urn:schemas-upnp-org:device:MediaServer";

    private static AllShareProxy sInstance;
    private final Context mContext;
    private final IBaseEngine mEngine;
    private final List<Device> mDMSList = new ArrayList<Device>();
    private Device mSelectedDevice;

    private AllShareProxy(Context context) {
        // The application context, so the long-lived singleton holds no activity.
        mContext = context.getApplicationContext();
        mEngine = new DlnaEngine(this);
    }

    public static synchronized AllShareProxy getInstance(Context context) {
        if (sInstance == null) {
            // The context of the first call is the one kept; later callers' contexts are ignored.
            sInstance = new AllShareProxy(context);
        }
        return sInstance;
    }

    /** Starts looking for media servers, or looks again. */
    public void startSearch() {
        mEngine.startEngine();
    }

    @Override
    public synchronized void addDevice(Device device) {
        // Devices with no type or another type are ignored. A device already listed, by equals, is
        // not added or announced twice.
        if (device.getDeviceType() != null && device.getDeviceType().startsWith(MEDIA_SERVER) && !mDMSList.contains(device)) {
            mDMSList.add(device);
            send(ADD_DMS_DEVICE_ACTION, false);
        }
    }

    @Override
    public synchronized void removeDevice(Device device) {
        // Only a device that was listed causes a broadcast. The flag is true when that device was
        // the selected one, which is then cleared.
        if (mDMSList.remove(device)) {
            boolean selected = device.equals(mSelectedDevice);
            if (selected) {
                mSelectedDevice = null;
            }
            send(REMOVE_DMS_DEVICE_ACTION, selected);
        }
    }

    @Override
    public synchronized void clearDevice() {
        boolean selected = mSelectedDevice != null;
        mDMSList.clear();
        mSelectedDevice = null;
        // Sent even when the list was already empty; the flag tells whether a selection was lost.
        send(CLEAR_DMS_DEVICE_ACTION, selected);
    }

    @Override
    public synchronized List<Device> getDMSDeviceList() {
        // A copy, so callers can iterate it outside the lock while devices come and go.
        return new ArrayList<Device>(mDMSList);
    }

    @Override
    public synchronized void setDMSSelectedDevice(Device device) {
        mSelectedDevice = device;
    }

    @Override
    public synchronized Device getDMSSelectedDevice() {
        return mSelectedDevice;
    }

    private void send(String action, boolean selectedDeviceChanged) {
        Intent intent = new Intent(action);
        intent.putExtra(REMOVE_EXTRA_FLAG, selectedDeviceChanged);
        mContext.sendBroadcast(intent);
    }
}

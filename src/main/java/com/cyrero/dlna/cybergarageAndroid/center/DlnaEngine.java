/*
 * Wraps one Cybergarage ControlPoint. startEngine makes and registers it on first use; stopEngine
 * stops and drops it and empties the device list. The control point's add and remove callbacks are
 * passed straight to the operator, and the current control point is also published to the
 * application object.
 */
package com.cyrero.dlna.cybergarageAndroid.center;

import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.dlna.cybergarageAndroid.proxy.IDeviceOperator;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;

/** Owns the UPnP control point and hands the devices it finds or loses to the device list. */
public class DlnaEngine implements IBaseEngine, DeviceChangeListener {
    private final IDeviceOperator mOperator;
    private ControlPoint mControlPoint;

    public DlnaEngine(IDeviceOperator operator) {
        mOperator = operator;
    }

    /** Starts the control point, off the caller's thread; when it runs, searches again. */
    @Override
    public synchronized boolean startEngine() {
        final ControlPoint controlPoint;
        final boolean running = mControlPoint != null;
        if (!running) {
            mControlPoint = new ControlPoint();
            // The listener is added before the control point starts, so devices found by its first
            // search already reach the operator.
            mControlPoint.addDeviceChangeListener(this);
            MusicBoxControllerApplication.getInstance().setControlPoint(mControlPoint);
        }
        // Captured under the lock before the thread starts, so the thread acts on this control
        // point even if stopEngine replaces the field meanwhile.
        controlPoint = mControlPoint;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    controlPoint.search();
                } else {
                    controlPoint.start();
                }
            }
        }, "dlna-engine").start();
        return true;
    }

    @Override
    public synchronized boolean stopEngine() {
        // With no control point this only clears the device list, which still sends the clear
        // broadcast.
        if (mControlPoint != null) {
            mControlPoint.stop();
            mControlPoint = null;
            MusicBoxControllerApplication.getInstance().setControlPoint(null);
        }
        mOperator.clearDevice();
        return true;
    }

    @Override
    public boolean restartEngine() {
        stopEngine();
        return startEngine();
    }

    @Override
    public void deviceAdded(Device device) {
        mOperator.addDevice(device);
    }

    @Override
    public void deviceRemoved(Device device) {
        mOperator.removeDevice(device);
    }
}

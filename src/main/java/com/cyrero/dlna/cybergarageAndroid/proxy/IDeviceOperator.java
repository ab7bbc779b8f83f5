package com.cyrero.dlna.cybergarageAndroid.proxy;

import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * Maintains the known device set. IDMSDeviceOperator adds a device list view and a single selected
 * device on top of it.
 */
public interface IDeviceOperator {

    void addDevice(Device device);

    void removeDevice(Device device);

    void clearDevice();

    /**
     * 维护DeviceList 和 Address
     */
    interface IDMSDeviceOperator{
        /**
         * get all device list
         * @return
         */
        List<Device> getDMSDeviceList();

        /**
         * set some device to current device
         * @param device
         */
        void setDMSSelectedDevice(Device device);

        /**
         * get current device
         * @return
         */
        Device getDMSSelectedDevice();

    }


}

/*
 * Receives device-set change events, flagged when the selected device changed.
 */
package com.cyrero.dlna.cybergarageAndroid.proxy;

public interface IDeviceChangeListener {

     /**
      * 设备发生改变的事件
      * @param isSelDeviceChange
      */
     void onDeviceChange(boolean isSelDeviceChange);


}

/*
 * Forwards the add, remove and clear DMS device broadcasts to the listener held by the base
 * receiver, passing along whether REMOVE_EXTRA_FLAG was set.
 */
package com.cyrero.dlna.cybergarageAndroid.upnp;

import android.content.Context;
import android.content.Intent;

import com.cyrero.dlna.cybergarageAndroid.proxy.AllShareProxy;

public class DMSDeviceChangeBrocastReceiver extends AbstractDeviceChangeBrocastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Actions are matched ignoring case, and any other action is ignored.
		if(AllShareProxy.ADD_DMS_DEVICE_ACTION.equalsIgnoreCase(action)
				|| AllShareProxy.REMOVE_DMS_DEVICE_ACTION.equalsIgnoreCase(action)
				|| AllShareProxy.CLEAR_DMS_DEVICE_ACTION.equalsIgnoreCase(action)) {
			// If the extra is missing, this is false.
			boolean isSelDeviceChange = intent.getBooleanExtra(AllShareProxy.REMOVE_EXTRA_FLAG, false);
			if(mListener != null) mListener.onDeviceChange(isSelDeviceChange);
		}
	
	}

	
	
}

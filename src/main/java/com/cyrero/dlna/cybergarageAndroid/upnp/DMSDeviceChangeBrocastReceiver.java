package com.cyrero.dlna.cybergarageAndroid.upnp;

import android.content.Context;
import android.content.Intent;

public class DMSDeviceChangeBrocastReceiver extends AbstractDeviceChangeBrocastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Actions are matched ignoring case. Add, remove and clear all lead to the same callback.
		if("com.cyrero.dlna.allshare.add_dms_device".equalsIgnoreCase(action)
				|| "com.cyrero.dlna.allshare.remove_dms_device".equalsIgnoreCase(action)
				|| "com.cyrero.dlna.allshare.clear_dms_device".equalsIgnoreCase(action)) {
			// The flag defaults to false when absent, and is read for all three actions.
			boolean isSelDeviceChange = intent.getBooleanExtra("com.cyrero.dlna.allshare.remove_dms_extra_flag", false);
			// Broadcasts arriving before a listener is set are dropped.
			if(mListener != null) mListener.onDeviceChange(isSelDeviceChange);
		}
	
	}

	
	
}

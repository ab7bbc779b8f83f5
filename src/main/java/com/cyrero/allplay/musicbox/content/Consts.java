/*
 * Holds shared constants: one display flag and, nested under onboarding, a device-name key plus
 * the request code, result code and result key for settings.
 */
package com.cyrero.allplay.musicbox.content;

public class Consts {
	public static final int SHOWONLYFORARTIST = 0;
	
	public class Onboarding {
		
		public class Device {
			public static final String Name ="com.cyrero.allplay.onboarding.device.name";
		}
		public class Setting {
			public static final int RequestCode = 1;
			public static final int ResultCode = 1;
			public static final String Result = "com.cyrero.allplay.onboarding.setting.result";
		}
	}
	
}

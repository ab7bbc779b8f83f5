/*
 * Acts as the process-wide Android Application that, in onCreate, records the version and context
 * and publishes itself through a static field. It then sets up crash handling, logging, the
 * playback manager, a started media server, the local IP address and the image loader. Other
 * classes reach that state through static getters such as getPlayerManager and
 * getCurrentGlobalIPAddress, which return null until onCreate has run. It also keeps mutable
 * flags, the current settings player id, a control point and two string-keyed maps that callers
 * read and replace through plain accessors.
 */
package com.cyrero.allplay.musicbox.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.cyrero.allplay.musicbox.content.PlayBackManager;
import com.cyrero.allplay.musicbox.mediaserver.MediaServer;
import com.cyrero.allplay.musicbox.model.PlayerUpgradeStatusModel;
import com.cyrero.allplay.musicbox.utils.ControllerUtils;
import com.cyrero.allplay.musicbox.utils.Utils;
import com.github.snowdream.android.util.FilePathGenerator;
import com.github.snowdream.android.util.Log;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tclcom.crash.CrashHandler;

import java.io.IOException;
import java.util.HashMap;

import org.cybergarage.upnp.ControlPoint;

public class MusicBoxControllerApplication extends Application {

	public static String sPackageName;
	private static final String TAG = "ControllerSDKDemoApplication";
	private String mAppVersion;
	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static MusicBoxControllerApplication mMusicBoxControllerApplication;
	private static PlayBackManager mPlayerManager;
	private static Context mApplicationContext;
	private MediaServer mMediaServer;
	/**
	 * Static so receivers and content classes can read it without an instance;
	 * updateGlobalIPAddress replaces it when the network changes.
	 */
	private static String mCurrentGlobalIPAddress;
	private ControlPoint mControlPoint;
	private boolean mIsInit = false;
	private boolean mNeedRestartService = false;
	private boolean mNeedUpdateSettingsInfoUI = false;
	private String currentSettingPlayerId = "";
	/**
	 * Only the add and remove methods lock on this object; getmUpgradingMap hands out the map
	 * itself.
	 */
	private HashMap<String,PlayerUpgradeStatusModel> mUpgradingMap =  new HashMap<String,PlayerUpgradeStatusModel>();
	private HashMap<String,Integer> mPlayersModeMap = new HashMap<String,Integer>();
	
	
	public static MusicBoxControllerApplication getInstance() {
		return mMusicBoxControllerApplication;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		mAppVersion = Utils.getVersionName(this);
		// Context and instance are stored before initApplication, because the logging setup reads
		// mApplicationContext and initManagers reads the static context to look up the IP address.
		mApplicationContext = getApplicationContext();
		mMusicBoxControllerApplication = this;
		initApplication();
		 
	}
	
	private void initManagers() {
		mPlayerManager = new PlayBackManager(getApplicationContext());
		mMediaServer =  new MediaServer(getApplicationContext());
		// A failed start is only printed and initialisation goes on, so the IP lookup and image
		// loader still run.
		try {
			mMediaServer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCurrentGlobalIPAddress = ControllerUtils.getLocalIPAddress(getControllerSDKDemoApplicationContext());
		
	}
	
	private void stopManagers() {
	}
	
	
	public void initApplication(){
		CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());                       
    
        // Log init
	    Log.setLog2ConsoleEnabled(true);
	    // File logging is enabled only when external app storage is available, since
	    // getExternalFilesDir returns null otherwise; console logging stays on either way.
	    if (mApplicationContext.getExternalFilesDir(null) != null) {
	    	Log.setFilePathGenerator(new FilePathGenerator.DefaultFilePathGenerator(mApplicationContext, "musicbox", null));
			Log.setLog2FileEnabled(true);
	    } else {
	    	Log.setLog2FileEnabled(false);
	    }
		Log.setGlobalTag("MusicBox");
		Log.setEnabled(true);
		// Passing a Throwable records the call stack at startup in the log.
		Log.i(TAG, new Throwable("Application init"));
	    
		initManagers();
		// Set after initManagers, so isInit reports true only once the managers exist.
		mIsInit = true;	
		sPackageName = getApplicationContext().getPackageName();
		
		initImageLoader();
	}
	
	private void initImageLoader()  {
		// Loads run two steps below normal thread priority with the newest request first, keep one
		// size per image in memory, and keep at most 50 disk files named by MD5 hash.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheFileCount(50)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
    
    public void stopApplication(){
    	stopManagers();
    	mIsInit = false;
    }
    
    public static PlayBackManager getPlayerManager() {
		return mPlayerManager;
	}
    
    public static Context getControllerSDKDemoApplicationContext() {
    	return mApplicationContext;
    }
    
    public static String getCurrentGlobalIPAddress() {
    	return mCurrentGlobalIPAddress;
    }
    
    public static void updateGlobalIPAddress(String ipAddress) {
    	mCurrentGlobalIPAddress = ipAddress;
    }
    
    public void setControlPoint(ControlPoint cp) {
    	mControlPoint = cp;
    }
    
    public ControlPoint getControlPoint() {
    	return mControlPoint;
    }
    
    public WindowManager.LayoutParams getDialogLayoutParams() {
    	int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams();
        // Width is 90% of the screen width, truncated, so 1080 px gives 972; height follows the
        // content.
        layoutParam.width = (int) (deviceWidth * 0.9);
        layoutParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return layoutParam;
    }
    
    public String getAppVersion() {
    	return mAppVersion;
    }

	public boolean isInit() {
		return mIsInit;
	}


	public boolean ismNeedRestartService() {
		return mNeedRestartService;
	}


	public void setmNeedRestartService(boolean mNeedRestartService) {
		this.mNeedRestartService = mNeedRestartService;
	}


	public boolean ismNeedUpdateSettingsInfoUI() {
		return mNeedUpdateSettingsInfoUI;
	}


	public void setmNeedUpdateSettingsInfoUI(boolean mNeedUpdateSettingsInfoUI) {
		this.mNeedUpdateSettingsInfoUI = mNeedUpdateSettingsInfoUI;
	}


	public String getCurrentSettingPlayerId() {
		return currentSettingPlayerId;
	}


	public void setCurrentSettingPlayerId(String currentSettingPlayerId) {
		this.currentSettingPlayerId = currentSettingPlayerId;
	}


	/**
	 * An existing entry for the same vendor id is replaced.
	 */
	public synchronized void addCurrentPlayerInfo(String vendorId, PlayerUpgradeStatusModel playerInfo) {
		this.mUpgradingMap.put(vendorId, playerInfo);
	}
	
	public synchronized void removeCurrentPlayerInfo(String vendorId) {
		this.mUpgradingMap.remove(vendorId);
	}
	
	public HashMap<String, PlayerUpgradeStatusModel> getmUpgradingMap() {
		return mUpgradingMap;
	}


	public HashMap<String, Integer> getmPlayersModeMap() {
		return mPlayersModeMap;
	}


	/**
	 * Replaces the map reference, so later getmPlayersModeMap calls return the passed map.
	 */
	public void setmPlayersModeMap(HashMap<String, Integer> mPlayersModeMap) {
		this.mPlayersModeMap = mPlayersModeMap;
	}
	
	
	
}

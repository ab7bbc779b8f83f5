/*
 * Shows and edits the settings of one player, the one whose id arrives in the "playerId" argument:
 * its name, network mode, address, signal, firmware, auto-update and password, plus restart and
 * factory reset. initData reloads the player from the PlayBackManager, and the init*Model methods
 * copy its values into the views. A RefreshDataThread wakes every 6 s, calls initData and sends
 * message 1 to mDataHandler, which reruns initUi only while the application's settings-UI flag is
 * set. Each device command runs as an AsyncTask, mostly a DeviceSettingsTask, which clears that
 * flag while it runs and restores it through its subclass. When a task fails with
 * AUTHENTICATION_CANCELLED, showInputDialog fills the shared mUserPassword and doTask reruns the
 * command kept in currentTask. onResume adds this fragment's PlayBackManager listeners and onPause
 * removes them.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.Consts;
import com.cyrero.allplay.musicbox.content.PlayBackManager;
import com.cyrero.allplay.musicbox.content.PlayBackManagerPlayer;
import com.cyrero.allplay.musicbox.utils.HttpAccessLog;
import com.cyrero.allplay.musicbox.utils.Utils;
import com.cyrero.allplay.musicbox.views.DialogPasswordAuth;
import com.cyrero.allplay.musicbox.views.DialogSingleButtonPrompt;
import com.cyrero.allplay.musicbox.views.DialogTowButtonPrompt;
import com.cyrero.httpconnect.ui.HttpConnectActivity;
import com.github.snowdream.android.util.Log;
import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.controllersdk.UserPassword;
import com.qualcomm.qce.allplay.controllersdk.Zone;

/**
 * A fragment representing a single settings detail screen.
 */

public class SettingsDetailFragment extends BaseFragment implements
		View.OnClickListener,
		PlayBackManager.OnPlayersListChangedListener,
		PlayBackManager.OnPlayerAutoUpdateListener,
		PlayBackManager.OnPlayerUpdateAvailableListener,
		PlayBackManager.OnPlayerUpdateStatusChangedListener,
		PlayBackManager.OnPlayerPasswordRequestListener {

	/**
	 * Log tag for the fragment; each inner task class declares its own TAG, which hides this one
	 * inside that class.
	 */
	public static final String TAG = "SETTINGSDETAILFRAGMENT";

	/**
	 * Names the command that doTask reruns after a password prompt; NONE makes doTask do nothing.
	 */
	public enum PendingTask {
		CHECK_FOR_UPDATE,
		UPGRADE,
		REMOVE_PASSWORD,
		RESTART_PLAYER,
		RESET_PLAYER,
		NONE
	}
	/**
	 * Connection mode of the player, as reported by the telnet query and cached per player id in
	 * the application's mode map. initShowNetworkModeUi draws modes 1, 2 and 3 differently. Only
	 * mode 1 opens the connect activity, and mode 3 blocks renaming. It starts at 1 until the map
	 * or a query gives another value.
	 */
	private int deviceConnectMode = 1;
	private ImageView mSignalStrengthImageView;
	private ToggleButton mAutoUpdateToggleButton;
	private TextView mPlayerNameTextView,
			mWirelessNetworkTextView, mIpAddressTextView,
			mMacAddressTextView, mFirmwareTextView, mCheckForUpdateTextView,
			mChangePasswordTextViewDes,mChangePasswordTextView, mRestartTextView,
			mResetTextView,mPlayNameTitleTextView;
	private ImageView mPlayerNameImageView;
	private String mPlayerName, mPlayerSsid, mPlayerIpAddress,
			mPlayerMacAddress, mFirmwareVersion;
	private RelativeLayout mProgressBar;
	private int  mPlayerSignalLength;
	/**
	 * Copied from mPlayer on each refresh. isEnablePassword holds isPasswordSupported and
	 * isPasswordSet holds isPasswordSet; changePassword and showInputDialog branch on both.
	 */
	private boolean isAutoUpdate, haveNewFirmware, isEnablePassword,isPasswordSet;
	private Player mPlayer;
	private PlayBackManager mPlaybackManager;

    /**
     * One object shared with the PlayBackManager: onPasswordRequested returns it, and
     * showInputDialog writes the password and cancel flag into it before a command is rerun.
     */
    private UserPassword mUserPassword = new UserPassword();
	
	private ProgressDialog mProgressDialog;
	/**
	 * The command to repeat once the user has entered a password; set by each confirm dialog and
	 * by showInputDialog.
	 */
	private PendingTask currentTask = PendingTask.NONE;
	
	private EditText passwordAuthEditText;
	private RefreshDataThread mDataThread;
	/**
	 * Built in onCreateView on the main thread, so the refresh thread's messages are handled
	 * there.
	 */
	private Handler mDataHandler = null;
	private String playerId;
	
	private Context mContext;
	private DialogPasswordAuth dialogPwdAuth = null;
	private AlertDialog mAlertDialog = null;
	private CheckFirmwareTask mCheckFirmwareTask = null;
	private RestartDeviceTask mRestartDeviceTask = null;
	private SetAutoUpdateTask mSetAutoUpdateTask = null;
	private RemovePasswordDeviceTask mPasswordDeviceTask = null;
	private GetNetworkInfoTask getNetworkInfoTask = null;
	private ResetDeviceTask resetDeviceTask = null;
	private PlayBackManagerPlayer currentGroupManagerPlayer;
	/**
	 * Latch so the removed-player dialog shows at most once for this fragment instance.
	 */
	private boolean isCurrentPlayerChange = false;
	/**
	 * refreshCount counts initUi calls and sets the pace of the telnet query. telnetTryCount
	 * counts attempts within one query round.
	 */
	private int refreshCount,telnetTryCount;
	/**
	 * True before the first password prompt of a command. The first AUTHENTICATION_CANCELLED
	 * prompts at once; later ones show an error dialog first. Every confirm dialog sets it back to
	 * true.
	 */
	private boolean isFirstPasswordVerification= true;
	/**
	 * The fragment shown by the fragment switch adapter, read by initData's runnable and the
	 * refresh thread to tell whether this screen or one of its two child screens is still in
	 * front.
	 */
	private Fragment curFragment = null;
	/**
	 * Cleared before opening the rename or password screen so that onPause leaves the refresh
	 * thread running; onResume sets it again.
	 */
	private boolean doPauseThread = true;
	
	@Override
	@SuppressLint("HandlerLeak")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		customViewActionBarOnSettingsDetail();
		// Lets the refresh handler and FirstCheckFirmwareTask redraw views; the device tasks clear
		// it while they run.
		MusicBoxControllerApplication.getInstance().setmNeedUpdateSettingsInfoUI(true);
		// Retrieve the player identified by the argument bundle.
		playerId = getArguments().getString("playerId");
		MusicBoxControllerApplication.getInstance().setCurrentSettingPlayerId(playerId);
		Log.d(TAG, "playerId:"+ playerId);
		View rootView = inflater.inflate(R.layout.fragment_settings_detail,
				container, false);
		mContext = rootView.getContext();
		refreshCount = 0;
		// A player with no cached mode gets mode 1, and that value is written back into the map so
		// later screens find it.
		if(MusicBoxControllerApplication.getInstance().getmPlayersModeMap().isEmpty() || MusicBoxControllerApplication.getInstance().getmPlayersModeMap().get(playerId) == null){
			deviceConnectMode = 1;
			MusicBoxControllerApplication.getInstance().getmPlayersModeMap().put(playerId, deviceConnectMode);
		}else{
			deviceConnectMode = MusicBoxControllerApplication.getInstance().getmPlayersModeMap().get(playerId);
		}
		// Runs before the views exist, so mPlayer is known when initUi first reads it; it also
		// starts a GetNetworkInfoTask.
		initData();
		
		mPlayNameTitleTextView = (TextView) rootView
				.findViewById(R.id.settings_detail_title_player_name);
		
		mPlayerNameTextView = (TextView) rootView
				.findViewById(R.id.setting_detail_option_play_name);
		mPlayerNameTextView.setOnClickListener(this);
		mPlayerNameImageView = (ImageView) rootView
				.findViewById(R.id.setting_detail_option_play_name_image);
		mPlayerNameImageView.setOnClickListener(this);

		mWirelessNetworkTextView = (TextView) rootView
				.findViewById(R.id.setting_detail_option_wireless_network);
		mWirelessNetworkTextView.setOnClickListener(this);

		mSignalStrengthImageView = (ImageView) rootView
				.findViewById(R.id.setting_detail_option_signal_strength);
		mSignalStrengthImageView.setOnClickListener(this);

		mIpAddressTextView = (TextView) rootView
				.findViewById(R.id.setting_detail_option_ip_address);
		mIpAddressTextView.setOnClickListener(this);

		mMacAddressTextView = (TextView) rootView
				.findViewById(R.id.setting_detail_option_mac_address);
		mMacAddressTextView.setOnClickListener(this);

		mFirmwareTextView = (TextView) rootView
				.findViewById(R.id.setting_detail_option_firmwareVersion);
		mFirmwareTextView.setOnClickListener(this);

		mAutoUpdateToggleButton = (ToggleButton) rootView
				.findViewById(R.id.setting_detail_option_auto_update);
		mAutoUpdateToggleButton.setOnClickListener(this);
		
		mCheckForUpdateTextView = (TextView) rootView
				.findViewById(R.id.setting_detail_option_check_for_update);
		mCheckForUpdateTextView.setOnClickListener(this);
		
		mChangePasswordTextViewDes = (TextView) rootView
				.findViewById(R.id.settings_detail_password_switch_des);
		mChangePasswordTextViewDes.setOnClickListener(this);
		
		mChangePasswordTextView = (TextView) rootView
				.findViewById(R.id.setting_detail_option_change_password);
		mChangePasswordTextView.setOnClickListener(this);
		
		mRestartTextView = (TextView) rootView
				.findViewById(R.id.setting_detail_option_restart);
		mRestartTextView.setOnClickListener(this);
		
		mResetTextView = (TextView) rootView
				.findViewById(R.id.setting_detail_option_reset);
		mResetTextView.setOnClickListener(this);
		
		// First fill of the views. refreshCount is 0 here, so initNetworkModel starts a telnet
		// mode query right away.
		initUi();
		

		
		// Handles message 1 from the refresh thread. It does nothing once the fragment is detached
		// or being removed, or while a device task has the settings-UI flag cleared.
		mDataHandler = new Handler() {
			public void handleMessage(final Message msg) {

				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				
				if ((msg.what == 1) && (!isRemoving())) {
					if(MusicBoxControllerApplication.getInstance().ismNeedUpdateSettingsInfoUI()){
						initUi();
					}
					
				} 

			}
		};

		// onResume may already have started the thread; flag is set true either way so a stopped
		// loop is allowed to run again.
		if (mDataThread == null) {
			mDataThread = new RefreshDataThread();
			mDataThread.start();
		}
		mDataThread.flag = true;
		
		// The silent firmware check only runs when the player was found; it shows no progress
		// dialog.
		if(mPlayer != null){
			FirstCheckFirmwareTask checkFirmwareTask = new FirstCheckFirmwareTask();
			executeAsyncTask(checkFirmwareTask);
		}
		
		// The waiting bar is looked up after initUi and kept hidden.
		mProgressBar = (RelativeLayout) rootView.findViewById(R.id.settings_waiting_progressbar);
		mProgressBar.setVisibility(View.GONE);
		
		return rootView;
	}

	/** 
     * All registered listeners will be unregistered 
     */  
	@Override
	public void onPause() {
		super.onPause();
		// Listeners are removed here and added back in onResume, so no player events arrive while
		// the screen is paused.
		if (null != mPlaybackManager) {
			mPlaybackManager.removeOnPlayersListChangedListener(this);
			mPlaybackManager.removeOnPlayerAutoUpdateListener(this);
			mPlaybackManager.removeOnPlayerUpdateStatusChangedListener(this);
			mPlaybackManager.removeOnPlayerUpdateAvailable(this);
			mPlaybackManager.removeOnPlayerPasswordRequestListener(this);
		}
		// The loop ends at its next wake-up, except when the pause is caused by opening the rename
		// or password screen, where doPauseThread is false.
		if ((mDataThread != null)&&(doPauseThread)) {
			mDataThread.flag = false;
		}
		// All three dialogs are closed so none stays on screen while the fragment is paused.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}

		if (dialogPwdAuth != null && dialogPwdAuth.isShowing()) {
			dialogPwdAuth.dismiss();
		}

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** 
     * Registered listeners, the player's data is supposed to update the data 
     */ 
	@Override
	public void onResume() {
		super.onResume();
		// Reads the front fragment again before the thread and the initData runnable test it.
		curFragment = getFragmentSwitchAdapter().getCurFragment();
    	doPauseThread = true;
		if (null != mPlaybackManager) {
			mPlaybackManager.addOnPlayersListChangedListener(this);
			mPlaybackManager.addOnPlayerAutoUpdateListener(this);
			mPlaybackManager.addOnPlayerUpdateStatusChangedListener(this);
			mPlaybackManager.addOnPlayerUpdateAvailable(this);
			mPlaybackManager.addOnPlayerPasswordRequestListener(this);
		}
		// A Thread cannot be started twice, so a thread whose run has ended is replaced. A thread
		// paused and resumed within its 6 s sleep is still alive, and setting flag back to true
		// keeps that same loop going.
		if(mDataThread == null){
			mDataThread = new RefreshDataThread();
			mDataThread.start();
		}else{
			if(mDataThread.getState() == Thread.State.TERMINATED){
				mDataThread = new RefreshDataThread();
				mDataThread.start();
			}
		}
		mDataThread.flag = true;
	}

	/** 
     * Reload the player and its data from the playback manager 
     */  
	private void initData() {
		// Called from the main thread, from listener callbacks and from the refresh thread.
		// mPlayer becomes null when the PlayBackManager no longer knows the id.
		mPlaybackManager = MusicBoxControllerApplication.getPlayerManager();
		// The currently selected player is stored here but not read in this class.
		currentGroupManagerPlayer = mPlaybackManager.getCurrentSelectedPlayer();
		mPlayer = mPlaybackManager.getPlayer(playerId);

		// the player is changed or removed,or a new player add to the list.
		if (mPlayer == null) {
			final Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
			    		// If the user has moved to an unrelated screen, the refresh thread is
			    		// stopped. If this screen or a child screen is in front, the
			    		// removed-player dialog is shown, but only while no device task has the
			    		// settings-UI flag cleared.
			    		if (!(curFragment instanceof SettingsDetailFragment) && !(curFragment instanceof SettingsDetailChangePlayerNameFragment) && !(curFragment instanceof SettingsDetailChangeDevicePasswordFragment)) {
			    			if (mDataThread != null) {
			    				mDataThread.flag = false;
			    			}
			    		}else {
			    			if(MusicBoxControllerApplication.getInstance().ismNeedUpdateSettingsInfoUI()){
			    				showPlayerIsChange();
			    			}
			    			
						}

					}
				});
			}
		} else {
			// Each successful reload also starts a new GetNetworkInfoTask, so one runs about every
			// 6 s while the thread is alive.
			isPasswordSet = mPlayer.isPasswordSet();
			getNetworkInfoTask = new GetNetworkInfoTask();
			executeAsyncTask(getNetworkInfoTask);	
		}
	}
	
	/** 
     * exit current fragment 
     */  
	private void showPlayerIsChange(){
		// Skipped after the first time and when the fragment is detached; the dialog's OK button
		// leads back to the player list.
		if((!isCurrentPlayerChange)&&(getActivity() != null)){
			isCurrentPlayerChange = true;
			showCustomSingleButtonAlertDialog(
					getString(R.string.error_player_removed_title),
					getString(R.string.error_player_removed,(mPlayerName != null)? mPlayerName : "device"),
					getString(R.string.alert_dialog_ok),
					R.style.passwordAuthDialog,
		            new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							mAlertDialog.dismiss();
							showGoToOnPlayerListFragment();	
						
						}
					});
		}
	}

	/** 
     * Data refresh 
     */  
	private void initUi() {
		// Order matters: initPlayerModel sets mPlayerName, which initNetworkModel uses for mode 3.
		// refreshCount is raised last, so the first call sees 0.
		initPlayerModel();
		initNetworkModel();
		initPasswordModel();
		initFirmwareModel();
		refreshCount++;
	}

	/** 
     *  version number 
     */  
	private void initFirmwareModel() {
		// With no player, all three values fall back to "unavailable" and false so the views still
		// get a value.
		if(mPlayer != null){
			mFirmwareVersion = mPlayer.getFirmwareVersion();
			isAutoUpdate = mPlayer.isAutoUpdate();
			haveNewFirmware = mPlayer.haveNewFirmware();
			// A null or empty version is replaced by the "unavailable" text before trimVersion,
			// which calls split on its argument.
			if (!((mFirmwareVersion != null)&&(mFirmwareVersion.length()>0))) {
				mFirmwareVersion = getString(R.string.firmware_versionunavailable);
			} 			
		}else{
			mFirmwareVersion = getString(R.string.firmware_versionunavailable);
			isAutoUpdate = false;
			haveNewFirmware = false;
		}
		// trimVersion drops the last "/" part when there are at least three parts, so "A/B/C" is
		// shown as "A/B".
		mFirmwareTextView.setText(trimVersion(mFirmwareVersion));
		mAutoUpdateToggleButton.setChecked(isAutoUpdate);
		// A known update changes the row text to the "update available" string.
		if(haveNewFirmware){
			mCheckForUpdateTextView.setText(R.string.setting_detail_check_for_update_available);
		}else{
			mCheckForUpdateTextView.setText(R.string.setting_detail_check_for_update);
		}
	}

	/** 
     * Password state 
     */  
	private void initPasswordModel() {
		if(mPlayer != null){
			isEnablePassword =mPlayer.isPasswordSupported();
			isPasswordSet = mPlayer.isPasswordSet();
		}else{
			isEnablePassword = false;
			isPasswordSet = false;
		}
		// Three states: not supported greys both rows; supported but unset offers "turn on" and
		// greys the change row; supported and set offers "turn off" and enables both rows.
		if(isEnablePassword){
			
			if(isPasswordSet){
				mChangePasswordTextViewDes.setText(R.string.setting_detail_turn_password_off);
				mChangePasswordTextViewDes.setTextColor(getResources().getColor(R.color.settings_detail_content_color));
				mChangePasswordTextView.setTextColor(getResources().getColor(R.color.settings_detail_content_color));
			}else{
				mChangePasswordTextViewDes.setText(R.string.setting_detail_turn_password_on);
				mChangePasswordTextViewDes.setTextColor(getResources().getColor(R.color.settings_detail_content_color));
				mChangePasswordTextView.setTextColor(getResources().getColor(R.color.settings_detail_content_color_grey));
			}
		}else{
			mChangePasswordTextViewDes.setText(R.string.setting_detail_turn_password_on);
			mChangePasswordTextViewDes.setTextColor(getResources().getColor(R.color.settings_detail_content_color_grey));
			mChangePasswordTextView.setTextColor(getResources().getColor(R.color.settings_detail_content_color_grey));
		}
		
		
	}

	/** 
     * Network status refresh 
     */  
	private void initNetworkModel() {
		// A missing player shows placeholder network values and a signal of 0 bars.
		if(mPlayer != null){
			mPlayerSsid = mPlayer.getWifiSSID();
			mPlayerIpAddress = mPlayer.getWifiIPAddress();
			mPlayerMacAddress = mPlayer.getWifiMacAddress();
			mPlayerSignalLength = mPlayer.getWifiQuality();
		}else{
			mPlayerSsid = "N/A";
			mPlayerIpAddress = "0.0.0.0";
			mPlayerMacAddress = "N/A";
			mPlayerSignalLength = 0;
		}
		initShowNetworkModeUi(deviceConnectMode);
		
		// Runs the telnet query on every fifth initUi call (refreshCount 0, 5, 10, and so on). At
		// one refresh each 6 s that is about every 30 s, though other callers of initUi also
		// advance the count.
		if(refreshCount%5 == 0){
			telnetTryCount = 0;
			getPlayerModeByTelnet();
		}
		onBindWifiSignal(mPlayerSignalLength);
		mIpAddressTextView.setText(mPlayerIpAddress);
		mMacAddressTextView.setText(mPlayerMacAddress);	
		
	}
	
	/** 
     * Get device connection mode 
     */ 
	private void getPlayerModeByTelnet(){
		// telnetTryCount is reset to 0 by initNetworkModel before each round and raised on every
		// attempt.
		telnetTryCount++;
		Utils.getPlayerModeByTelnet(mPlayerIpAddress, new Utils.OnGetPlayerModeListen() {
			
			@Override
			public void onGetPlayerModeListen(int playerMode) {
				// The callback may arrive after the user has left; it then does nothing, since
				// getActivity is needed below.
				if(isRemoving() || (getActivity() == null)){
					return;
				}
				// mode 0 means the query failed, retry a few times
				if((playerMode == 0)&&(telnetTryCount < 3)){
					getPlayerModeByTelnet();
					return;
				}
				
				// Only a changed mode is stored in the map and redrawn; the redraw is posted to
				// the main thread because the callback's thread is not known here.
				if (deviceConnectMode != playerMode) {
					deviceConnectMode = playerMode;
					MusicBoxControllerApplication.getInstance().getmPlayersModeMap().put(playerId, deviceConnectMode);
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							initShowNetworkModeUi(deviceConnectMode);
						}
					});
				}
			}
		});
	}
	/** 
     * @param deviceConnectMode device connection mode 
     */  
	private void initShowNetworkModeUi(int deviceConnectMode){
		// Mode 1 shows a "select" prompt in the normal colour. Mode 2 shows the SSID and mode 3
		// shows the player name, both in grey. Any other value leaves the row as it was.
		if (deviceConnectMode == 1) {
			mWirelessNetworkTextView.setText(getResources().getString(R.string.setting_detail_select));
			mWirelessNetworkTextView.setTextColor(getResources().getColor(R.color.settings_detail_content_color));
		} else if(deviceConnectMode == 2){
			mWirelessNetworkTextView.setText(mPlayerSsid);
			mWirelessNetworkTextView.setTextColor(getResources().getColor(R.color.settings_detail_content_color_grey));
		}
		else if(deviceConnectMode == 3) {
			mWirelessNetworkTextView.setTextColor(getResources().getColor(R.color.settings_detail_content_color_grey));
			mWirelessNetworkTextView.setText(mPlayerName);
		}
	}
	
	

	/** 
     * device name   
     */  
	private void initPlayerModel() {
		// A missing player or a null display name shows "device" in both the row and the title.
		if(mPlayer != null){
			mPlayerName = mPlayer.getDisplayName();
			mPlayerName = ((mPlayerName == null)? "device" : mPlayerName);
		}else{
			mPlayerName = "device";
		}
		mPlayerNameTextView.setText(mPlayerName);
		mPlayNameTitleTextView.setText(mPlayerName);
	}

	/** 
	 * according to different sources about the size of the signal 
	 */ 
	protected void onBindWifiSignal(int signalLength) {
		// Values outside 0 to 5 keep the zero-bars icon.
		int levelId = R.drawable.icon_bars_0;
		switch (signalLength) {
		case 0:
			levelId = R.drawable.icon_bars_0;
			break;
		case 1:
			levelId = R.drawable.icon_bars_1;
			break;
		case 2:
			levelId = R.drawable.icon_bars_2;
			break;
		case 3:
			levelId = R.drawable.icon_bars_3;
			break;
		case 4:
			levelId = R.drawable.icon_bars_4;
			break;
		case 5:
			levelId = R.drawable.icon_bars_5;
			break;
		default:
			break;
		}
		mSignalStrengthImageView.setBackgroundResource(levelId);
	}

	@Override
	public void onClick(View v) {
		// A player that has left takes no command: the removed-player dialog leads back to the
		// list instead. Its set-up needs no player object, so the wireless network row still
		// opens it.
		if ((mPlayer == null) && (v.getId() != R.id.setting_detail_option_wireless_network)) {
			// Shows the removed-player dialog at most once, because of the isCurrentPlayerChange
			// latch.
			showPlayerIsChange();
			return;
		}
		switch (v.getId()) {
		case R.id.setting_detail_option_play_name:
			// Renaming is blocked in mode 3, for both the name text and its icon.
			if(deviceConnectMode!=3){
				showChangePlayerNameFragment();
			}
			break;
		case R.id.setting_detail_option_play_name_image:
			if(deviceConnectMode!=3){
				showChangePlayerNameFragment();
			}
			break;
		case R.id.setting_detail_option_wireless_network:
			// Opens the connect activity only in mode 1; otherwise the tap does nothing.
			showGoToConnectActivity();
			break;
		case R.id.setting_detail_option_auto_update:
			// The toggle has already changed its checked state when this runs, so that new state
			// is sent to the player.
			changeAutoUpdateStatus();
			break;
		case R.id.setting_detail_option_check_for_update:
			showCheckForUpdate();
			break;
		case R.id.settings_detail_password_switch_des:
			// 0 is the password on/off row and 1 is the change-password row; changePassword
			// handles each.
			changePassword(0);
			break;
		case R.id.setting_detail_option_change_password:
			changePassword(1);
			break;
		case R.id.setting_detail_option_restart:
			showRestartPlayer();
			break;
		case R.id.setting_detail_option_reset:
			// Reset asks for confirmation first; OK records RESET_PLAYER so a password prompt can
			// rerun it.
			showCustomTwoButtonAlertDialog(
					getString(R.string.setting_detail_reset_this_player),
					getString(R.string.alert_dialog_settings_detail_reset_this_player_prompt, mPlayer.getDisplayName()),
					getString(R.string.alert_dialog_ok),
					getString(R.string.alert_dialog_cancel),
					R.style.passwordAuthDialog,
		            new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mAlertDialog.dismiss();
							currentTask = PendingTask.RESET_PLAYER;
							isFirstPasswordVerification = true;
							doResetTask();	
						
						}
					});
			break;
		}
	}
	
	/** 
     * Check the system version of the latest 
     */ 
	private void showCheckForUpdate() {
		// A known update asks the user at once. Without one, CheckFirmwareTask asks the player
		// first and offers the update only if it finds one.
		haveNewFirmware = mPlayer.haveNewFirmware();
		if(haveNewFirmware){
			showCustomTwoButtonAlertDialog(
					getString(R.string.firmware_updateavailable),
					getString(R.string.firmware_wouldyouliketoupdate,mPlayer.getNewFirmwareVersion()),
					getString(R.string.firmware_yes),
					getString(R.string.firmware_no),
					R.style.passwordAuthDialog,
		            new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mAlertDialog.dismiss();
							currentTask = PendingTask.CHECK_FOR_UPDATE;
							isFirstPasswordVerification = true;
							doUpdateTask();	
						
						}
					});
		}else{
			doCheckUpdateTask();
		}
	}

	/** 
     * Password  Set Click the event processing 
     */  
	private void changePassword(int switchPassword) {
		// Nothing happens when the player does not support passwords. Case 0 removes a set
		// password or opens the password screen to set one. Case 1 acts only when a password is
		// set.
		if(isEnablePassword){
			switch (switchPassword) {
			case 0:
				if(isPasswordSet){
					showCustomTwoButtonAlertDialog(
							getString(R.string.alert_dialog_settings_detail_password_removed),
							getString(R.string.alert_dialog_settings_detail_remove_password_prompt),
							getString(R.string.alert_dialog_ok),
							getString(R.string.alert_dialog_cancel),
							R.style.passwordAuthDialog,
				            new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									mAlertDialog.dismiss();
									currentTask = PendingTask.REMOVE_PASSWORD;
									isFirstPasswordVerification = true;
									doRemovePassword();	
								
								}
							});
				}else{
					showCustomTwoButtonAlertDialog(
							getString(R.string.alert_dialog_settings_detail_set_password),
							getString(R.string.alert_dialog_settings_detail_set_password_prompt,mPlayerName),
							getString(R.string.alert_dialog_ok),
							getString(R.string.alert_dialog_cancel),
							R.style.passwordAuthDialog,
				            new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									mAlertDialog.dismiss();
									showChangePasswordFragment();	
								
								}
							});
				}
				break;
			case 1:
				if(isPasswordSet){
					showCustomTwoButtonAlertDialog(
							getString(R.string.setting_detail_change_password),
							getString(R.string.alert_dialog_settings_detail_set_password_prompt,mPlayerName),
							getString(R.string.alert_dialog_ok),
							getString(R.string.alert_dialog_cancel),
							R.style.passwordAuthDialog,
				            new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									mAlertDialog.dismiss();
									showChangePasswordFragment();	
								
								}
							});
				}
				break;

			default:
				break;
			}

		}
	}
	
	/** 
     * Auto-update setting switch 
     */  
	private void changeAutoUpdateStatus() {
		// If the task fails, its postExecuteViewUpdate still reloads the player, and
		// initFirmwareModel sets the toggle back to the player's own value.
		isAutoUpdate =mAutoUpdateToggleButton.isChecked();
		mSetAutoUpdateTask = new SetAutoUpdateTask(getActivity(),
				getString(R.string.dialog_progress_grouping_players),
				getString(R.string.error_dialog_title),
				getString(R.string.error_connecting_device),
				getString(R.string.alert_dialog_ok), null, isAutoUpdate);
		executeAsyncTask(mSetAutoUpdateTask);
	}
	
	/** 
	 * go change the player name page
	 */ 
	private void showChangePlayerNameFragment() {
		SettingsDetailChangePlayerNameFragment changePlayerNameFragment = new SettingsDetailChangePlayerNameFragment();
		Bundle args = new Bundle();
		args.putString("playerId",playerId);
		changePlayerNameFragment.setArguments(args );
		// Keeps the refresh thread alive across the pause that the fragment change causes; its
		// loop also accepts the child screen as current.
		doPauseThread = false;
		goFragment(changePlayerNameFragment,"SETTINGSDETAILCHANGEPLAYERNAMEFRAGMENT");
	}
	
	/** 
	 * go change the Password page
	 */ 
	private void showChangePasswordFragment() {
		SettingsDetailChangeDevicePasswordFragment changePasswordFragment = new SettingsDetailChangeDevicePasswordFragment();
		Bundle args = new Bundle();
		args.putString("playerId",playerId);
		changePasswordFragment.setArguments(args );
		doPauseThread = false;
		goFragment(changePasswordFragment,"SETTINGSDETAILCHANGEDEVICEPASSWORDFRAGMENT");
	}

	/** 
	 *show input password dialog
	 */ 
	private void showInputDialog(final PendingTask task) {

		// The prompt text names the player, so mPlayer must be set here.
		dialogPwdAuth = new DialogPasswordAuth(
				mContext,
				R.style.passwordAuthDialog,
				getString(R.string.settings_detail_password_auth_des,
						mPlayer.getDisplayName()));
		// Stored so doTask knows which command to rerun when OK is pressed.
		currentTask = task;

		// UI settings dialog display if you need a password
		if (isEnablePassword && isPasswordSet) {
			dialogPwdAuth.setOnClickListenerButton(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d(TAG, "positiveButton is click");
					// Get the password string
					dialogPwdAuth.dismiss();
					passwordAuthEditText = dialogPwdAuth
							.getPasswordEditText();
					
					// Save the password locally
					String pwd = passwordAuthEditText.getText()
							.toString();
					// Fills the shared object that onPasswordRequested hands to the
					// PlayBackManager when the rerun command asks for credentials.
					mUserPassword.setPassword(pwd);
					mUserPassword.setUserCancelAuth(false);

					// Close soft keyboard
					InputMethodManager imm = (InputMethodManager) passwordAuthEditText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// Both the input-method token and the window token are used to close the soft
					// keyboard.
					imm.hideSoftInputFromInputMethod(passwordAuthEditText
							.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(passwordAuthEditText
							.getWindowToken(), 0);

					// Reruns the command, which may again end in AUTHENTICATION_CANCELLED and show
					// the error dialog with a new prompt.
					doTask(currentTask);

				}
			}, new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d(TAG, "negativeButton is click");
					// Cancel only closes the prompt and keyboard; the command is not rerun, and
					// mUserPassword keeps its last contents.
					dialogPwdAuth.dismiss();
					passwordAuthEditText = dialogPwdAuth
							.getPasswordEditText();

					// Close soft keyboard
					InputMethodManager imm = (InputMethodManager) passwordAuthEditText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromInputMethod(passwordAuthEditText
							.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(passwordAuthEditText
							.getWindowToken(), 0);
				}
			});
			dialogPwdAuth.show();
		}else {
			Log.d(TAG, "We should remove password first." + "--isEnablePassword:"
					+ isEnablePassword + "--isPasswordSet:" + isPasswordSet);
			HttpAccessLog.getInstance().writeLogToFile("We should remove password first." + "--isEnablePassword:"
					+ isEnablePassword + "--isPasswordSet:" + isPasswordSet);
			mUserPassword.setPassword("000000");
			mUserPassword.setUserCancelAuth(false);
			doTask(currentTask);
		}

	}
	
	/**
	 * SingleButtonAlertDialog
	 */ 
	private void showCustomSingleButtonAlertDialog(String title,String message,String positiveText, int themeId,OnClickListener listener){
		// Only one prompt lives in mAlertDialog: any earlier one is closed first, and an open
		// password prompt is closed too.
		if(mAlertDialog != null){
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		if(dialogPwdAuth != null && dialogPwdAuth.isShowing()){
			dialogPwdAuth.dismiss();
		}
		// Tapping outside does not close it, so the user must press the button.
		mAlertDialog = new DialogSingleButtonPrompt(mContext, themeId, title, message, positiveText, listener);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
	}
	
	/**
	 *TwoButtonAlertDialog
	 */ 
	private void showCustomTwoButtonAlertDialog(String title,String message,String positiveText,String negativeText,int themeId,OnClickListener listener){
		
		if(mAlertDialog != null){
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		if(dialogPwdAuth != null && dialogPwdAuth.isShowing()){
			dialogPwdAuth.dismiss();
		}
		// This overload passes no negative listener, so the second button gets null.
		mAlertDialog = new DialogTowButtonPrompt(mContext, themeId, title, message, positiveText, negativeText);
		mAlertDialog.setCanceledOnTouchOutside(false);
		if(mAlertDialog instanceof DialogTowButtonPrompt){
			((DialogTowButtonPrompt) mAlertDialog).setOnClickListenerButton(listener, null);
		}
		mAlertDialog.show();
	}
	
	/**
	 *TwoButtonAlertDialog
	 */ 
	private void showCustomTwoButtonAlertDialog(String title,String message,String positiveText,String negativeText,int themeId, OnClickListener positiveListener,OnClickListener negativeListener){
		if(mAlertDialog != null){
			mAlertDialog.dismiss();
		}
		mAlertDialog = null;
		mAlertDialog = new DialogTowButtonPrompt(mContext, themeId, title, message, positiveText, negativeText);		
		mAlertDialog.setCanceledOnTouchOutside(false);
		if(mAlertDialog instanceof DialogTowButtonPrompt){
			((DialogTowButtonPrompt) mAlertDialog).setOnClickListenerButton(positiveListener, negativeListener);
		}
		mAlertDialog.show();		
	}
	
	/**
	 * show the progressbar
	 */ 
	private void showProgressAnimationDialog(String title, String message) {
		// Closes any earlier progress dialog first so only one is on screen; it cannot be
		// cancelled by the user.
		stopProgressAnimationDialog();
		mProgressDialog = ProgressDialog.show(mContext, title, message);
		mProgressDialog.setCancelable(false);
	}
	
	/**
	 * stop the progressbar
	 */ 
	private void stopProgressAnimationDialog(){
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * show the restarting dialog
	 */ 
	private void showRestartPlayer(){
		Log.v(TAG, "showRestartingDialog())");
		showCustomTwoButtonAlertDialog(
				getString(R.string.preference_device_restart_title),
				getString(R.string.preferenec_device_restart_dialog, mPlayer.getDisplayName()),
				getString(R.string.alert_dialog_ok),
				getString(R.string.cancel),
				R.style.passwordAuthDialog,
	            new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						currentTask = PendingTask.RESTART_PLAYER;
						isFirstPasswordVerification = true;
						doRestartTask();	
					
					}
				});
	}

	/**
	 * @param versionName
	 * @return the version string without its last "/" segment
	 */
	private String trimVersion(String versionName){
		// Fewer than three parts returns the text unchanged: "A/B" stays "A/B". Trailing empty
		// parts are dropped by split, so "A/B/" also stays unchanged.
		String versionParts[] = versionName.split("/");
		if(!((versionParts!= null) && (versionParts.length >=3))){
			return versionName;
		}
		
		versionName = versionName.substring(0, versionName.lastIndexOf("/"));
		
		return versionName;
	}
	
    @SuppressLint("NewApi")
	private void executeAsyncTask(AsyncTask<Void, Void, Error> asyncTask) {
        // Only a task that has never run is started. On API 11 and up the thread pool is used, so
        // several tasks can run at the same time.
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.PENDING) {
        	
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
            	asyncTask.execute(new Void[0]);
            }
        }
    }
    
	protected boolean isActivityAlive() {
		// Used by the update-status callback before it shows a dialog.
		return !getActivity().isFinishing();
	}
    
	private void setExitAnimation(){
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
    
    private void showGoToConnectActivity(){
    	// The connect activity receives the player name and is started for a result that
    	// onActivityResult handles.
    	if(deviceConnectMode == 1){
    		Intent intent = new Intent(getActivity(),HttpConnectActivity.class);
        	Bundle bundle = new Bundle();
    	    bundle.putString(Consts.Onboarding.Device.Name, mPlayerName);
    	    intent.putExtras(bundle);
    		startActivityForResult(intent, Consts.Onboarding.Setting.RequestCode);
    	}
    	
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "on activity result.-i[" + requestCode + "]j[" + resultCode +"]");
        // Only a result with the expected code and action leads back to the player list; any other
        // result leaves this screen.
        if ((resultCode == Consts.Onboarding.Setting.ResultCode) && (intent != null) && (intent.getAction().equalsIgnoreCase(Consts.Onboarding.Setting.Result))) {
        	showGoToOnPlayerListFragment();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
	private void showGoToOnPlayerListFragment(){
		// Does nothing unless the host activity is a MusicBoxActivity, whose adapter switches to
		// the player list.
		if(getActivity() instanceof MusicBoxActivity){
			MusicBoxActivity activity = (MusicBoxActivity) getActivity();
			Log.d(TAG, "change fragment to plyerlist form showGoToOnPlayerListFragment");
			activity.getFragmentSwitchAdapter().change("PlayerListFragment");

	    }
	}
	
	/**
	 * decide which task should be started
	 */ 
	protected void doTask(PendingTask task) {
		// These tasks are re-run after a password prompt; CHECK_FOR_UPDATE is the update started
		// from "Check for update", so it runs the update as UPGRADE does. NONE leads to no action.
		if (task.equals(PendingTask.REMOVE_PASSWORD)) {
			doRemovePassword();
		} else if (task.equals(PendingTask.RESET_PLAYER)) {
			doResetTask();
		} else if (task.equals(PendingTask.RESTART_PLAYER)) {
			doRestartTask();
		} else if (task.equals(PendingTask.UPGRADE) || task.equals(PendingTask.CHECK_FOR_UPDATE)) {
			doUpdateTask();
		} 
	}
	
	/**
	 *  Reset device
	 */
	private void doResetTask() {
				
		// The failure message names the player, using mPlayerName from the last refresh.
		resetDeviceTask = new ResetDeviceTask(
				getActivity(),
				getString(R.string.dialog_progress_reset_player),
				getString(R.string.error_dialog_title),
				getString(R.string.settings_detail_reset_player_error,
						mPlayerName), getString(R.string.alert_dialog_ok),
				null);
		executeAsyncTask(resetDeviceTask);
	}
	
	/**
	 * removepassword
	 */
	private void doRemovePassword() {

		// The password argument is replaced inside the task's constructor by a fixed string.
		mPasswordDeviceTask = new RemovePasswordDeviceTask(
				getActivity(),
				getString(R.string.dialog_progress_grouping_players),
				getString(R.string.error_dialog_title),
				getString(R.string.settings_detail_change_password_remove_password_error),
				getString(R.string.alert_dialog_ok), null, "");
		executeAsyncTask(mPasswordDeviceTask);
	}

	/**
	 * device reboot
	 */
	private void doRestartTask() {
		
		// The player is passed in here, so the reboot targets the player current at the time of
		// confirmation even if mPlayer changes later.
		mRestartDeviceTask = new RestartDeviceTask(
					mContext,
					getString(R.string.restarting_device),
					getString(R.string.error_dialog_title),
					getString(R.string.preferenec_device_restart_failed_dialog,
							mPlayerName),
					getString(R.string.alert_dialog_ok), null, mPlayer);
		executeAsyncTask(mRestartDeviceTask);		
	}
	/**
	 * Firmware version update
	 */
	private void doUpdateTask() {
		
		// Kept only in a local variable, unlike the other tasks, which are held in fields.
		UpdateFirmwareTask updateFirmwareTask = new UpdateFirmwareTask(
				mContext, getString(R.string.firmware_updating),
				getString(R.string.error_dialog_title),
				getString(R.string.error_connecting_device),
				getString(R.string.alert_dialog_ok), null);
		executeAsyncTask(updateFirmwareTask);
	}
	
	/**
	 * Get the latest version of the firmware
	 */ 
	private void doCheckUpdateTask() {
		mCheckFirmwareTask = new CheckFirmwareTask(mContext,
				getString(R.string.firmware_checking),
				getString(R.string.error_dialog_title),
				getString(R.string.error_connecting_device),
				getString(R.string.alert_dialog_ok), null);
		executeAsyncTask(mCheckFirmwareTask);
	}
	
	/**
	 * Firmware version status is changed
	 */
	@Override
	public void onPlayerUpdateStatusChanged(Player device, final UpdateStatus status) {
		
		// Only FAILED and NOT_NEEDED show a dialog, and the device is not compared with mPlayer,
		// so an event from any player shows it. The dialog has no click listener.
		if(status == UpdateStatus.FAILED || status == UpdateStatus.NOT_NEEDED){
			final String playerName = device.getDisplayName();
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isActivityAlive()) {
						String title;
						String message;
						if(status != UpdateStatus.FAILED){
							title = getString(R.string.dialog_firmware_update_notneeded_dialog_title);
							message = getString(R.string.dialog_firmware_update_notneeded_dialog_message,playerName);
						}else{
							title = getString(R.string.dialog_firmware_update_error_dialog_title);
							message = getString(R.string.dialog_firmware_update_error_dialog_message,playerName);
						}
						showCustomSingleButtonAlertDialog(title,message,getString(R.string.alert_dialog_ok),R.style.passwordAuthDialog,null);
					}
				}
			});			
		}

	}

	/**
	 * Firmware version can be updated
	 */
	@Override
	public void onPlayerUpdateAvailable(Player player) {
		
		Log.e(TAG, "onPlayerUpdateAvailable player "+ player.getDisplayName());
		// Only events for this screen's player change the update row.
		if(player.equals(mPlayer)){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCheckForUpdateTextView.setText(R.string.setting_detail_check_for_update_available);
					
				}
			});
		}
	
	}

	/**
	 * auto update setting is changed
	 */
	@Override
	public void onPlayerAutoUpdateChanged(final Player player, boolean update) {
		
		Log.e(TAG, "onPlayerAutoUpdateChanged player "+ player.getDisplayName() + " update " + update);
		if(player.equals(mPlayer)){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reloads first, then sets the toggle from the player in the event.
					initData();
					mAutoUpdateToggleButton.setChecked(player.isAutoUpdate());
				}
			});
		}else {
			Log.e(TAG, "onPlayerAutoUpdateChanged not same player");
		}
		
	}

	/**
	 * players list is changed
	 */
	@Override
	public void onPlayersListChanged(Zone zone) {
		// All the zone callbacks below act only when a player is loaded and the zone contains it;
		// a null mPlayer ignores every zone event.
		if (zone != null) {
			if(mPlayer != null){
				if(zone.getPlayers().contains(mPlayer)) {
					initData();
				}
			}
		}
	}
	@Override
	public void onZoneAdded(Zone zone) {
		if (zone != null) {
			if(mPlayer != null){
				if(zone.getPlayers().contains(mPlayer)) {
					initData();
				}
			}
		}
	}

	/**
	 * player Name is changed
	 */
	@Override
	public void onZoneDisplayNameChanged(Zone zone) {
		Log.d(TAG, "onZoneDisplayNameChanged");
		if (zone != null) {		
			if(mPlayer != null){
				if(zone.getPlayers().contains(mPlayer)) {
					// The names are read again on the main thread when the runnable runs.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mPlayerNameTextView.setText(mPlayer.getDisplayName());
							mPlayNameTitleTextView.setText(mPlayer.getDisplayName());
						}
					});
					
				}
			}
		}
	}

	/**
	 *  player is Removed
	 */
	@Override
	public void onZoneRemoved(Zone zone) {
		if (zone != null) {
			if(mPlayer != null){
				if(zone.getPlayers().contains(mPlayer)) {
					initData();
				}
			}
		}
	}

	@Override
	public void onZoneSelected(Zone zone) {
		if (zone != null) {
			if(mPlayer != null){
				if(zone.getPlayers().contains(mPlayer)) {
					initData();
				}
			}
		}
	}

	@Override
	public UserPassword onPasswordRequested(Player player) {
		// Returns the same shared object each time, with whatever showInputDialog last stored in
		// it.
		return mUserPassword;
	}

    /**
     * Device tasks that share the same UI behavior.
     *
     */
    private abstract class DeviceSettingsTask extends AsyncTask<Void, Void, Error> {
        /**
         * Shared base for the commands: onPreExecute clears the settings-UI flag and shows a
         * progress dialog, and onPostExecute closes it, handles errors and then calls the
         * subclass's postExecuteViewUpdate.
         */
        private static final String TAG = "DeviceSettingsTask";

        protected String mProgressDialogMessage;
        protected String mErrorDialogTitle;
        protected String mErrorDialogMessage;
        protected String mErrorDialogButtonText;
        protected View.OnClickListener mErrorDialogClickListener;

        protected DeviceSettingsTask(Context context, String progressDialogMessage,
                                     String errorDialogTitle, String errorDialogMessage,
                                     String errorDialogButtonText,
                                     View.OnClickListener errorDialogClickListener) {
            mProgressDialogMessage = progressDialogMessage;
            mErrorDialogTitle = errorDialogTitle;
            mErrorDialogMessage = errorDialogMessage;
            mErrorDialogButtonText = errorDialogButtonText;
            mErrorDialogClickListener = errorDialogClickListener;
        }

		@Override
        protected void onPostExecute(Error error) {
            Log.v(TAG, "onPostExecute()");

            stopProgressAnimationDialog();

			// The PlayBackManager's passwordAuthState field is set to 0 both before and after each
			// task.
			mPlaybackManager.passwordAuthState = 0;
            // Trace: the first cancelled authentication of a command opens the password prompt
            // directly. If the rerun is cancelled again, an error dialog appears first, and its OK
            // button opens the prompt again.
            if (error==Error.AUTHENTICATION_CANCELLED) {
				if(isFirstPasswordVerification){
					isFirstPasswordVerification = false;
					showInputDialog(currentTask);
				}else {
					showCustomSingleButtonAlertDialog(mErrorDialogTitle,
							getString(R.string.setting_detail_change_password_rule4),
							mErrorDialogButtonText,
							R.style.passwordAuthDialog,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mAlertDialog.dismiss();
									showInputDialog(currentTask);
								}
							});
				}
			} 
			else if (error != Error.NONE) {
				// Any other error shows the task's own message and button; the listener passed in
				// is null for every task in this class.
				showCustomSingleButtonAlertDialog(mErrorDialogTitle,
						mErrorDialogMessage, mErrorDialogButtonText,R.style.passwordAuthDialog,
						 mErrorDialogClickListener);
			}
            // Runs for every result, including errors, so each subclass decides whether to restore
            // the settings-UI flag.
            postExecuteViewUpdate(error);
        }

        /**
         * Called after this task's doInBackground() methods has completed. Allows
         * the subclass to update the the UI.
         *
         * @param error - The error reported by the device, or
         * {@link Error#NONE} if the operation was successful.
         */
        protected abstract void postExecuteViewUpdate(Error error);

		@Override
		protected void onPreExecute() {
			Log.v(TAG, "onPreExecute()");

			// Clearing the flag stops the refresh handler and FirstCheckFirmwareTask from
			// redrawing views and the removed-player dialog from appearing while the command runs.
			MusicBoxControllerApplication.getInstance().setmNeedUpdateSettingsInfoUI(false);
			showProgressAnimationDialog("",mProgressDialogMessage);
			mPlaybackManager.passwordAuthState = 0;
		}
    }

    /**
     * Thread that periodically reloads the player data and refreshes the UI.
     *
     */
    private class RefreshDataThread extends Thread {

    	/**
    	 * The thread name shows up in debuggers and thread dumps.
    	 */
    	public RefreshDataThread(){
    		setName("Refresh Data Thread");
    	}
    	
    	/**
    	 * Volatile because onPause, onResume and initData's runnable set it from the main thread
    	 * while the loop reads it.
    	 */
    	volatile boolean flag = true;
    	
		@Override
		public void run() {
			

			try {	
				// The loop sleeps 6 s before each pass, so the first refresh comes 6 s after
				// start. It stops itself when the current fragment is none of this screen and its
				// two child screens. initData runs on this thread, and the view update is handed
				// to mDataHandler as message 1. Any exception ends the thread. onResume starts a
				// new one if the old one has TERMINATED.
				while(flag){
					currentThread().sleep(6000L);
		    		curFragment = getFragmentSwitchAdapter().getCurFragment();
					if (!(curFragment instanceof SettingsDetailFragment) && !(curFragment instanceof SettingsDetailChangePlayerNameFragment) && !(curFragment instanceof SettingsDetailChangeDevicePasswordFragment)) {
						flag = false;
	    			}
					if (flag) {
						// initData runs on this thread; any dialog it needs goes through
						// runOnUiThread.
						initData();
						Message msg = Message.obtain();
						msg.what = 1;
						// Only the message is sent; the view update itself is done by the handler
						// on the main thread.
						mDataHandler.sendMessage(msg);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * AsyncTask local class for removing a player's password.
     *
     */
    private class RemovePasswordDeviceTask extends DeviceSettingsTask {
        private static final String TAG = "RenameDeviceTask";

        private String mPassword = null;
        
        public RemovePasswordDeviceTask(Context context, String progressDialogMessage,
                                      String errorDialogTitle, String errorDialogMessage,
                                      String errorDialogButtonText,
                                      View.OnClickListener errorDialogClickListener, String password) {
            super(context, progressDialogMessage, errorDialogTitle, errorDialogMessage,
                    errorDialogButtonText, errorDialogClickListener);
            // The password argument is not stored; setPassword always receives this fixed string.
            mPassword = "000000";
        }

        @Override
        protected Error doInBackground(Void... params) {
            Log.d(TAG, "doInBackground(Void... params)");
            return mPlayer.setPassword(mPassword);
        }

        @Override
        protected void postExecuteViewUpdate(Error error) {
            Log.v(TAG, "postExecuteViewUpdate()");

            // On success the dialog's OK restores the settings-UI flag, sets the application's
            // restart-service flag and goes to the player list. On failure only the flag is
            // restored.
            if (error == Error.NONE) {
            	showCustomSingleButtonAlertDialog(
            			getString(R.string.alert_dialog_settings_detail_password_removed),
            			getString(R.string.alert_dialog_settings_detail_remove_password_restart_prompt),
            			getString(R.string.alert_dialog_ok),
            			R.style.passwordAuthDialog,
            			new View.OnClickListener() {					
            				@Override
            				public void onClick(View v) {
            					MusicBoxControllerApplication.getInstance().setmNeedUpdateSettingsInfoUI(true);
            	                mAlertDialog.dismiss();
            	                MusicBoxControllerApplication.getInstance().setmNeedRestartService(true);
            	                showGoToOnPlayerListFragment();
            	        	
            				}
            			});
            }
            else {
            	MusicBoxControllerApplication.getInstance().setmNeedUpdateSettingsInfoUI(true);
            }
        }
    }

    /**
     * AsyncTask local class for restarting a player.
     *
     */
    private class RestartDeviceTask extends DeviceSettingsTask {
        private static final String TAG = "RestartDeviceTask";

        private Player mThePlayer = null;
        
        public RestartDeviceTask(Context context, String progressDialogMessage,
                                      String errorDialogTitle, String errorDialogMessage,
                                      String errorDialogButtonText,
                                      View.OnClickListener errorDialogClickListener, Player player) {
            super(context, progressDialogMessage, errorDialogTitle, errorDialogMessage,
                    errorDialogButtonText, errorDialogClickListener);
            mThePlayer = player;
        }

        @Override
        protected Error doInBackground(Void... params) {
            Log.d(TAG, "doInBackground(Void... params)");
            // Uses the player passed in, not the mPlayer field.
            return mThePlayer.reboot();
        }

        @Override
        protected void postExecuteViewUpdate(Error error) {
            Log.v(TAG, "postExecuteViewUpdate()");
            MusicBoxControllerApplication.getInstance().setmNeedUpdateSettingsInfoUI(true);
            // On success the service is flagged for restart and the list is shown, since the
            // player drops off while rebooting.
            if(error == Error.NONE){
            	MusicBoxControllerApplication.getInstance().setmNeedRestartService(true);
            	showGoToOnPlayerListFragment();
            }
        }
    }
    
    /**
     * AsyncTask local class for setting a player's auto-update behavior.
     *
     */
    private class SetAutoUpdateTask extends DeviceSettingsTask {
        private static final String TAG = "SetAutoUpdateTask";

        private final boolean mAutoUpdate;

        public SetAutoUpdateTask(Context context, String progressDialogMessage,
                                 String errorDialogTitle, String errorDialogMessage,
                                 String errorDialogButtonText,
                                 View.OnClickListener errorDialogClickListener,
                                 boolean autoUpdate) {
            super(context, progressDialogMessage, errorDialogTitle, errorDialogMessage,
                    errorDialogButtonText, errorDialogClickListener);

            mAutoUpdate = autoUpdate;
        }

        @Override
        protected Error doInBackground(Void... params) {
            Log.d(TAG, "doInBackground(Void... params)");
            return mPlayer.setAutoUpdate(mAutoUpdate);
        }

        @Override
        protected void postExecuteViewUpdate(Error error) {
            Log.v(TAG, "postExecuteViewUpdate()");
            // Reloads and redraws whatever the result, so the toggle always shows the player's
            // actual setting.
            MusicBoxControllerApplication.getInstance().setmNeedUpdateSettingsInfoUI(true);
            initData();
            initUi();
        }
    }

    /**
     * AsyncTask local class for checking for new firmware.
     *
     */
    private class CheckFirmwareTask extends DeviceSettingsTask {
        private static final String TAG = "CheckFirmwareTask";


        public CheckFirmwareTask(Context context, String progressDialogMessage,
                                 String errorDialogTitle, String errorDialogMessage,
                                 String errorDialogButtonText,
                                 View.OnClickListener errorDialogClickListener) {
            super(context, progressDialogMessage, errorDialogTitle, errorDialogMessage,
                    errorDialogButtonText, errorDialogClickListener);
        }

        @Override
        protected Error doInBackground(Void... params) {
            Log.d(TAG, "doInBackground(Void... params)");
            return mPlayer.checkForNewFirmware();
        }

        @Override
        protected void postExecuteViewUpdate(Error error) {
            Log.v(TAG, "postExecuteViewUpdate()");
            // Runs for every result; haveNewFirmware is read from mPlayer, so an error shows the
            // "no update" dialog unless an update was already known.
            MusicBoxControllerApplication.getInstance().setmNeedUpdateSettingsInfoUI(true);
            initData();
            haveNewFirmware = mPlayer.haveNewFirmware();
            if(haveNewFirmware){
                mCheckForUpdateTextView.setText(getString(R.string.setting_detail_check_for_update_available));
            	showCustomTwoButtonAlertDialog(
            			getString(R.string.firmware_updateavailable),
            			getString(R.string.firmware_wouldyouliketoupdate,mPlayer.getNewFirmwareVersion()),
            			getString(R.string.firmware_yes),
            			getString(R.string.firmware_no),
            			R.style.passwordAuthDialog,
                        new View.OnClickListener() {							
            				@Override
            				public void onClick(View v) {
            					mAlertDialog.dismiss();
            					// An update offered after a check is recorded as UPGRADE; doTask
            					// handles it like CHECK_FOR_UPDATE.
            					currentTask = PendingTask.UPGRADE;
            					isFirstPasswordVerification = true;
            					doUpdateTask();
            				}
            			});
            }else{
            	mCheckForUpdateTextView.setText(getString(R.string.setting_detail_check_for_update));
            	showCustomSingleButtonAlertDialog(
            			getString(R.string.firmware_noupdateavailable),
            			getString(R.string.firmware_alreadyhavelatestfirmware,mPlayer.getDisplayName()),
            			getString(R.string.alert_dialog_ok),
            			R.style.passwordAuthDialog,
            			null);
            }
            
        }
    }
    /**
     * AsyncTask local class for the silent firmware check when the screen opens.
     *
     */
    private class FirstCheckFirmwareTask extends AsyncTask<Void, Void, Error> {
        /**
         * A plain AsyncTask with no progress dialog, so it never clears the settings-UI flag.
         */
        private static final String TAG = "FirstCheckFirmwareTask";


        public FirstCheckFirmwareTask() {
        }
        @Override
        protected void onPostExecute(Error error) {
            Log.v(TAG, "postExecuteViewUpdate()");
            if (getActivity() != null) {
	            if(mPlayer!= null){
		        	haveNewFirmware = mPlayer.haveNewFirmware();
		        	if(!isRemoving()){
		        		// Skipped while a device task has cleared the flag, so it does not
		        		// overwrite the row during a command.
		        		if(MusicBoxControllerApplication.getInstance().ismNeedUpdateSettingsInfoUI()){
		        			if(haveNewFirmware){
		        	            mCheckForUpdateTextView.setText(getString(R.string.setting_detail_check_for_update_available));
		        	            Handler handler = new Handler();
		                	    // Checks again after 4 s while a new firmware is reported and
		                	    // initUi has run fewer than three times: once from onCreateView,
		                	    // then once per refresh, so the re-checks stop about 12 s after
		                	    // opening the screen.
		                	    handler.postDelayed(new Runnable() {
		                	     
		                	        @Override
		                	        public void run() {
		                	        	Log.d(SettingsDetailFragment.TAG, "FirstCheckFirmwareTask" + "--refreshCount:"+refreshCount+"--haveNewFirmware:"+haveNewFirmware);
		                	        	if((mPlayer!= null)&&(refreshCount < 3)&&(haveNewFirmware)){
		                	        		FirstCheckFirmwareTask checkFirmwareTask = new FirstCheckFirmwareTask();
		                	        		executeAsyncTask(checkFirmwareTask);
		                	        	}
		                	                   	            
		                	        }
		                	    }, 4000);
		               		}else{
		               			mCheckForUpdateTextView.setText(getString(R.string.setting_detail_check_for_update));
		               		}
		        		}
		        	}
			    }   
        	}
            
        }

        @Override
        protected Error doInBackground(Void... params) {
            Log.d(TAG, "doInBackground(Void... params)");
            // A missing player gives INVALID_PLAYER without contacting any device.
            return (mPlayer == null) ? Error.INVALID_PLAYER : mPlayer.checkForNewFirmware();
        }
    }

    /**
     * AsyncTask local class for resetting a player to factory settings.
     *
     */
    private class ResetDeviceTask extends DeviceSettingsTask {
        private static final String TAG = "RenameDeviceTask";

        public ResetDeviceTask(Context context, String progressDialogMessage,
                                 String errorDialogTitle, String errorDialogMessage,
                                 String errorDialogButtonText,
                                 View.OnClickListener errorDialogClickListener) {
            super(context, progressDialogMessage, errorDialogTitle, errorDialogMessage,
                    errorDialogButtonText, errorDialogClickListener);
        }

        @Override
        protected Error doInBackground(Void... params) {
            Log.d(TAG, "doInBackground(Void... params)");
            return mPlayer.factoryReset();
        }

        @Override
        protected void postExecuteViewUpdate(Error error) {		
            Log.v(TAG, "postExecuteViewUpdate()");
            MusicBoxControllerApplication.getInstance().setmNeedUpdateSettingsInfoUI(true);
            // On success the service is flagged for restart and the player list is shown.
            if(error == Error.NONE){
            	MusicBoxControllerApplication.getInstance().setmNeedRestartService(true);
            	showGoToOnPlayerListFragment();
            }

        }
    }

    /**
     * AsyncTask local class for updating a player's firmware.
     *
     */
    private class UpdateFirmwareTask extends DeviceSettingsTask {
        private static final String TAG = "UpdateFirmwareTask";


        public UpdateFirmwareTask(Context context, String progressDialogMessage,
                                 String errorDialogTitle, String errorDialogMessage,
                                 String errorDialogButtonText,
                                 View.OnClickListener errorDialogClickListener) {
            super(context, progressDialogMessage, errorDialogTitle, errorDialogMessage,
                    errorDialogButtonText, errorDialogClickListener);
        }

        @Override
        protected Error doInBackground(Void... params) {
            Log.d(TAG, "doInBackground(Void... params)");
            return mPlayer.updateFirmware();
        }

        @Override
        protected void postExecuteViewUpdate(Error error) {
            Log.v(TAG, "postExecuteViewUpdate()");
            
            // On success the settings-UI flag stays cleared, so refreshes stop redrawing views;
            // only an error restores it.
            if (error != Error.NONE){
            	MusicBoxControllerApplication.getInstance().setmNeedUpdateSettingsInfoUI(true);
            }
        }
    }
    
    
    /**
     * AsyncTask local class for refreshing a player's device info.
     *
     */
    private class GetNetworkInfoTask extends AsyncTask<Void, Void, Error> {
        /**
         * Asks the player to refresh its device info; the result is only logged, and the new
         * values reach the views at the next refresh.
         */
        private static final String TAG = "GetNetworkInfoTask";

        @Override
        protected void onPostExecute(Error error) {
            Log.d(TAG, "postExecuteViewUpdate()");

        }

        @Override
        protected Error doInBackground(Void... params) {
            Log.d(TAG, "doInBackground - updateDeviceInfo()");
            // The refresh thread may clear mPlayer meanwhile, so it is read once.
            Player player = mPlayer;
            return (player == null) ? Error.INVALID_PLAYER : player.updateDeviceInfo();
        }
    }

    
}

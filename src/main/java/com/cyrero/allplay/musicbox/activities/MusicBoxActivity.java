/*
 * Runs the controller's main screen: a custom action bar, a player control bar and a fragment area
 * that FragmentSwitchAdapter switches by name, all driven by the shared PlayBackManager from the
 * application object. Listener registration follows the lifecycle: the list, update-status and
 * update-start listeners are added in onResume and removed in onPause, while the player-list
 * monitor lives from onCreate to onDestroy. Callbacks post their view work through runOnUiThread.
 * Firmware upgrades are tracked in the application's upgrading map: an update start records the
 * player's version, and later list changes re-query each tracked player, compare versions after a
 * delay and show a result dialog, re-checking a failure while its count stays below 3.
 */
package com.cyrero.allplay.musicbox.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.adapters.FragmentSwitchAdapter;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.PlayBackManager;
import com.cyrero.allplay.musicbox.content.PlayBackManagerControllerPlayer;
import com.cyrero.allplay.musicbox.content.PlayBackManagerNativePlayer;
import com.cyrero.allplay.musicbox.content.PlayBackManagerPlayer;
import com.cyrero.allplay.musicbox.content.PlayerListMonitor;
import com.cyrero.allplay.musicbox.content.PlayerMonitor;
import com.cyrero.allplay.musicbox.fragments.MusicFragment;
import com.cyrero.allplay.musicbox.fragments.NowPlayingFragment;
import com.cyrero.allplay.musicbox.fragments.PlayMusicListFrgment;
import com.cyrero.allplay.musicbox.fragments.PlayerListFragment;
import com.cyrero.allplay.musicbox.fragments.SettingsBarFragment;
import com.cyrero.allplay.musicbox.fragments.SettingsDetailChangeDevicePasswordFragment;
import com.cyrero.allplay.musicbox.fragments.SettingsDetailChangePlayerNameFragment;
import com.cyrero.allplay.musicbox.fragments.SettingsDetailFragment;
import com.cyrero.allplay.musicbox.model.PlayerUpgradeStatusModel;
import com.cyrero.allplay.musicbox.utils.WifiNeverSleep;
import com.cyrero.allplay.musicbox.views.CustiomViewActionBar;
import com.cyrero.allplay.musicbox.views.DialogSingleButtonPrompt;
import com.cyrero.allplay.musicbox.views.PlayerControlBarView;
import com.github.snowdream.android.util.Log;
import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.List;

/**
 * This single instance receives the manager's list, player, update-status and update-start
 * callbacks, as well as control bar and action bar events.
 */
public class MusicBoxActivity extends ActionBarActivity implements FragmentManager.OnBackStackChangedListener, PlayerListMonitor,
        PlayerMonitor, PlayerControlBarView.OnPlayControlBarListener, PlayBackManager.OnPlayersListChangedListener,
        CustiomViewActionBar.ICustiomViewActionBar, FragmentSwitchAdapter.IFragmentSwitchAdapter,
        PlayBackManager.OnPlayerUpdateStatusChangedListener, PlayBackManager.OnPlayerUpdateStartedListener {

	private static final String TAG = "MusicBoxActivity";
	/**
	 * Holds at most one single-button prompt. showCustomSingleButtonAlertDialog dismisses the
	 * previous prompt before replacing it, and onPause dismisses it if it is still showing.
	 */
	private AlertDialog mCustomDialog;
	/**
	 * Shared manager taken from the application in onCreate. Every playback, volume and
	 * player-list query in this class goes through it.
	 */
	private PlayBackManager mPlayBackManager;
	private CustiomViewActionBar mCustiomViewActionBar;
	private FragmentSwitchAdapter mFragmentSwitchAdapter;

	private PlayerControlBarView mPlayerControlBarView;

	/**
	 * Created in onCreate. onStop releases its wake lock, and onRestart re-applies it through
	 * setWifiNeverSleep when the activity comes back.
	 */
	private WifiNeverSleep mWifiNeverSleep;

	@Override
	public CustiomViewActionBar getCustiomViewActionBar() {

		return mCustiomViewActionBar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before findViewById below can find the control bar.
		setContentView(R.layout.activity_musicbox);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		// Turning off the title and home while enabling the custom view makes the
		// CustiomViewActionBar set below the only action bar content.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.solid_actionbar_bg));

		mCustiomViewActionBar = new CustiomViewActionBar(this);
		actionBar.setCustomView(mCustiomViewActionBar);

		mPlayBackManager = MusicBoxControllerApplication.getPlayerManager();

		mPlayerControlBarView = (PlayerControlBarView) findViewById(R.id.player_control_bar);
		mPlayerControlBarView.setOnPlayControlBarListenerChange(this);
		// Gives the action bar a handle on the same control bar instance that this activity
		// listens to.
		mCustiomViewActionBar.setPlayerControlBarView(mPlayerControlBarView);

		getSupportFragmentManager().addOnBackStackChangedListener(this);

		// Registered here and removed only in onDestroy, so player-list monitoring continues while
		// the activity is paused, unlike the listeners added in onResume.
		mPlayBackManager.setPlayerListMonitor(this);

		// set current fragment
		mFragmentSwitchAdapter = new FragmentSwitchAdapter(this);
		// These string keys are the names that every later change(...) call in this class uses, so
		// renaming a key means updating each of those calls.
		mFragmentSwitchAdapter.add("PlayerListFragment", PlayerListFragment.class);
		mFragmentSwitchAdapter.add("MUSICFRAGMENT", MusicFragment.class);
		mFragmentSwitchAdapter.add("MUSICPLAYING", NowPlayingFragment.class);
		mFragmentSwitchAdapter.add("PlayMusicListFrgment", PlayMusicListFrgment.class);
		mFragmentSwitchAdapter.add("SETTINGSBARFRAGMENT", SettingsBarFragment.class);
		mFragmentSwitchAdapter.change("PlayerListFragment", 0, 0);

		
		mWifiNeverSleep = new WifiNeverSleep(this);

	}

	@Override
	public FragmentSwitchAdapter getFragmentSwitchAdapter() {

		return mFragmentSwitchAdapter;
	}

	@Override
	public void onBackPressed() {

		Log.d(TAG, "on back pressed.");

		// With more than one back-stack entry, normal back navigation pops a fragment. With one
		// entry or none, for example only the first player list, a dialog asks whether to quit or
		// to choose a player instead of leaving straight away.
		int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		Log.d("backStackCount", String.valueOf(backStackCount));

		if (backStackCount > 1) {

			super.onBackPressed();

		} else {

			Log.d(TAG, "exit dialog.");
			showQuitDialog();

		}

	}

	private void showQuitDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_pick_device);
		// The negative button closes the activity. The positive button, set below, returns to the
		// player list and keeps the activity open.
		builder.setNegativeButton(R.string.alert_dialog_quit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Log.d("dialog", "which=" + which);
				finish();

			}

		});

		builder.setPositiveButton(R.string.alert_dialog_choose_player, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Log.d(TAG, "change fragment to plyerlist form showQuitDialog");
				mFragmentSwitchAdapter.change("PlayerListFragment");

			}

		});

		builder.show();

	}

	@Override
	public void onBackStackChanged() {

		Log.d(TAG, "on fragment back stack changed. ");
	}

	@Override
	public void onResume() {

		super.onResume();

		Log.d(TAG, "on resume.");

		if (mPlayBackManager != null) {

			// Paired one-to-one with the removals in onPause, so the manager never calls back into
			// a paused activity.
			mPlayBackManager.addOnPlayersListChangedListener(this);
			mPlayBackManager.addOnPlayerUpdateStatusChangedListener(this);
			mPlayBackManager.addOnPlayerUpdateStartedListener(this);

		}

	}

	@Override
	public void onRestart() {
		
		super.onRestart();
		Log.d(TAG, "on Restart.");
		
		mWifiNeverSleep.setWifiNeverSleep();
		
	}

	

	@Override
	public void onPause() {

		super.onPause();

		if (mPlayBackManager != null) {

			mPlayBackManager.removeOnPlayersListChangedListener(this);
			mPlayBackManager.removeOnPlayerUpdateStatusChangedListener(this);
			mPlayBackManager.removeOnPlayerUpdateStartedListener(this);

		}

		// A prompt left showing over a paused activity is dismissed here; it is not restored on
		// resume.
		if (mCustomDialog != null && mCustomDialog.isShowing()) {

			mCustomDialog.dismiss();

		}
		Log.d(TAG, "on Pause.");

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		
		// Undoes the setPlayerListMonitor call from onCreate.
		mPlayBackManager.removePlayerListMonitor(this);
		Log.d(TAG, "on Destroy.");
		
	}
	
	
	@Override
	public void onStop() {
		
		super.onStop();
		
		mWifiNeverSleep.releaseWakeLock();
		Log.d(TAG, "on Stop.");
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Hardware volume keys are consumed, because true is returned, and are routed to the
		// selected player through the manager. The phone's own volume handling therefore never
		// sees them, and every other key gets the default handling.
		boolean retVal = true;

		switch (keyCode) {

			case KeyEvent.KEYCODE_VOLUME_UP: {

				mPlayBackManager.adjustVolumeUp();

			}
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN: {

				mPlayBackManager.adjustVolumeDown();

			}
				break;

			default:
				retVal = super.onKeyDown(keyCode, event);
				break;

		}

		return retVal;

	}

	@Override
	public void onPlayerChanged() {

		// Each refresh helper posts its work to the UI thread itself, so this callback can run on
		// any thread.
		refreshNowPlayingFragment();
		refreshPlayControlBar();

	}

	@Override
	public void onZoneVolumeChanged(Zone zone) {

		Log.d(TAG, "on zone volume changed.");
		refreshPlayControlBar();

	}

	@Override
	public void onZoneReplaced(String oldID, String replacementID) {

		Log.d(TAG, "on zone replaced.");
		// The player-specific screens are left first, if the selected player is no longer a
		// controller player, and then the player list is redrawn.
		refreshToPlayerListFragment();
		refreshPlayerListFragment();

	}

	@Override
	public void onPlayerListChanged() {

		Log.d(TAG, "on player list changed.");
		refreshToPlayerListFragment();
		refreshPlayerListFragment();
        // A player-list change is what triggers re-checking the players that are still in the
        // upgrading map.
        checkUpgradeResult();
		
	}

	@Override
	public void onBackToTopMenu() {

		mFragmentSwitchAdapter.change("MUSICFRAGMENT");

	}

	@Override
	public void onPlayPreviousMusic() {

		// Previous and next act only on a PlayBackManagerControllerPlayer with a non-null zone;
		// for any other player type these buttons do nothing.
		PlayBackManagerPlayer player = mPlayBackManager.getCurrentSelectedPlayer();
		if (player instanceof PlayBackManagerControllerPlayer) {

			PlayBackManagerControllerPlayer allplayer = (PlayBackManagerControllerPlayer) player;
			Zone zone = allplayer.getZone();
			if (zone != null) {

				zone.previous();

			}

		}

	}

	@Override
	public void onPlayOrPauseMusic(Boolean isToPlay) {

		PlayBackManagerPlayer player = mPlayBackManager.getCurrentSelectedPlayer();
		if (player != null) {

			// Play or pause is decided by the player's own isPlaying state rather than by the
			// isToPlay argument.
			if (!player.isPlaying()) {

				player.resumePlayback();

			} else {

				player.pausePlayback();

			}
		}

	}

	@Override
	public void onPlayNextMusic() {

		PlayBackManagerPlayer player = mPlayBackManager.getCurrentSelectedPlayer();
		if (player instanceof PlayBackManagerControllerPlayer) {

			PlayBackManagerControllerPlayer allplayer = (PlayBackManagerControllerPlayer) player;
			Zone zone = allplayer.getZone();
			if (zone != null) {

				zone.next();

			}

		}

	}

	@Override
	public void onMusicboxVolume(int currentVolume, int progress, int maxVolume) {

		if (mPlayBackManager != null) {

			// Only the seek bar progress is passed on as the new volume.
			mPlayBackManager.setVolume(progress);

		}

	}

	private void refreshToPlayerListFragment() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				PlayBackManagerPlayer player = mPlayBackManager.getCurrentSelectedPlayer();
				// This is also true when no player is selected (null). In that case the
				// now-playing and play-list screens go back to the player list, and a native
				// player is stopped.
				if (!(player instanceof PlayBackManagerControllerPlayer)) {

					Fragment curFragment = mFragmentSwitchAdapter.getCurFragment();
					if (curFragment instanceof NowPlayingFragment || curFragment instanceof PlayMusicListFrgment) {
						Log.d(TAG, "change fragment to plyerlist form refreshToPlayerListFragment");
						mFragmentSwitchAdapter.change("PlayerListFragment");
					}

					if (player instanceof PlayBackManagerNativePlayer) {

						player.stopPlayback();

					}

				}

			}

		});

	}

	private void refreshNowPlayingFragment() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Fragment curFragment = mFragmentSwitchAdapter.getCurFragment();
				// The now-playing details are reloaded only when that fragment is the one on
				// screen.
				if (null != curFragment && curFragment instanceof NowPlayingFragment) {

					final NowPlayingFragment nowPlayingFragment = (NowPlayingFragment) curFragment;
					nowPlayingFragment.setupInformation();
				}
			}

		});

	}

	private void refreshPlayerListFragment() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Fragment curFragment = mFragmentSwitchAdapter.getCurFragment();

				// The list is redrawn in place if it is showing. Otherwise, when the selected
				// index is 0, the screen switches to the player list unless one of the settings
				// screens is open, so an open settings page is not replaced.
				if (null != curFragment && curFragment instanceof PlayerListFragment) {

					final PlayerListFragment playerfragment = (PlayerListFragment) curFragment;

					Log.d(TAG, "refresh player list fragment.");
					playerfragment.refreshTheList();
				} else if (mPlayBackManager.getCurrentSelectedPlayerIndex() == 0 && null != curFragment && !(curFragment instanceof SettingsBarFragment)
						&& !(curFragment instanceof SettingsDetailFragment) && !(curFragment instanceof SettingsDetailChangeDevicePasswordFragment)
						&& !(curFragment instanceof SettingsDetailChangePlayerNameFragment)) {

					mFragmentSwitchAdapter.change("PlayerListFragment");
				}
			}

		});

	}

	private void refreshPlayControlBar() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// The update is skipped while the bar is hidden. The bar's maximum, volume and
				// play state are all read from the currently selected player.
				if (mPlayerControlBarView != null && mPlayerControlBarView.getVisibility() == View.VISIBLE) {

					PlayBackManager pm = MusicBoxControllerApplication.getPlayerManager();
					PlayBackManagerPlayer player = pm.getCurrentSelectedPlayer();
					if (player != null) {

						mPlayerControlBarView.setVolumeSeekBarMax(player.getMaxVolume());
						mPlayerControlBarView.setVolumeSeekBarProgress(player.getVolume());
						mPlayerControlBarView.setPlayOrPauseState(player.isPlaying());

					}
				}

			}

		});

	}

	private void showTitlePlayerName() {

		CustiomViewActionBar custiomActionBar = getCustiomViewActionBar();
		final FragmentSwitchAdapter fragmentSwitchAdapter = getFragmentSwitchAdapter();
		if (custiomActionBar != null && fragmentSwitchAdapter != null) {

			PlayBackManager playbackManager = MusicBoxControllerApplication.getPlayerManager();
			// Shows the selected player's name as the title; tapping it returns to the player
			// list.
			custiomActionBar.showTitlePlayerName(playbackManager.getCurrentSelectedPlayer().getDisplayName(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Log.d(TAG, "change fragment to plyerlist form showTitlePlayerName");
					fragmentSwitchAdapter.change("PlayerListFragment");
				}
			});

		}

	}

	private void showDeviceName() {

		if (mFragmentSwitchAdapter != null) {

			Fragment curFragment = mFragmentSwitchAdapter.getCurFragment();
			// The player name appears as the title only on the music, now-playing, play-list and
			// settings screens; on the player list itself the title is left unchanged.
			if (curFragment != null
					&& (curFragment instanceof MusicFragment || curFragment instanceof NowPlayingFragment || curFragment instanceof PlayMusicListFrgment
							|| curFragment instanceof SettingsDetailFragment || curFragment instanceof SettingsDetailChangePlayerNameFragment
							|| curFragment instanceof SettingsDetailChangeDevicePasswordFragment || curFragment instanceof SettingsBarFragment)) {

				showTitlePlayerName();

			}
		}
	}

   
    @Override
   	public void onPlayersListChanged(Zone zone) {
    	// A change within a zone's player list also re-runs the upgrade check.
    	checkUpgradeResult();
   	}
    
    @Override
   	public void onZoneAdded(Zone zone) {
   	}

   	@Override
   	public void onZoneDisplayNameChanged(Zone zone) {

   		// Title changes touch views, so they are posted to the UI thread.
   		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				showDeviceName();
			}
		});

   	}

   	@Override
   	public void onZoneRemoved(Zone zone) {
   	}

   	@Override
   	public void onZoneSelected(Zone zone) {

   		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				showDeviceName();
			}
		});

   	}
    
	@Override
	public void onPlayerUpdateStatusChanged(final Player device, final UpdateStatus status) {

		// The status can come on the SDK's thread; the result dialogs are made on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Only SUCCESSFUL and FAILED produce a dialog; any other status is ignored.
				if (status == UpdateStatus.SUCCESSFUL) {

					showUpgradeResultDialog(true, device);
				} else if (status == UpdateStatus.FAILED) {
					showUpgradeResultDialog(false, device);
				}
			}
		});
	}

	@Override
	public void onPlayerUpdateStarted(final Player player) {

		if (player != null) {

			// Records the firmware version from before the update. updateViewUpgradeResult later
			// treats an unchanged version as a failed update.
			PlayerUpgradeStatusModel playerUpgradeStatusModel = new PlayerUpgradeStatusModel(player.getID(), player.getFirmwareVersion(),
					player.haveNewFirmware());

			MusicBoxControllerApplication.getInstance().addCurrentPlayerInfo(player.getID(), playerUpgradeStatusModel);
			// Stays false while the in-progress prompt is open and is set back to true when OK is
			// pressed.
			MusicBoxControllerApplication.getInstance().setmNeedUpdateSettingsInfoUI(false);

			// Worked out before posting, so the button handler uses the selection that was current
			// when the update started.
			final boolean isCurrentPlayer = player.getID().equalsIgnoreCase(MusicBoxControllerApplication.getInstance().getCurrentSettingPlayerId());

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// No prompt is shown once the activity is finishing.
					if (!isFinishing()) {

						showCustomSingleButtonAlertDialog(getString(R.string.firmware_updateinprogress_title), getString(
								R.string.firmware_updateinprogress_message, player.getDisplayName()), getString(R.string.alert_dialog_ok),
								R.style.passwordAuthDialog, new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										MusicBoxControllerApplication.getInstance().setmNeedUpdateSettingsInfoUI(true);
										mCustomDialog.dismiss();

										Fragment curFragment = mFragmentSwitchAdapter.getCurFragment();
										// If the player being updated is the one open in a
										// settings detail screen, pressing OK leaves that screen
										// for the player list.
										if (isCurrentPlayer && ((curFragment instanceof SettingsDetailFragment)
												|| (curFragment instanceof SettingsDetailChangePlayerNameFragment) || curFragment instanceof SettingsDetailChangeDevicePasswordFragment)) {

											getFragmentSwitchAdapter().change("PlayerListFragment");

										}

									}
								});

					}

				}

			});

		}

	}

	private void checkUpgradeResult() {

		// Starts one GetNetworkInfoTask for each party-mode player found in the upgrading map. For
		// example, three players with one of them tracked give exactly one task.
		List<Player> listPlayers = mPlayBackManager.getAllPlayPartyModePlayers();

		if (listPlayers.size() >= 1 && MusicBoxControllerApplication.getInstance().getmUpgradingMap().size() >= 1
				&& !MusicBoxControllerApplication.getInstance().getmUpgradingMap().isEmpty()) {

			for (int i = 0; i < listPlayers.size(); i++) {

				Player player = listPlayers.get(i);

				if (player != null && MusicBoxControllerApplication.getInstance().getmUpgradingMap().containsKey(player.getID())) {

					GetNetworkInfoTask networkInfoTask = new GetNetworkInfoTask(player);
					executeAsyncTask(networkInfoTask);

				}
			}
		}

	}

	/**
	 * Refreshes one player's device info off the UI thread. When the result is Error.NONE it waits
	 * 8000 ms and then compares firmware versions; any other error stops here, and the player
	 * stays in the map until the next check.
	 */
	private class GetNetworkInfoTask extends AsyncTask<Void, Void, Error> {

		private static final String TAG = "GetNetworkInfoTask";
		Player mPlayer;

		public GetNetworkInfoTask(Player player) {

			this.mPlayer = player;
		}

		@Override
		protected void onPostExecute(Error error) {

			Log.d(TAG, "postExecuteViewUpdate()");
			if (error == Error.NONE) {

				// onPostExecute runs on the UI thread, so this Handler, and the delayed runnable
				// it posts, use the main looper.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!isFinishing()) {
							updateViewUpgradeResult();
						}
					}
				}, 8000);

			}
		}

		@Override
		protected Error doInBackground(Void... params) {

			return mPlayer.updateDeviceInfo();
		}
	}

	private void showCustomSingleButtonAlertDialog(String title, String message, String positiveText, int themeId, View.OnClickListener buttonListener) {

		if (mCustomDialog != null) {

			mCustomDialog.dismiss();
			mCustomDialog = null;
		}

		mCustomDialog = new DialogSingleButtonPrompt(this, themeId, title, message, positiveText, buttonListener);
		mCustomDialog.setCanceledOnTouchOutside(false);
		mCustomDialog.show();

	}

	@SuppressLint("NewApi")
	private void executeAsyncTask(AsyncTask<Void, Void, Error> task) {
		// Only a task that has never run is started. From Honeycomb on, the thread pool executor
		// lets several players' tasks run in parallel instead of one after another.
		if ((task != null) && (task.getStatus() == AsyncTask.Status.PENDING)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				task.execute();
		}
	}

	private void updateViewUpgradeResult() {

		List<Player> listPlayers = MusicBoxControllerApplication.getPlayerManager().getAllPlayPartyModePlayers();
		if (listPlayers.size() >= 1 && MusicBoxControllerApplication.getInstance().getmUpgradingMap().size() >= 1
				&& !MusicBoxControllerApplication.getInstance().getmUpgradingMap().isEmpty()) {

			for (int i = 0; i < listPlayers.size(); i++) {

				final Player player = listPlayers.get(i);
				if (MusicBoxControllerApplication.getInstance().getmUpgradingMap().containsKey(player.getID())) {

					// The version saved when the update started. If it still equals the player's
					// current version (for example 1.0 and 1.0), the update did not take and the
					// failure path runs; any difference counts as success.
					String firmwareVersion = MusicBoxControllerApplication.getInstance().getmUpgradingMap().get(player.getID()).getVersion();

					if (player.getFirmwareVersion().equalsIgnoreCase(firmwareVersion)) {

						showUpgradeResultDialog(false, player);

					} else {

						showUpgradeResultDialog(true, player);
					}
				}
			}
		}

	}

	private void showUpgradeResultDialog(boolean isSucceed, Player player) {

		// Players missing from the map are ignored. Success removes the entry before the dialog
		// appears, so each success is shown only once.
		if (MusicBoxControllerApplication.getInstance().getmUpgradingMap().containsKey(player.getID())) {

			if (isSucceed) {

				final String title = getString(R.string.dialog_firmware_update_success_dialog_title);
				final String message = getString(R.string.dialog_firmware_update_success_dialog_message, player.getDisplayName());

				MusicBoxControllerApplication.getInstance().getmUpgradingMap().remove(player.getID());

				showCustomSingleButtonAlertDialog(title, message, getString(R.string.alert_dialog_ok), R.style.passwordAuthDialog, null);

			} else {

				final String title = getString(R.string.dialog_firmware_update_error_dialog_title);
				final String message = getString(R.string.dialog_firmware_update_error_dialog_message, player.getDisplayName());

				// A failure is re-checked while the count is below 3: the count is raised and
				// checkUpgradeResult runs again for all tracked players. For example, a count of 2
				// becomes 3 and one more check runs; the next failure sees 3, removes the entry
				// and shows the error dialog.
				int checkCount = MusicBoxControllerApplication.getInstance().getmUpgradingMap().get(player.getID()).getmCheckUpdateCount();
				if (checkCount < 3) {

					MusicBoxControllerApplication.getInstance().getmUpgradingMap().get(player.getID()).setmCheckUpdateCount(checkCount + 1);

					checkUpgradeResult();

				} else {

					if (MusicBoxControllerApplication.getInstance().getmUpgradingMap().containsKey(player.getID())) {

						MusicBoxControllerApplication.getInstance().getmUpgradingMap().remove(player.getID());
						showCustomSingleButtonAlertDialog(title, message, getString(R.string.alert_dialog_ok), R.style.passwordAuthDialog, null);
					}
				}
			}
		}
	}
}

/*
 * Keeps a list of playback targets for the app: one native player plus one entry per AllPlay zone
 * reported by the controller SDK's PlayerManager, with a selected index into that list and a
 * separately chosen current zone. SDK events arrive through the IControllerEventListener methods,
 * which update the list and pass the event to the matching registered listener lists. Most of them
 * also post a delayed refresh to a single PlayerListMonitor through a Handler. Zone grouping calls
 * the PlayerManager and then tries to restart the previous playlist on the regrouped zone.
 * Firmware updates run on AsyncTasks, and a daemon Timer drops each player from the updating lists
 * ten seconds after its update is requested.
 */
package com.cyrero.allplay.musicbox.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.exception.ContentProviderException;
import com.cyrero.allplay.musicbox.utils.ControllerUtils;
import com.github.snowdream.android.util.Log;
import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.IControllerCallback;
import com.qualcomm.qce.allplay.controllersdk.IControllerEventListener;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.controllersdk.UserPassword;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself with the PlayerManager in the constructor and passes itself as the callback for
 * asynchronous zone edits, so the interface methods below are driven by the SDK rather than by app
 * code.
 */
public class PlayBackManager implements IControllerEventListener,
		IControllerCallback {
	private static final String TAG = "PlayBackManager";

	// Private variables
	private Context mAppContext = null;
	/**
	 * Created lazily by the first updateMonitor* call that needs it and then shared by all of
	 * them.
	 */
	private Handler mHandler;
	/**
	 * Kept in a field so that updateMonitor can cancel a pending post of the same Runnable before
	 * posting it again.
	 */
	private Runnable mRunnable;
	/**
	 * Kept sorted by PlayerComparable, so the native player sits at index 0. mSelectedPlayerIndex
	 * indexes into this list and must be adjusted whenever entries are added or removed.
	 */
	private List<PlayBackManagerPlayer> mPlayerList;
	private PlayerManager mPlayerManager;
	private PlayerListMonitor mMonitor;
	/**
	 * Counts password answers that were not cancelled by the user. Once it is above 1,
	 * onPlayerPasswordRequested marks the returned answer as cancelled.
	 */
	public int passwordAuthState = 0;
	/**
	 * Kept within the list bounds by setSelectedPlayer. addAllPlayZoneToList and
	 * removeAllPlayPlayerFromList move it so that it follows the selected entry.
	 */
	private int mSelectedPlayerIndex = 0;
	/**
	 * Set to true for the length of manipulateZone and deleteZone, and back to false when they
	 * finish.
	 */
	private Boolean mGroupOperation = false;
	private boolean mPlayersHaveFirmwareUpdate = false;

	/**
	 * Set by setCurrentZone only when the zone is among the available zones. resetZone clears it
	 * at the start of every setCurrentZone call.
	 */
	private Zone mCurrentZone = null;
	private String mLastLeadPlayerID = null;
	private String mLastZoneDisplayName = null;
	private String mLastZoneUniqueID = null;
	private Boolean mSeeking = false;
	/**
	 * Holds the comma-joined sorted player IDs built by getUniqueID, not the SDK zone ID.
	 */
	private String mSelectedZoneUniqueID = null;
	private Boolean mSettingPlayPause = false;
	private Boolean mSettingVolume = false;
	/**
	 * Parallel to mUpdatingPlayersNameList: both are changed together while holding the lock of
	 * this list, in performFirmwareUpdate and RemoveUpdatingPlayerThread.
	 */
	private List<Player> mUpdatingPlayersList = new ArrayList<Player>();
	private List<String> mUpdatingPlayersNameList = new ArrayList<String>();
	/**
	 * The second constructor argument makes the timer thread a daemon. A single timer thread runs
	 * each scheduled RemoveUpdatingPlayerThread in turn.
	 */
	private final Timer mUpdatingPlayersTimer = new Timer("RemoveUpdatingPlayer", true);

	// Callbacks
	private final List<OnCurrentZonePlaybackErrorListener> mOnCurrentZonePlaybackErrorListeners = Collections
			.synchronizedList(new ArrayList<OnCurrentZonePlaybackErrorListener>());
	/**
	 * Each listener list is wrapped by Collections.synchronizedList, which makes a single add or
	 * remove atomic. The dispatch loops below iterate over the lists with plain for-each loops.
	 */
	private final List<OnCurrentZoneRemovedListener> mOnCurrentZoneRemovedListeners = Collections
			.synchronizedList(new ArrayList<OnCurrentZoneRemovedListener>());
	private final List<OnCurrentZoneSelectedListener> mOnCurrentZoneSelectedListeners = Collections
			.synchronizedList(new ArrayList<OnCurrentZoneSelectedListener>());
	private final List<OnPlayerAutoUpdateListener> mOnPlayerAutoUpdateListeners = Collections
			.synchronizedList(new ArrayList<OnPlayerAutoUpdateListener>());
	private final List<OnPlayerOptionsChangedListener> mOnPlayerOptionsChangedListeners = Collections
			.synchronizedList(new ArrayList<OnPlayerOptionsChangedListener>());
	private final List<OnPlayerStateChangedListener> mOnPlayerStateChangedListeners = Collections
			.synchronizedList(new ArrayList<OnPlayerStateChangedListener>());
	private final List<OnPlayerUpdateAvailableListener> mOnPlayerUpdateAvailableListeners = Collections
			.synchronizedList(new ArrayList<OnPlayerUpdateAvailableListener>());
	private final List<OnPlayerUpdateStatusChangedListener> mOnPlayerUpdateStatusChangedListeners = Collections
			.synchronizedList(new ArrayList<OnPlayerUpdateStatusChangedListener>());
	private final List<OnPlayerUpdateStartedListener> mOnPlayerUpdateStartedListeners = Collections
			.synchronizedList(new ArrayList<OnPlayerUpdateStartedListener>());
	private final List<OnPlayerUpdatingRemovedListener> mOnPlayerUpdatingRemovedListeners = Collections
			.synchronizedList(new ArrayList<OnPlayerUpdatingRemovedListener>());
	private final List<OnPlayerVolumeChangedListener> mOnPlayerVolumeChangedListeners = Collections
			.synchronizedList(new ArrayList<OnPlayerVolumeChangedListener>());
	private final List<OnPlayersListChangedListener> mOnPlayersListChangedListeners = Collections
			.synchronizedList(new ArrayList<OnPlayersListChangedListener>());
	private final List<OnPlaylistChangedListener> mOnPlaylistChangedListeners = Collections
			.synchronizedList(new ArrayList<OnPlaylistChangedListener>());

	/**
	 * Cleared whenever setCurrentZone switches to an available zone.
	 */
	private ArrayList<Integer> mPlayListErrorIndexList = new ArrayList<Integer>();

	/**
	 * Only the first listener in this list is asked for a password, as shown in
	 * onPlayerPasswordRequested.
	 */
	private final List<OnPlayerPasswordRequestListener> mOnPlayerPasswordRequestListeners = Collections
			.synchronizedList(new ArrayList<OnPlayerPasswordRequestListener>());

	public PlayBackManager(Context appContext) {
		mAppContext = appContext;
		mPlayerList = new ArrayList<PlayBackManagerPlayer>();
		mPlayerManager = PlayerManager.getInstance(mAppContext);
		// The listener is set before startIfWifiAvailable may start the manager.
		mPlayerManager.setControllerEventListener(this); // notifications

		// Start the PlayerManager if there is an active wifi connection
		startIfWifiAvailable();

		// The native player is added after the manager is set up. As the only entry, it sits at
		// index 0, which matches the default selected index.
		PlayBackManagerNativePlayer player = new PlayBackManagerNativePlayer(
				mAppContext);
		this.mPlayerList.add(player);
	}

	/**
	 * Checks isStarted first so that repeated calls do not start the manager twice. stopController
	 * mirrors this guard.
	 */
	public void startController() {
		if (mPlayerManager.isStarted() == false) {
			mPlayerManager.start();
		}
	}

	public void stopController() {
		if (mPlayerManager.isStarted()) {
			mPlayerManager.stop();
		}
	}

	@SuppressLint("NewApi")
	private void runTask(AsyncTask<Void, Void, Void> task) {
		if (task != null) {
			if (task.getStatus() == AsyncTask.Status.PENDING) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			}
		}
	}

	/**
	 * Ignores a player that is already in the updating list. Otherwise it records the player and
	 * its display name, and schedules their removal 10000 ms later. All of this happens under the
	 * list lock.
	 */
	public void performFirmwareUpdate(Player player) {
		synchronized (mUpdatingPlayersList) {
			if (!mUpdatingPlayersList.contains(player)) {
				mUpdatingPlayersList.add(player);
				mUpdatingPlayersNameList.add(player.getDisplayName());
				mUpdatingPlayersTimer.schedule(new RemoveUpdatingPlayerThread(player),
						10000L);
				// The player was just added to the updating list, so the check skips it. If it was
				// the only player with new firmware, the flag drops to false.
				checkAllPlayersFirmwareUpdate();
				// The update call itself runs off the calling thread in
				// PerformFirmwareUpdateTask.doInBackground.
				runTask(new PerformFirmwareUpdateTask(player));
			}
		}
	}

	private class PerformFirmwareUpdateTask extends AsyncTask<Void, Void, Void> {
		private Player mPlayer;

		public PerformFirmwareUpdateTask(Player player) {
			this.mPlayer = player;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (mPlayer != null) {
				mPlayer.updateFirmware();
			}
			return null;
		}
	}

	/**
	 * String.replace removes every occurrence of the prefix, not only a leading one. For example,
	 * "net.allplay.MediaPlayer.abc" becomes "abc", and an ID without the prefix is returned
	 * unchanged.
	 */
	public String getParsedPlayerID(String playerId) {
		if (playerId.contains("net.allplay.MediaPlayer.")) {
			playerId = playerId.replace("net.allplay.MediaPlayer.", "");
		}
		return playerId;
	}

	/**
	 * Returns the internal list itself, so callers see later adds, removes and re-sorts.
	 */
	public List<PlayBackManagerPlayer> getPlayers() {
		return this.mPlayerList;
	}

	/**
	 * This will return a list of player names that correspond with player IDs
	 * that are currently updating their firmware.
	 * 
	 * @return List<String> returns a list of names of the players that are
	 *         currently updating
	 */
	public synchronized List<String> getUpdatingPlayerNames() {
		// Returns the live list rather than a copy, so its contents change when the removal timer
		// fires.
		return mUpdatingPlayersNameList;
	}

	/**
	 * This will return a list of players that are currently updating their
	 * firmware.
	 * 
	 * @return List<Player> returns a list of players that are currently
	 *         updating
	 */
	public synchronized List<Player> getUpdatingPlayers() {
		return mUpdatingPlayersList;
	}

	public int getPlayerCount() {
		return mPlayerList.size();
	}

	public int getCurrentSelectedPlayerIndex() {
		return this.mSelectedPlayerIndex;
	}

	/**
	 * Removes focus from the old selection before changing the index. Out-of-range values are
	 * clamped: with 3 entries, 5 becomes 2 and -1 becomes 0.
	 */
	public void setSelectedPlayer(int playerIndex) {

		// set the current player to stop listening to focus changes
		if (this.getCurrentSelectedPlayer() != null) {
			this.getCurrentSelectedPlayer().removeFocus();
		}
		int listSize = mPlayerList.size();
		if (playerIndex > (listSize - 1)) {
			this.mSelectedPlayerIndex = (listSize - 1);
		} else if (playerIndex < 0) {
			this.mSelectedPlayerIndex = 0;
		} else {
			this.mSelectedPlayerIndex = playerIndex;
		}
	}

	public List<MediaContent> getCurrentItem() {
		if (this.getCurrentSelectedPlayer() == null) {
			return null;
		} else {
			return this.getCurrentSelectedPlayer().getCurrentMediaContent();
		}
	}

	public PlayBackManagerPlayer getCurrentSelectedPlayer() {
		// List.get throws if the stored index is outside the list. The callers' null checks only
		// cover a null entry.
		return mPlayerList.get(this.getCurrentSelectedPlayerIndex());
	}

	public void setPlayerListMonitor(PlayerListMonitor playListMonitor) {
		Log.d(TAG, "set player list monitor.");
		this.mMonitor = playListMonitor;
	}

	/**
	 * Clears the monitor only if it is the one currently set, so an older monitor cannot remove a
	 * newer one.
	 */
	public void removePlayerListMonitor(PlayerListMonitor playListMonitor) {
		if (this.mMonitor == playListMonitor) {
			this.mMonitor = null;
		}
	}

	/**
	 * Debounces refreshes: each call cancels the pending post and schedules a new one 100 ms
	 * later. A burst of events therefore reaches onPlayerListChanged once. A Handler created here
	 * uses the main looper, so the monitor runs on the UI thread.
	 */
	private void updateMonitor() {
		if (mMonitor != null) {
			if (mHandler == null) {
				mHandler = new Handler(Looper.getMainLooper());
			}
			if (mRunnable == null) {
				mRunnable = new Runnable() {
					public void run() {
						if (mMonitor != null) {
							mMonitor.onPlayerListChanged();
						}
					}
				};
			}
			stopPlaybackMonitorCallback();
			mHandler.postDelayed(mRunnable, 100);
		}
	}

	/**
	 * Unlike updateMonitor, each call posts its own Runnable, so every ID replacement is delivered
	 * and none are merged. A Handler created here with the no-argument constructor binds to the
	 * calling thread's Looper.
	 */
	private void updateMonitorZoneReplaced(String oldID, String newID) {
		if (mMonitor != null) {
			if (mHandler == null) {
				mHandler = new Handler();
			}
			mHandler.postDelayed(new ZoneReplacedRunnable(oldID, newID), 100);
		}
	}

	private class ZoneReplacedRunnable implements Runnable {
		private String mNewID;
		private String mOldID;

		public ZoneReplacedRunnable(String originalID, String newID) {
			mNewID = newID;
			mOldID = originalID;
		}

		@Override
		public void run() {
			if (mMonitor != null) {
				mMonitor.onZoneReplaced(mOldID, mNewID);
			}
		}
	}

	/**
	 * Each call posts its own Runnable that captures the zone, so repeated volume changes are each
	 * delivered after 100 ms.
	 */
	private void updateMonitorZoneVolumeChanged(final Zone zone) {
		if (mMonitor != null) {
			if (mHandler == null) {
				mHandler = new Handler();
			}
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (mMonitor != null) {
						mMonitor.onZoneVolumeChanged(zone);
					}
				}
			}, 100);
		}
	}

	/**
	 * Removes only pending posts of mRunnable. The zone-replaced and zone-volume runnables are
	 * separate objects and are not affected.
	 */
	private void stopPlaybackMonitorCallback() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mRunnable);
		}
	}

	/**
	 * Wraps the new zone in a controller player seeded with the zone volume. It reads the selected
	 * entry before adding the new one and re-sorting.
	 */
	private void addAllPlayZoneToList(Zone zone) {
		PlayBackManagerControllerPlayer allPlayZone = new PlayBackManagerControllerPlayer(
				mAppContext, zone.getID());
		allPlayZone.setVolumeLevel(zone.getVolume());
		PlayBackManagerPlayer selected = getCurrentSelectedPlayer();
		mPlayerList.add(allPlayZone);
		// Sorting after each add keeps the native player at index 0. The selection follows its
		// entry to its new place.
		Collections.sort(mPlayerList, new PlayerComparable());
		// For example, with the list [Native, B, D] and D selected at index 2, adding zone C sorts
		// the list to [Native, B, C, D], and the index becomes 3.
		mSelectedPlayerIndex = mPlayerList.indexOf(selected);
	}

	/**
	 * Sorts players by name, with the native player always first.
	 */
	public class PlayerComparable implements
			Comparator<PlayBackManagerPlayer> {

		/**
		 * Looks up the native player's name from resources on every comparison. Two non-native
		 * names compare case-insensitively, so "alpha" comes before "Beta". Any entry whose name
		 * equals the native name sorts first.
		 */
		public int compare(PlayBackManagerPlayer o1, PlayBackManagerPlayer o2) {
			// Stays 1 when either player or either name is null, so such entries are treated as
			// greater in both argument orders.
			int retVal = 1;

			if ((o1 != null) && (o2 != null)) {
				String p1Name = o1.getPlayerName();
				String p2Name = o2.getPlayerName();

				if ((p1Name != null) && (p2Name != null)) {
					String nativePlayerName = mAppContext.getResources()
							.getString(
									R.string.PlayBackManagerNativePlayer_playerName);
					if ((nativePlayerName == null)
							|| (!p1Name.equals(nativePlayerName) && !p2Name
									.equals(nativePlayerName))) {
						retVal = p1Name.compareToIgnoreCase(p2Name);
					} else if (p1Name.equals(nativePlayerName)) {
						retVal = -1;
					} else {
						retVal = 1;
					}
				}
			}

			return retVal;
		}
	}

	/**
	 * Only the first entry with a matching ID is stopped, cleaned up and removed. The selected
	 * index is fixed before the removal so it still points at the same entry.
	 */
	private void removeAllPlayPlayerFromList(String zoneID) {
		// to make things easier find the player with specified ID
		for (int i = 0; i < mPlayerList.size(); i++) {
			PlayBackManagerPlayer player = mPlayerList.get(i);
			if (player != null) {
				String playerID = player.getPlayerID();
				if ((playerID != null) && playerID.equals(zoneID)) {
					// If the removed entry was selected, the selection falls back to 0. For
					// example, with index 3 selected and index 1 removed, the index becomes 2. An
					// entry removed after the selected one leaves the index unchanged.
					if (mSelectedPlayerIndex == i) {
						mSelectedPlayerIndex = 0;
					} else if (mSelectedPlayerIndex > i) {
						mSelectedPlayerIndex--;
					}
					player.stopPlayback();
					player.cleanUp();
					mPlayerList.remove(i);
					break;
				}
			}
		}
		// Re-sorts after the removal. Removing an entry does not change the order of the others,
		// so the adjusted index remains valid.
		Collections.sort(mPlayerList, new PlayerComparable());
	}

	/**
	 * Searches the SDK's current zones by ID and returns null when none matches.
	 */
	private Zone getZone(String zoneID) {
		Zone retVal = null;
		List<Zone> zones = mPlayerManager.getAvailableZones();

		for (int i = 0; i < zones.size(); i++) {
			if (zones.get(i).getID().equals(zoneID)) {
				retVal = zones.get(i);
				break;
			}
		}

		return retVal;
	}

	/**
	 * Returns null for a null ID or for an ID not among the party-mode players.
	 */
	private Player getPartyModePlayer(String playerID) {
		Player retVal = null;
		if (playerID != null) {
			List<Player> partyModePlayers = getAllPlayPartyModePlayers();

			for (int i = 0; i < partyModePlayers.size(); i++) {
				if (partyModePlayers.get(i).getID().equals(playerID)) {
					retVal = partyModePlayers.get(i);
					break;
				}
			}
		}

		return retVal;
	}

	/**
	 * Falls back to 0, the native player, when no list entry carries the zone's ID.
	 */
	private int getIndexToSelectFromZoneId(Zone zone) {
		int indexToSelect = 0;
		for (int i = 0; i < mPlayerList.size(); i++) {
			PlayBackManagerPlayer player = mPlayerList.get(i);
			if ((player != null) && (zone.getID().equals(player.getPlayerID()))) {
				indexToSelect = i;
				break;
			}
		}

		return indexToSelect;
	}

	/*
	 * Snapshot of a zone's playback state, used to restore the stream after
	 * the zone has been regrouped.
	 */
	class StreamInfo {
		/**
		 * Captured before regrouping, because clearPlaylist and the SDK zone change alter the
		 * zone's own state.
		 */
		private Playlist mPlaylist = null;
		private int mIndex;
		private int mPos;
		private boolean mPaused;
		private LoopMode mLoopMode;
		private ShuffleMode mShuffleMode;

		/**
		 * A null zone yields an empty Playlist at index 0 and position 0, not paused, with
		 * LoopMode.NONE and ShuffleMode.LINEAR. Any state other than PLAYING, such as STOPPED, is
		 * recorded as paused.
		 */
		public StreamInfo(Zone zone) {
			mPlaylist = (zone != null) ? zone.getPlaylist() : new Playlist();
			mIndex = (zone != null) ? zone.getIndexPlaying() : 0;
			mPos = (zone != null) ? zone.getPlayerPosition() : 0;
			mPaused = ((zone == null) || (zone.getPlayerState() == PlayerState.PLAYING)) ? false
					: true;
			mLoopMode = (zone != null) ? zone.getLoopMode() : LoopMode.NONE;
			mShuffleMode = (zone != null) ? zone.getShuffleMode()
					: ShuffleMode.LINEAR;
		}

		public Playlist getPlaylist() {
			return mPlaylist;
		}

		public int getIndex() {
			return mIndex;
		}

		public int getPos() {
			return mPos;
		}

		public boolean isPaused() {
			return mPaused;
		}

		public LoopMode getLoopMode() {
			return mLoopMode;
		}

		public ShuffleMode getShuffleMode() {
			return mShuffleMode;
		}
	}

	/**
	 * Creates a zone when isEditZone is false, or edits one when it is true. An edit with no
	 * players turns into deleteZone. Returns false only for null arguments or a create with an
	 * empty set. Otherwise it returns true even when the SDK reports an error, which is only
	 * logged.
	 */
	public boolean manipulateZone(Zone selZone, Set<Player> players,
			boolean isEditZone) {
		boolean retVal = false;

		if ((selZone != null)
				&& ((players != null) && (isEditZone || (players.size() != 0)))) {
			Log.d(TAG, "manipulateZone " + (isEditZone ? "edit" : "create"));

			if (isEditZone && (players.size() == 0)) {
				// Unable to edit a zone to have no players (a zone with no
				// players doesn't exist), so remove the zone
				retVal = deleteZone(selZone);
			} else {
				List<Player> playersList = new ArrayList<Player>();
				playersList.addAll(players);

				// Sorting makes the fallback lead, the first element, depend only on the set's
				// contents and not on its iteration order.
				Collections.sort(playersList);

				synchronized (mGroupOperation) {
					mGroupOperation = true;
				}

				// Check what the user has currently selected
				Zone curZone = null;
				if (this.getCurrentSelectedPlayer() instanceof PlayBackManagerControllerPlayer) {
					PlayBackManagerControllerPlayer plyr = (PlayBackManagerControllerPlayer) this
							.getCurrentSelectedPlayer();
					curZone = plyr.getZone();
				}
				// True when the zone being changed is the one the user has selected, or when the
				// new group holds all players of the selected zone. In that case the selection
				// moves to the resulting zone after the change.
				boolean setNewZone = (selZone.equals(curZone)) || ((curZone != null) && players
						.containsAll(curZone.getPlayers()));

				Player newLeadPlayer = selZone.getLeadPlayer();
				Player leadPlayer = null;
				boolean leadFromSelZone = false;
				// The existing lead is kept only if it is still in the group. Otherwise the first
				// player in sorted order becomes the lead, and leadFromSelZone stays false so the
				// old playlist is replayed later.
				if (playersList.contains(newLeadPlayer)) {
					leadFromSelZone = true;
					leadPlayer = newLeadPlayer;
				} else {
					// no selected currently
					// - the lead players have all been removed
					// - or new player added to existing zone, lead need to
					// change to the new controller
					leadPlayer = playersList.get(0);

				}

				// Remember the zones whose lead joins the new group without
				// all of its slaves, so their streams can be restored
				Map<Zone, StreamInfo> unselectedZones = new HashMap<Zone, StreamInfo>();
				// Snapshots every zone whose lead joins the group while some of its slaves stay
				// out. Once the group is formed, those zones can be restarted with their old
				// stream.
				for (Zone zone : mPlayerManager.getAvailableZones()) {
					Player lead = zone.getLeadPlayer();
					if (playersList.contains(lead)) {
						if (!playersList.containsAll(zone.getSlavePlayers())) {
							unselectedZones
									.put(zone, new StreamInfo(zone));
						}
					}
				}

				// createZone takes the lead as a separate argument, so the lead is removed from
				// the member list. editZone is given the full list, lead included.
				if (!isEditZone) {
					playersList.remove(leadPlayer);
				}

				// The selected zone's stream is captured before its playlist may be cleared just
				// below.
				StreamInfo playInfo = new StreamInfo(selZone);
				// Clean up the Allplay queue when the lead does not come
				// from the selected zone.
				if ((playInfo.getPlaylist() != null)
						&& (playInfo.getPlaylist().getSize() > 0)
						&& !leadFromSelZone) {
					selZone.clearPlaylist();
				}

				Error error = Error.NONE;
				if (isEditZone) {
					error = mPlayerManager.editZone(selZone, playersList);
				} else {
					error = mPlayerManager
							.createZone(leadPlayer, playersList);
				}

				// After a successful change, finds the zone that now contains the lead. Only that
				// first match is reselected and given back its playlist.
				if (Error.NONE.equals(error)) {
					for (Zone zone : mPlayerManager.getAvailableZones()) {
						if (zone.getPlayers().contains(leadPlayer)) {
							if (setNewZone) {
								// set the new zone position to activate stream
								// when done
								setSelectedPlayer(getIndexToSelectFromZoneId(zone));
							}
							// If the leader is changing then need to restore the streamInfo
							if (!leadFromSelZone) {
								if ((playInfo.getPlaylist() != null)
										&& (playInfo.getPlaylist().getSize() > 0)) {
									zone.play(playInfo.getPlaylist(),
											playInfo.getIndex(),
											playInfo.getPos(),
											playInfo.isPaused(),
											playInfo.getLoopMode(),
											playInfo.getShuffleMode());
								} else {
									zone.clearPlaylist();
								}
							}
							break;
						}
					}

					// The snapshotted zones are replayed only when the selection did not move to
					// the new zone.
					if (!setNewZone) {
						// Restore unselected Zones
						Iterator<Map.Entry<Zone, StreamInfo>> iter = unselectedZones
								.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<Zone, StreamInfo> pairs = iter.next();
							Zone restoreZone = pairs.getKey();
							StreamInfo restoreZoneInfo = pairs.getValue();
							restoreZone.play(restoreZoneInfo.getPlaylist(),
									restoreZoneInfo.getIndex(),
									restoreZoneInfo.getPos(),
									restoreZoneInfo.isPaused(),
									restoreZoneInfo.getLoopMode(),
									restoreZoneInfo.getShuffleMode());
						}
					}
					if (getCurrentSelectedPlayer() != null) {
						// The monitor refresh is posted only on success. The SDK error path only
						// logs.
						updateMonitor();
					}
				} else {
					Log.e(TAG, "manipulateZone() error: " + error);
				}

				synchronized (mGroupOperation) {
					mGroupOperation = false;
				}
				retVal = true;
			}
		}

		return retVal;
	}

	/**
	 * Resolves each ID through the party-mode players and drops IDs that match none. The zone edit
	 * runs asynchronously, and its result arrives in call. Returns without doing anything for an
	 * unknown zone or a null list.
	 */
	public void updateZone(String zoneUniqueID, List<String> newPlayerIDList) {
		Zone selZone = getZone(zoneUniqueID);
		Player selPlayer = null;
		List<Player> playerList = null;

		if ((selZone == null) || (newPlayerIDList == null)) {
			return;
		}

		playerList = new ArrayList<Player>();
		for (int i = 0; i < newPlayerIDList.size(); i++) {
			selPlayer = getPartyModePlayer(newPlayerIDList.get(i));
			if (selPlayer != null) {
				playerList.add(selPlayer);
			}
		}

		// Send the edit zone command asynchronously
		mPlayerManager.editZoneAsync(selZone, playerList, this);
	}

	/**
	 * Clears a non-empty playlist and, if the zone is the selected entry, moves the selection back
	 * to index 0 before asking the SDK to delete it. Returns true for any non-null zone, including
	 * when the SDK reports an error.
	 */
	public boolean deleteZone(Zone selZone) {
		boolean retVal = false;

		if (selZone != null) {
			synchronized (mGroupOperation) {
				mGroupOperation = true;
			}

			Playlist playList = selZone.getPlaylist();
			if ((playList != null) && (playList.getSize() > 0)) {
				selZone.clearPlaylist();
			}

			// If deleting the current Zone, then set a new current player
			PlayBackManagerPlayer curPlayer = this.getCurrentSelectedPlayer();
			if (curPlayer != null) {
				if (curPlayer instanceof PlayBackManagerControllerPlayer) {
					Zone curZone = ((PlayBackManagerControllerPlayer) curPlayer)
							.getZone();
					if (selZone.equals(curZone)) {
						setSelectedPlayer(0);
					}
				}
			}

			Error error = mPlayerManager.deleteZone(selZone);
			if (Error.NONE.equals(error)) {
				Log.v(TAG, "deleteZone() - delete zone successful");
			} else {
				Log.e(TAG, "deleteZone() - delete error: " + error);
			}

			synchronized (mGroupOperation) {
				mGroupOperation = false;
			}

			updateMonitor();
			retVal = true;
		}

		return retVal;
	}

	/**
	 * Does not stop at the first match, so if several entries share an ID the last one is
	 * returned. Returns null when none matches.
	 */
	public PlayBackManagerPlayer getPlayerWithID(String playerID) {
		PlayBackManagerPlayer retVal = null;

		// to make things easier find the player with specified ID
		for (int i = 0; i < mPlayerList.size(); i++) {
			PlayBackManagerPlayer player = mPlayerList.get(i);
			if (player != null) {
				String thisPlayerID = player.getPlayerID();
				if ((thisPlayerID != null) && (thisPlayerID.equals(playerID))) {
					retVal = player;
				}
			}
		}

		return retVal;
	}

	public List<Player> getPartyModeSupportedPlayers() {
		return this.mPlayerManager.getPartyModeSupportedPlayers();
	}

	/**
	 * Compares IDs exactly, with no prefix stripping. Null entries are skipped, and null is
	 * returned when nothing matches.
	 */
	public Player getPlayer(String partyModePlayerId) {
		Player player = null;
		List<Player> players = getPartyModeSupportedPlayers();
		for (int i = 0; i < players.size(); i++) {
			player = players.get(i);
			if (player != null) {
				if (player.getID().equals(partyModePlayerId)) {
					return player;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the same list as getPartyModeSupportedPlayers.
	 */
	public List<Player> getAllPlayPartyModePlayers() {
		return this.mPlayerManager.getPartyModeSupportedPlayers();
	}

	/**
	 * Reports 0 when there is no selected player. The volume methods below do nothing in that
	 * case.
	 */
	public int getVolume() {
		int retVal = 0;

		PlayBackManagerPlayer player = this.getCurrentSelectedPlayer();
		if (player != null) {
			retVal = player.getVolume();
		}

		return retVal;
	}

	public void setVolume(int newVolumeLevel) {
		PlayBackManagerPlayer player = this.getCurrentSelectedPlayer();
		if (player != null) {
			player.setVolumeLevel(newVolumeLevel);
		}
	}

	public void adjustVolumeUp() {
		PlayBackManagerPlayer player = this.getCurrentSelectedPlayer();
		if (player != null) {
			player.adjustVolumeUp();
		}
	}

	public void adjustVolumeDown() {
		PlayBackManagerPlayer player = this.getCurrentSelectedPlayer();
		if (player != null) {
			player.adjustVolumeDown();
		}
	}

	// Private methods
	private void startIfWifiAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mAppContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();

			if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
				String curIPAddress = ControllerUtils
						.getLocalIPAddress(mAppContext);
				if ((curIPAddress != null) && (!curIPAddress.equals("0.0.0.0"))
						&& (!curIPAddress.equals(""))) {
					this.startController();
				}
			}
		}
	}

	/*
	 * Builds an ID for the zone from its sorted player IDs, separated by
	 * commas.
	 */
	public String getUniqueID(Zone zone) {
		String retVal = null;
		if (zone != null) {
			// Create a array of player id's and sort them
			ArrayList<String> playerList = new ArrayList<String>();
			List<Player> players = zone.getPlayers();
			for (Player player : players) {
				playerList.add(player.getID());
			}
			Collections.sort(playerList);

			// Add the sorted players to the unique string
			for (String playerId : playerList) {
				if (retVal != null) {
					retVal += ("," + playerId);
				} else {
					retVal = playerId;
				}
			}
		}

		return retVal;
	}

	/*
	 * Builds the zone name from the display names of its players.
	 */
	public String getZoneDisplayName(Zone zone) {
		String retVal = "";
		if (zone != null) {
			List<Player> players = zone.getPlayers();
			for (Player player : players) {
				if (retVal.length() > 0) {
					// Multiple names, separate them with + sign
					retVal += " + ";
				}
				retVal += player.getDisplayName();
			}
		}

		return retVal;
	}

	public Zone getCurrentZone() {
		return this.mCurrentZone;
	}

	/**
	 * Returns an empty list instead of null when there is no PlayerManager.
	 */
	public List<Zone> getAvailableZones() {
		List<Zone> result = null;

		if (this.mPlayerManager != null) {
			result = this.mPlayerManager.getAvailableZones();
		} else {
			result = new ArrayList<Zone>();
		}

		return result;
	}

	/*
	 * After checking each player within the network. Check whether or not we
	 * should show update for all players or some or none.
	 */
	public void checkAllPlayersFirmwareUpdate() {
		for (Player p : getPartyModeSupportedPlayers()) {
			if (isPlayerUpdating(p)) {
				continue;
			} else if (p.haveNewFirmware()) {
				setPlayersHaveFirmwareUpdate(true);
				return;
			}
		}

		setPlayersHaveFirmwareUpdate(false);
	}

	/**
	 * Runs on the Timer thread, not the UI thread. Listeners are called while the updating-list
	 * lock is held.
	 */
	private class RemoveUpdatingPlayerThread extends TimerTask {

		private Player mUpdatingPlayer;

		public RemoveUpdatingPlayerThread(Player updatingPlayer) {
			this.mUpdatingPlayer = updatingPlayer;
		}

		public void run() {
			Log.d(TAG, "After 10 secondes, remove player from the list");
			synchronized (mUpdatingPlayersList) {
				// The name list loses the first entry equal to the player's current display name.
				mUpdatingPlayersList.remove(this.mUpdatingPlayer);
				mUpdatingPlayersNameList.remove(this.mUpdatingPlayer
						.getDisplayName());
				for (OnPlayerUpdatingRemovedListener listener : mOnPlayerUpdatingRemovedListeners) {
					listener.onPlayerUpdatingRemoved(this.mUpdatingPlayer);
				}
			}
		}
	}

	// ///////////////////////////////
	// //////////////////////////////
	// Implemented interface methods
	// //////////////////////////////
	// ////////////////////////////// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	// IControllerEventListener implementation
	public void onPlayerDisplayNameChanged(Player player, String displayName) {

		// Update the player list monitor
		this.updateMonitor();

		// Notifies the listeners once for each zone that contains the renamed player, after
		// posting the monitor refresh.
		List<Zone> zones = mPlayerManager.getAvailableZones();
		for (Zone zone : zones) {
			List<Player> list = zone.getPlayers();
			if (list.contains(player)) {
				// Call all the listeners
				for (OnPlayersListChangedListener l : this.mOnPlayersListChangedListeners) {
					l.onZoneDisplayNameChanged(zone);
				}
			}
		}
	}

	public void onPlayerInterruptibleChanged(Player player,
			boolean isInterruptible) {

	}

	/**
	 * Uses the first listener's answer, or a new UserPassword when no listener is registered. For
	 * example, a first non-cancelled answer moves the counter to 1 and is returned as it is. A
	 * second moves it to 2, which is above 1, so that answer is returned marked as cancelled.
	 */
	public UserPassword onPlayerPasswordRequested(Player player) {
		Log.v(TAG, "onPasswordRequested");

		UserPassword userPassword = new UserPassword();
		// Only the first registered listener is asked for the password
		for (OnPlayerPasswordRequestListener listener : mOnPlayerPasswordRequestListeners) {
			userPassword = listener.onPasswordRequested(player);

			// if userCancelAuth() is false
			// increases retries counter by 1
			if ((null != userPassword) && !userPassword.userCancelAuth()) {
				// A null answer, or one the user cancelled, leaves the counter unchanged.
				passwordAuthState++;
			}
			break;
		}

		// Cancel the authentication after a failed retry
		if ((passwordAuthState > 1) && (null != userPassword)) {
			userPassword.setUserCancelAuth(true);
		}

		return userPassword;
	}

	public void onPlayerVolumeEnabledChanged(Player player, boolean volEnabled) {

	}

	/**
	 * Reacts only when the selected entry is a zone that contains the player. Changes on other
	 * players, or with the native player selected, are ignored.
	 */
	public void onPlayerVolumeStateChanged(Player player, int volumeLevel) {

		PlayBackManagerPlayer selPlayer = this.getCurrentSelectedPlayer();
		if (selPlayer != null) {
			if (selPlayer instanceof PlayBackManagerControllerPlayer) {
				Zone selZone = ((PlayBackManagerControllerPlayer) selPlayer)
						.getZone();
				if (selZone.getPlayers().contains(player)) {
					updateMonitorZoneVolumeChanged(selZone);
				}
			}
		}
	}

	/**
	 * The zone is added to the list before the monitor refresh and the listeners run, so both see
	 * the new entry.
	 */
	public void onZoneAdded(Zone zone) {
		Log.d(TAG, String.format("Zone added: %s", zone.getID()));
		this.addAllPlayZoneToList(zone);

		// Update the player list monitor
		this.updateMonitor();

		// Call all the listeners
		for (OnPlayersListChangedListener l : this.mOnPlayersListChangedListeners) {
			l.onZoneAdded(zone);
		}
	}

	/**
	 * The entry is removed and the selection adjusted before the monitor and listeners are told.
	 */
	public void onZoneRemoved(Zone zone) {
		Log.d(TAG, String.format("Zone removed: %s", zone.getID()));
		this.removeAllPlayPlayerFromList(zone.getID());

		// Update the player list monitor
		this.updateMonitor();

		// Call all the listeners
		for (OnPlayersListChangedListener l : this.mOnPlayersListChangedListeners) {
			l.onZoneRemoved(zone);
		}
	}

	/**
	 * Changes only the ID of the first matching entry, in place. The entry keeps its position,
	 * because the sort uses names, so the selected index stays valid.
	 */
	public void onZoneIDChanged(Zone zone, String oldID) {
		Log.d(TAG, String.format("Zone id changed from %s to %s", oldID,
				zone.getID()));

		// to make things easier find the player with specified ID and update
		// the id
		for (int i = 0; i < mPlayerList.size(); i++) {
			PlayBackManagerPlayer player = mPlayerList.get(i);
			if (player != null) {
				String playerID = player.getPlayerID();
				if ((playerID != null) && (playerID.equals(oldID))) {
					player.setPlayerID(zone.getID());
					break;
				}
			}
		}

		updateMonitorZoneReplaced(oldID, zone.getID());
	}

	public void onZoneLoopStateChanged(Zone zone, LoopMode mode) {
		Log.d(TAG, "onZoneLoopStateChanged");

	}
	
	public void onZoneShuffleStateChanged(Zone zone, ShuffleMode state) {

	}
	
	/**
	 * Only PAUSED, STOPPED and PLAYING report the zone's current playing index to playlist
	 * listeners. Any other state only refreshes the monitor.
	 */
	public void onZonePlayerStateChanged(Zone zone, PlayerState state) {
		// Update the player list monitor
		this.updateMonitor();
		Log.d(TAG, "onZonePlayerStateChanged:" + zone.getDisplayName() + ";" + state.toString());
		if (state.equals(PlayerState.PAUSED) || state.equals(PlayerState.STOPPED) || state.equals(PlayerState.PLAYING)){
			for (OnPlaylistChangedListener l : this.mOnPlaylistChangedListeners) {
				l.onPlaylistCurrentIndexChanged(zone, zone.getIndexPlaying());
			}
		}
	}

	/**
	 * Refreshes the monitor and then forwards the zone to every players-list listener.
	 */
	public void onZonePlayersListChanged(Zone zone) {
		Log.d(TAG, "onZonePlayersListChanged");

		// Update the player list monitor
		this.updateMonitor();

		// Call all the listeners
		for (OnPlayersListChangedListener l : this.mOnPlayersListChangedListeners) {
			l.onPlayersListChanged(zone);
		}
	}

	/**
	 * The new playlist object is not forwarded. Listeners receive only the zone and must read the
	 * playlist from it.
	 */
	public void onZonePlaylistChanged(Zone zone, Playlist playlist) {
		Log.d(TAG, "Zone playlist changed");

		// Update the player list monitor
		this.updateMonitor();

		// Call all the listeners
		for (OnPlaylistChangedListener l : this.mOnPlaylistChangedListeners) {
			l.onPlaylistChanged(zone);
		}
	}
	
	/**
	 * Only logs the error and refreshes the monitor. The position, error and message are not
	 * passed to any listener.
	 */
	public void onZonePlaybackError(Zone zone, int playListPos, Error error,
			String errMessage) {
		Log.e(TAG, "Zone playback error");

		// Update the player list monitor
		this.updateMonitor();
	}

	/**
	 * Forwards the auto update state (on/off) of a player to the listeners.
	 */
	public void onPlayerAutoUpdateChanged(Player player, boolean autoUpdateOn) {
		// Loop through the listeners
		for (OnPlayerAutoUpdateListener l : this.mOnPlayerAutoUpdateListeners) {
			// Listeners are called before the log line, so a listener that throws stops the
			// logging.
			l.onPlayerAutoUpdateChanged(player, autoUpdateOn);
		}

		Log.d(TAG, "onPlayerAutoUpdateChanged: player "
				+ player.getDisplayName() + " autoUpdate " + autoUpdateOn);
	}

	/**
	 * Notifies the listeners that the firmware installation has started.
	 */
	public void onPlayerUpdateStarted(Player player) {
		Log.d(TAG, "onPlayerUpdateStarted");

		for (OnPlayerUpdateStartedListener l : this.mOnPlayerUpdateStartedListeners) {
			l.onPlayerUpdateStarted(player);
		}

		Log.d(TAG, "onPlayerUpdateStarted: player: " + player.getDisplayName());
	}

	/**
	 * Sets the flag to true for any player, including one that is already updating.
	 * checkAllPlayersFirmwareUpdate recomputes it.
	 */
	public void onPlayerUpdateAvailable(Player player) {
		Log.d(TAG, "onPlayerUpdateAvailable: player = " + player.getDisplayName());
		setPlayersHaveFirmwareUpdate(true);

		for (OnPlayerUpdateAvailableListener l : this.mOnPlayerUpdateAvailableListeners) {
			l.onPlayerUpdateAvailable(player);
		}

	}

	/**
	 * Forwards the status without changing the updating lists. Those are cleared only by the
	 * timer.
	 */
	public void onPlayerUpdateStatusChanged(Player player, UpdateStatus status) {

		for (OnPlayerUpdateStatusChangedListener l : this.mOnPlayerUpdateStatusChangedListeners) {
			l.onPlayerUpdateStatusChanged(player, status);
		}
	}

	public void onPlayerBatteryStatusChanged(Player player, boolean onBatteryPower,
			int chargeLevel, int timeUntilBatteryDischarged, int timeUntilBatteryCharged) {

	}

	public void onZoneEnabledChanged(Zone zone, boolean enabled) {

	}

	/**
	 * Receives the result of editZoneAsync from updateZone. Only a failure refreshes the monitor
	 * here.
	 */
	public void call(Error error) {
		if (error != Error.NONE) {
			// Update the player list monitor
			this.updateMonitor();
		}
	}

	/**
	 * Always returns true. resetZone runs first, so mCurrentZone stays null when the zone is not
	 * available. Both branches commit the "prefPlayer" preferences before returning.
	 */
	public boolean setCurrentZone(final Zone zone, boolean isCurrentPlayerRemoved) throws ContentProviderException {
		Log.v(TAG, "setCurrentPlayer");

		this.resetZone();

		SharedPreferences selectedDevicePref = mAppContext
				.getSharedPreferences("prefPlayer", Context.MODE_PRIVATE);
		SharedPreferences.Editor selectedDeviceEditor = selectedDevicePref
				.edit();

		// Relies on Zone equality to find the zone among those currently reported by the SDK.
		if(mPlayerManager.getAvailableZones().contains(zone)){
			mSelectedZoneUniqueID = getUniqueID(zone);
			mLastZoneUniqueID = null;
			mCurrentZone = zone;
			mLastZoneDisplayName = this.getZoneDisplayName(mCurrentZone);
			
			selectedDeviceEditor
			.putString("selectedDevice", getUniqueID(mCurrentZone));
			selectedDeviceEditor.commit();
			
			// Players-list listeners hear about the selection before the error index list is
			// cleared and before the current-zone listeners run.
			for (OnPlayersListChangedListener l : this.mOnPlayersListChangedListeners) {
				l.onZoneSelected(mCurrentZone);
			}
			
			Log.v(TAG, "moving to different zone, clear the playlist error index list");
			this.mPlayListErrorIndexList.clear();
	
			for (OnCurrentZoneSelectedListener l : this.mOnCurrentZoneSelectedListeners) {
				l.onCurrentZoneSelected(isCurrentPlayerRemoved);
			}
			
			return true;
		}
		
		// The zone is not available: forget the selected device and reset the
		// first time flag
		selectedDeviceEditor.remove("selectedDevice");
		selectedDeviceEditor.commit();
		// A second preferences file records "firstTime" as false when the zone is not available.
		selectedDevicePref = mAppContext.getSharedPreferences("prefFirstTime", Context.MODE_PRIVATE);
		selectedDeviceEditor = selectedDevicePref.edit();
		selectedDeviceEditor.putBoolean("firstTime", false);
		selectedDeviceEditor.commit();
		return true;
	}

	/**
	 * Clears the current zone and the in-progress flags together, holding the monitor of this
	 * object.
	 */
	private synchronized void resetZone() {
		mCurrentZone = null;
		mSettingPlayPause = false;
		mSettingVolume = false;
		mSeeking = false;
	}

	private void setPlayersHaveFirmwareUpdate(boolean val) {
		this.mPlayersHaveFirmwareUpdate = val;
	}

	public boolean getPlayersHaveFirmwareUpdate() {
		return this.mPlayersHaveFirmwareUpdate;
	}

	/**
	 * Uses List.contains, so the match follows Player equality.
	 */
	public synchronized boolean isPlayerUpdating(Player player) {
		return mUpdatingPlayersList.contains(player);
	}

	/**
	 * The add methods do not check for duplicates: a listener added twice is called twice, and
	 * each remove call drops one occurrence.
	 */
	public void addOnCurrentZonePlaybackErrorListener(
			OnCurrentZonePlaybackErrorListener listener) {
		mOnCurrentZonePlaybackErrorListeners.add(listener);
	}

	public void addOnCurrentZoneRemovedListener(
			OnCurrentZoneRemovedListener listener) {
		mOnCurrentZoneRemovedListeners.add(listener);
	}

	public void addOnCurrentZoneSelectedListener(
			OnCurrentZoneSelectedListener listener) {
		mOnCurrentZoneSelectedListeners.add(listener);
	}

	public void addOnPlayerAutoUpdateListener(OnPlayerAutoUpdateListener listener) {
		mOnPlayerAutoUpdateListeners.add(listener);
	}

	public void addOnPlayerUpdateStartedListener(
			OnPlayerUpdateStartedListener listener) {
		mOnPlayerUpdateStartedListeners.add(listener);
	}

	public void addOnPlayerOptionsChangedListener(
			OnPlayerOptionsChangedListener listener) {
		mOnPlayerOptionsChangedListeners.add(listener);
	}

	public void addOnPlayerPasswordRequestListener(
			OnPlayerPasswordRequestListener listener) {
		mOnPlayerPasswordRequestListeners.add(listener);
	}

	public void addOnPlayerStateChangedListener(
			OnPlayerStateChangedListener listener) {
		mOnPlayerStateChangedListeners.add(listener);
	}

	public void addOnPlayerUpdateAvailable(OnPlayerUpdateAvailableListener listener) {
		mOnPlayerUpdateAvailableListeners.add(listener);
	}

	public void addOnPlayerUpdateStatusChangedListener(
			OnPlayerUpdateStatusChangedListener listener) {
		mOnPlayerUpdateStatusChangedListeners.add(listener);
	}

	public void addOnPlayerUpdatingRemovedListener(
			OnPlayerUpdatingRemovedListener listener) {
		mOnPlayerUpdatingRemovedListeners.add(listener);
	}

	public void addOnPlayerVolumeChangedListener(
			OnPlayerVolumeChangedListener listener) {
		mOnPlayerVolumeChangedListeners.add(listener);
	}

	public void addOnPlayersListChangedListener(
			OnPlayersListChangedListener listener) {
		mOnPlayersListChangedListeners.add(listener);
	}

	public void addOnPlaylistChangedListener(OnPlaylistChangedListener listener) {
		mOnPlaylistChangedListeners.add(listener);
	}

	public void removeOnCurrentZonePlaybackErrorListener(
			OnCurrentZonePlaybackErrorListener listener) {
		mOnCurrentZonePlaybackErrorListeners.remove(listener);
	}

	public void removeOnCurrentZoneRemovedListener(
			OnCurrentZoneRemovedListener listener) {
		mOnCurrentZoneRemovedListeners.remove(listener);
	}

	public void removeOnCurrentZoneSelectedListener(
			OnCurrentZoneSelectedListener listener) {
		mOnCurrentZoneSelectedListeners.remove(listener);
	}

	public void removeOnPlayerAutoUpdateListener(
			OnPlayerAutoUpdateListener listener) {
		mOnPlayerAutoUpdateListeners.remove(listener);
	}

	public void removeOnPlayerOptionsChangedListener(
			OnPlayerOptionsChangedListener listener) {
		mOnPlayerOptionsChangedListeners.remove(listener);
	}

	public void removeOnPlayerPasswordRequestListener(
			OnPlayerPasswordRequestListener listener) {
		mOnPlayerPasswordRequestListeners.remove(listener);
	}

	public void removeOnPlayerStateChangedListener(
			OnPlayerStateChangedListener listener) {
		mOnPlayerStateChangedListeners.remove(listener);
	}

	public void removeOnPlayerUpdateAvailable(
			OnPlayerUpdateAvailableListener listener) {
		mOnPlayerUpdateAvailableListeners.remove(listener);
	}

	public void removeOnPlayerUpdateStatusChangedListener(
			OnPlayerUpdateStatusChangedListener listener) {
		mOnPlayerUpdateStatusChangedListeners.remove(listener);
	}

	public void removeOnPlayerUpdateStartedListener(
			OnPlayerUpdateStartedListener listener) {
		mOnPlayerUpdateStartedListeners.remove(listener);
	}

	public void removeOnPlayerUpdatingRemovedListener(
			OnPlayerUpdatingRemovedListener listener) {
		mOnPlayerUpdatingRemovedListeners.remove(listener);
	}

	public void removeOnPlayerVolumeChangedListener(
			OnPlayerVolumeChangedListener listener) {
		mOnPlayerVolumeChangedListeners.remove(listener);
	}

	public void removeOnPlayersListChangedListener(
			OnPlayersListChangedListener listener) {
		mOnPlayersListChangedListeners.remove(listener);
	}

	public void removeOnPlaylistChangedListener(
			OnPlaylistChangedListener listener) {
		mOnPlaylistChangedListeners.remove(listener);
	}

	public static interface OnCurrentZonePlaybackErrorListener {
		void onPlaybackError(int index, Error error, String message);

		void onPlaybackErrorListChanged(int index);
	}

	public static interface OnCurrentZoneRemovedListener {
		void onCurrentZoneRemoved();
	}

	/**
	 * The argument receives the isCurrentPlayerRemoved value passed to setCurrentZone.
	 */
	public static interface OnCurrentZoneSelectedListener {
		void onCurrentZoneSelected(boolean isCurrentZoneRemoved);
	}

	public static interface OnPlayerAutoUpdateListener {
		void onPlayerAutoUpdateChanged(Player player, boolean autoUpdateOn);
	}

	public static interface OnPlayerOptionsChangedListener {
		void onLoopModeChanged(Zone zone, LoopMode newMode);

		void onShuffleModeChanged(Zone zone, ShuffleMode newMode);
	}

	public static interface OnPlayerStateChangedListener {
		void onPlayerStateChanged(Zone zone);
	}

	public static interface OnPlayerUpdateAvailableListener {
		void onPlayerUpdateAvailable(Player player);
	}

	public static interface OnPlayerUpdateStartedListener {
		void onPlayerUpdateStarted(Player player);
	}

	public static interface OnPlayerUpdateStatusChangedListener {
		void onPlayerUpdateStatusChanged(Player player, UpdateStatus status);
	}

	public static interface OnPlayerUpdatingRemovedListener {
		void onPlayerUpdatingRemoved(Player player);
	}

	public static interface OnPlayerVolumeChangedListener {
		void onVolumeChanged(Player player, int level);
	}

	/**
	 * onZoneSelected is called from setCurrentZone. onZoneDisplayNameChanged is called once for
	 * each zone containing a renamed player.
	 */
	public static interface OnPlayersListChangedListener {
		void onZoneAdded(Zone zone);

		void onZoneSelected(Zone zone);

		void onPlayersListChanged(Zone zone);

		void onZoneDisplayNameChanged(Zone zone);

		void onZoneRemoved(Zone zone);
	}

	/**
	 * onPlaylistCurrentIndexChanged is called from onZonePlayerStateChanged with the zone's index
	 * playing at that moment.
	 */
	public static interface OnPlaylistChangedListener {
		void onPlaylistChanged(Zone zone);
		
		void onPlaylistCurrentIndexChanged(Zone zone, int index);
		
		void onPlaylistNextIndexChanged(Zone zone, int index);
		
	}

	/**
	 * May return null. onPlayerPasswordRequested then returns null and leaves the retry counter
	 * unchanged.
	 */
	public static interface OnPlayerPasswordRequestListener {
		UserPassword onPasswordRequested(Player player);
	}

	public static interface OnChangeToNowPlayingViewListener {
		void changeToNowPlayingView();
	}

}

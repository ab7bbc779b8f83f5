package com.qualcomm.qce.allplay.controllersdk;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An object handling all communication with a configuration for playing a set of media on players, along with
 * details about players available on the network.
 * <p>
 * Once the user is ready to start the communication with players, call {@link #start()}.
 * {@link #stop()} should be called when the app no longer needs the SDK. The client should register for callbacks
 * by providing an {@link IControllerEventListener} object as a parameter to
 * {@link #setControllerEventListener(IControllerEventListener)}.
 *
 * A {@link PlayerManager} object instance uses JNI to run the native components of the SDK.
 * </p>
 *
 */
public class PlayerManager {
    private final static String TAG = "PlayerManager";

    private static PlayerManager sInstance = null;

    private IControllerEventListener mControllerEventListener = null;
    private Map<Object, IControllerCallback> mCallbackMap = null;

    private Context mContext = null;
    private WifiManager.MulticastLock mMulticastLock = null;
    private String mUniqueName = null;
    private Object mPasswordObject = new Object(); // used to synchronize password requests

    static {
        Log.v(TAG, "Loading Library AllPlayControllerSDK");
        // Runs once when the class loads, so the library is in place before any native method on
        // this class can be called.
        System.loadLibrary("AllPlayControllerSDK");
    }

    //region Managing instance

    PlayerManager(Context context) {
        mContext = context;
        // getUniqueAppName also sets mUniqueName, which start() uses for the lock tags. The native
        // instance must exist before the keystore path is set on it.
        create(getUniqueAppName(context));
        // Resolves to a file under the app's private files directory. The file does not need to
        // exist yet.
        setKeyStorePath(context.getFileStreamPath("alljoyn_keystore").getAbsolutePath());
        // Filled by newUserData and drained by onRequestFinished, which may run on different
        // threads, hence a concurrent map.
        mCallbackMap = new ConcurrentHashMap<>();
    }

    /** Returns the shared instance of {@link PlayerManager}. */
    public static PlayerManager getInstance(Context context) {
        // Locking on the class keeps two threads from each building an instance. The context is
        // only used by the first call; later calls return the existing instance and ignore it.
        synchronized(PlayerManager.class) {
            if (null == sInstance) {
                sInstance = new PlayerManager(context);
            }
            return sInstance;
        }
    }

    /**
     * Starts looking for AllPlay players.<br>
     *
     * <strong>{@link #start()} should be called as soon as the user is ready to connect to a
     * network of players.</strong>
     */
    public void start() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // A lock still held from an earlier start() is kept rather than taken again.
        if (wifi != null && mMulticastLock == null) {
            mMulticastLock = wifi.createMulticastLock(mUniqueName + ".multicastLock");
            // Android's Wi-Fi stack may drop multicast packets unless a multicast lock is held.
            // The lock is taken before the manager starts so discovery traffic is received from
            // the beginning.
            mMulticastLock.acquire();
        }
        startManager();
    }

    /**
     * Stops looking for AllPlay players.<br>
     *
     * <strong>This should be called when the app no longer needs the SDK.</strong>
     */
    public void stop() {
        if (mMulticastLock != null) {
            // The field is cleared after release, so calling stop() twice releases the lock only
            // once. stopManager() runs either way.
            mMulticastLock.release();
            mMulticastLock = null;
        }
        stopManager();
    }

    /**
     * Getter of KeyStore path for AllJoyn
     * @return KeyStore path for AllJoyn
     */
    public native String getKeyStorePath();

    /**
     * Setter for the KeyStore path for AllJoyn
     * @param path, Path to the KeyStore for AllJoyn
     */
    public native void setKeyStorePath(String path);

    // abstraction from native application layer
    private native void create(String name);
    private native void startManager();
    private native void stopManager();
    public native void refreshPlayerList();
    public native boolean isStarted();

    //endregion

    //region Configuring

    /**
     * Stores a user-implemented {@link IControllerEventListener} callback
     * object on the PlayerManager. This is the way clients receive callbacks for events occurring
     * on the networks of players discovered by the {@link PlayerManager}.
     *
     * @param eventListener IControllerEventListener callback which will receive delegate notifications from
     * {@link PlayerManager}
     */
    public synchronized void setControllerEventListener(IControllerEventListener eventListener) {
        // Null is accepted and turns off event delivery. Password requests then get a default
        // UserPassword.
        mControllerEventListener = eventListener;
    }

    //endregion

    //region Media and player info

    private native Zone[] getAvailableZonesArray();

    /**
     * Returns a list of zones the {@link PlayerManager} has found on the network
     * @return List of Zone object {@link Zone}
     */
    public List<Zone> getAvailableZones() {
        List<Zone> list = new ArrayList<>();
        // The native layer may return null. Callers always get a list, which is empty in that
        // case, never null.
        Zone[] arr = getAvailableZonesArray();
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
            return list;
        } else {
            return list;
        }
    }

    private native Player[] getPartyModeSupportedPlayersArray();

    /**
     * Returns a list of players on the network that support party mode.
     * @return List of Player object {@link Player} that support party mode
     */
    public List<Player> getPartyModeSupportedPlayers() {
        List<Player> list = new ArrayList<>();
        // Null from the native layer becomes an empty list.
        Player[] arr = getPartyModeSupportedPlayersArray();
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
            return list;
        } else {
            return list;
        }
    }

    private native Player[] getAllPlayersArray();

    /**
     * Returns a list of players on the network.
     * @return List of Player object {@link Player} from the AllJoyn PlayerList
     */
    public List<Player> getAllPlayers() {
        List<Player> list = new ArrayList<>();
        // Null from the native layer becomes an empty list.
        Player[] arr = getAllPlayersArray();
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
            return list;
        } else {
            return list;
        }
    }

    //endregion

    //region Creating and deleting zones

    /** Non-blocking version of {@link #createZone(Player, java.util.List)}. */
    public void createZoneAsync(Player leadPlayer, List<Player> slavePlayers, IControllerCallback cb) {
        // Slave IDs are sent in the list's iteration order. An empty list sends an empty array,
        // and a null list throws before anything reaches the native layer.
        String[] arr = new String[slavePlayers.size()];
        int i = 0;
        for (Player player : slavePlayers) {
            arr[i++] = player.getID();
        }
        // Returns at once. The result arrives later through onRequestFinished, keyed by the object
        // newUserData returns.
        createZoneAsync(leadPlayer.getID(), arr, newUserData(cb));
    }

    private native void createZoneAsync(String leadPlayerID, String[] slavePlayerIDs, Object userData);

    /**
     * Attempts to creates a zone with the specified lead player and slave list.  This
     * overload blocks until the operation is acknowledged.
     *
     * @param leadPlayer Lead player
     * @param slavePlayers List of players to be led by the leadPlayer parameter
     * @return Error status
     */
    public Error createZone(Player leadPlayer, List<Player> slavePlayers) {
        String[] arr = new String[slavePlayers.size()];
        int i = 0;
        for (Player player : slavePlayers) {
            arr[i++] = player.getID();
        }
        // Blocks until the native layer acknowledges the request and returns its status.
        return createZone(leadPlayer.getID(), arr);
    }
    private native Error createZone(String leadPlayerID, String[] slavePlayerIDs);

    /** Non-blocking version of {@link #editZone(Zone, java.util.List)}. */
    public void editZoneAsync(Zone editZone, List<Player> editPlayers, IControllerCallback cb) {
        // Player IDs keep the list's order. An empty list sends an empty array.
        String[] arr = new String[editPlayers.size()];
        int i = 0;
        for (Player player : editPlayers) {
            arr[i++] = player.getID();
        }
        editZoneAsync(editZone.getID(), arr, newUserData(cb));
    }
    private native void editZoneAsync(String editZoneID, String[] editSlavePlayerIDs, Object userData);

    /**
     * Attempts to edit a zone with a specified list of players.  This overload blocks until
     * the operation is acknowledged.
     *
     * @param editZone Zone to be edited
     * @param editPlayers List of players to be edited
     * @return Error status
     */
    public Error editZone(Zone editZone, List<Player> editPlayers) {
        String[] arr = new String[editPlayers.size()];
        int i = 0;
        for (Player player : editPlayers) {
            arr[i++] = player.getID();
        }
        return editZone(editZone.getID(), arr);
    }
    private native Error editZone(String editZoneID, String[] editSlavePlayerIDs);

    /** Non-blocking version of {@link #deleteZone(Zone)}. */
    public void deleteZoneAsync(Zone deleteZone, IControllerCallback cb) {
        // The callback, if any, is registered before the native call, so a completion that arrives
        // quickly still finds its entry.
        deleteZoneAsync(deleteZone.getID(), newUserData(cb));
    }

    private native void deleteZoneAsync(String deleteZoneID, Object userData);

    /**
     * Attempts to delete a zone.  This overload blocks until the operation is acknowledged.
     *
     * @param deleteZone Zone to be deleted
     * @return Error status
     */
    public Error deleteZone(Zone deleteZone) {
        return deleteZone(deleteZone.getID());
    }
    private native Error deleteZone(String deleteZoneID);

    //endregion

    //region Callbacks from the native layer

    /** Returns the shared instance without creating it. */
    static PlayerManager getInstance() {
        // Used on the native callback path. Returns null until getInstance(Context) has been
        // called once.
        return sInstance;
    }

    /** Called by the native SDK. */
    synchronized void onZoneAdded(Zone zone) {
        // Shares this object's monitor with setControllerEventListener, so the listener cannot be
        // swapped in the middle of a dispatch. Events for a null zone are dropped silently, as are
        // events with no listener set.
        if (mControllerEventListener != null && zone != null) {
            mControllerEventListener.onZoneAdded(zone);
        }
    }

    /** Called by the native SDK. */
    synchronized void onZoneRemoved(Zone zone) {
        if (mControllerEventListener != null && zone != null) {
            mControllerEventListener.onZoneRemoved(zone);
        }
    }

    /** Called by the native SDK. */
    synchronized void onZonePlayerStateChanged(Zone zone, PlayerState state) {
        if (mControllerEventListener != null && zone != null) {
            mControllerEventListener.onZonePlayerStateChanged(zone, state);
        }
    }

    /** Called by the native SDK. */
    synchronized void onZonePlaylistChanged(Zone zone, Playlist playlist) {
        if (mControllerEventListener != null && zone != null) {
            mControllerEventListener.onZonePlaylistChanged(zone, playlist);
        }
    }

    /** Called by the native SDK. */
    synchronized void onPlayerVolumeStateChanged(Player player, int volume) {
        // Events for a null player are dropped without reaching the listener.
        if (mControllerEventListener != null && player != null) {
            mControllerEventListener.onPlayerVolumeStateChanged(player, volume);
        }
    }

    /** Called by the native SDK. */
    synchronized void onZoneLoopStateChanged(Zone zone, LoopMode loopMode) {
        if (mControllerEventListener != null && zone != null) {
            mControllerEventListener.onZoneLoopStateChanged(zone, loopMode);
        }
    }

    /** Called by the native SDK. */
    synchronized void onZoneShuffleStateChanged(Zone zone, ShuffleMode shuffleMode) {
        if (mControllerEventListener != null && zone != null) {
            mControllerEventListener.onZoneShuffleStateChanged(zone, shuffleMode);
        }
    }

    /** Called by the native SDK. */
    synchronized void onPlayerDisplayNameChanged(Player player, String name) {
        if (mControllerEventListener != null && player != null) {
            mControllerEventListener.onPlayerDisplayNameChanged(player, name);
        }
    }

    /** Called by the native SDK. */
    synchronized void onPlayerBatteryStatusChanged(Player player, boolean onBatteryPower, int chargeLevel, int timeToDischargeMin, int timeToChargeMin) {
        if (mControllerEventListener != null && player != null) {
            mControllerEventListener.onPlayerBatteryStatusChanged(player, onBatteryPower, chargeLevel, timeToDischargeMin, timeToChargeMin);
        }
    }

    /** Called by the native SDK. */
    synchronized void onZonePlaybackError(Zone zone, int playerIndexInPlaylist, Error errorStatus, String description) {
        if (mControllerEventListener != null && zone != null) {
            mControllerEventListener.onZonePlaybackError(zone, playerIndexInPlaylist, errorStatus, description);
        }
    }

    /** Called by the native SDK. */
    synchronized void onZonePlayersListChanged(Zone zone) {
        if (mControllerEventListener != null && zone != null) {
            mControllerEventListener.onZonePlayersListChanged(zone);
        }
    }

    /** Called by the native SDK. */
    synchronized void onZoneIDChanged(Zone zone, String oldZoneID) {
        if (mControllerEventListener != null && zone != null) {
            mControllerEventListener.onZoneIDChanged(zone, oldZoneID);
        }
    }

    /** Called by the native SDK. */
    synchronized void onPlayerUpdateStarted(Player player) {
        if (mControllerEventListener != null && player != null) {
            mControllerEventListener.onPlayerUpdateStarted(player);
        }
    }

    /** Called by the native SDK. */
    synchronized void onPlayerAutoUpdateChanged(Player player, boolean autoUpdate) {
        if (mControllerEventListener != null && player != null) {
            mControllerEventListener.onPlayerAutoUpdateChanged(player, autoUpdate);
        }
    }

    /** Called by the native SDK. */
    synchronized void onPlayerUpdateAvailable(Player player) {
        if (mControllerEventListener != null && player != null) {
            mControllerEventListener.onPlayerUpdateAvailable(player);
        }
    }

    /** Called by the native SDK. */
    synchronized void onPlayerUpdateStatusChanged(Player player, UpdateStatus status) {
        if (mControllerEventListener != null && player != null) {
            mControllerEventListener.onPlayerUpdateStatusChanged(player, status);
        }
    }

    /** Called by the native SDK. */
    @SuppressWarnings("SynchronizeOnNonFinalField")
    UserPassword onPlayerPasswordRequested(Player player) {
        UserPassword userPassword;
        // Uses its own lock rather than this object's monitor, so a listener that blocks while
        // asking the user for a password does not hold up the synchronized event callbacks.
        // Password requests are still handled one at a time.
        synchronized (mPasswordObject) {
            // Unlike the other callbacks, a null player is passed through to the listener here.
            if (mControllerEventListener != null) {
                userPassword = mControllerEventListener.onPlayerPasswordRequested(player);
            } else {
                // With no listener the native layer still gets a non-null answer: a default
                // UserPassword.
                userPassword = new UserPassword();
            }
        }
        return userPassword;
    }

    /** Called by the native SDK. */
    synchronized void onPlayerInterruptibleChanged(Player player, boolean interruptible) {
        if (mControllerEventListener != null && player != null) {
            mControllerEventListener.onPlayerInterruptibleChanged(player, interruptible);
        }
    }

    /** Called by the native SDK. */
    synchronized void onZoneEnabledChanged(Zone zone, boolean enabled) {
        if (mControllerEventListener != null && zone != null) {
            mControllerEventListener.onZoneEnabledChanged(zone, enabled);
        }
    }

    /** Called by the native SDK. */
    synchronized void onPlayerVolumeEnabledChanged(Player player, boolean enabled) {
        if (mControllerEventListener != null && player != null) {
            mControllerEventListener.onPlayerVolumeEnabledChanged(player, enabled);
        }
    }

    /** Called by the native SDK. */
    synchronized void onRequestFinished(Object userData, Error error) {
        // The entry is removed after the callback runs, so each registered callback fires at most
        // once. A second completion for the same key only logs an error.
        if(mCallbackMap.containsKey(userData)){
            IControllerCallback cb = mCallbackMap.get(userData);
            if(cb != null) {
                // Runs while holding this object's monitor, so event callbacks and listener
                // changes wait until it returns.
                cb.call(error);
            } else {
                Log.e(TAG, "onRequestFinished callback is empty?");
            }
            mCallbackMap.remove(userData);
        } else {
            Log.e(TAG, "onRequestFinished key does not exists!");
        }
    }

    //endregion

    //region Managing media on zones

    private native Player[] getPlayersArrayForZone(String zoneID);
    List<Player> getPlayersForZone(String zoneID) {
        List<Player> list = new ArrayList<>();
        // Null from the native layer becomes an empty list.
        Player[] arr = getPlayersArrayForZone(zoneID);
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
            return list;
        } else {
            return list;
        }
    }
    private native Player[] getSlavePlayersArrayForZone(String zoneID);
    List<Player> getSlavePlayersForZone(String zoneID) {
        List<Player> list = new ArrayList<>();
        // Null from the native layer becomes an empty list.
        Player[] arr = getSlavePlayersArrayForZone(zoneID);
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
            return list;
        } else {
            return list;
        }
    }
    native LoopMode getLoopModeForZone(String zoneID);
    native int getNextIndexForZone(String zoneID);
    native MediaItem getNextItemForZone(String zoneID);
    native MediaItem getCurrentItemForZone(String zoneID);
    native int getIndexPlayingForZone(String zoneID);
    native int getPlayerPositionForZone(String zoneID);
    native Player getLeadPlayerForZone(String zoneID);
    native PlayerState getPlayerStateForZone(String zoneID);
    native Playlist getPlaylistForZone(String zoneID);
    native ShuffleMode getShuffleModeForZone(String zoneID);
    native int getMaxVolumeForZone(String zoneID);
    native int getVolumeForZone(String zoneID);
    native boolean isEnabledForZone(String zoneID);
    native boolean isVolumeEnabledForZone(String zoneID);
    native String getDisplayNameForZone(String zoneID);
    native Error clearPlaylistForZone(String zoneID);
    native boolean isInterruptibleForZone(String zoneID);
    native boolean isPartyModeSupportedForZone(String zoneID);
    native boolean isPhotoSupportedForZone(String zoneID);
    native boolean isAudioSupportedForZone(String zoneID);
    native boolean isVideoSupportedForZone(String zoneID);

    private native void setLoopModeAsyncForZone(String zoneID, LoopMode loopMode, Object userData);
    void setLoopModeForZone(String zoneID, LoopMode loopMode, IControllerCallback cb) {
        // The callback overloads return immediately and report through onRequestFinished. The
        // matching native overloads without a callback block and return the status directly.
        setLoopModeAsyncForZone(zoneID, loopMode, newUserData(cb));
    }
    native Error setLoopModeForZone(String zoneID, LoopMode loopMode);

    private native void setShuffleModeAsyncForZone(String zoneID, ShuffleMode shuffleMode, Object userData);
    void setShuffleModeForZone(String zoneID, ShuffleMode shuffleMode, IControllerCallback cb) {
        setShuffleModeAsyncForZone(zoneID, shuffleMode, newUserData(cb));
    }
    native Error setShuffleModeForZone(String zoneID, ShuffleMode shuffleMode);

    private native void playMediaItemAsyncForZone(String zoneID, MediaItem mediaItem, int playerPosition, boolean shouldPause, LoopMode loopMode, Object userData);
    void playMediaItemForZone(String zoneID, MediaItem mediaItem, int playerPosition, boolean shouldPause, LoopMode loopMode, IControllerCallback cb) {
        playMediaItemAsyncForZone(zoneID, mediaItem, playerPosition, shouldPause, loopMode, newUserData(cb));
    }
    native Error playMediaItemForZone(String zoneID, MediaItem mediaItem, int playerPosition, boolean shouldPause, LoopMode loopMode);

    private native void playPlaylistAsyncForZone(String zoneID, Playlist playlist, int startIndex, int playerPosition, boolean shouldPause, LoopMode loopMode, ShuffleMode shuffleMode, Object userData);
    void playPlaylistForZone(String zoneID, Playlist playlist, int startIndex, int playerPosition, boolean shouldPause, LoopMode loopMode, ShuffleMode shuffleMode, IControllerCallback cb) {
        playPlaylistAsyncForZone(zoneID, playlist, startIndex, playerPosition, shouldPause, loopMode, shuffleMode, newUserData(cb));
    }
    native Error playPlaylistForZone(String zoneID, Playlist playlist, int startIndex, int playerPosition, boolean shouldPause, LoopMode loopMode, ShuffleMode shuffleMode);

    private native void playIndexAsyncForZone(String zoneID, int indexInPlaylist, Object userData);
    void playIndexForZone(String zoneID, int indexInPlaylist, IControllerCallback cb) {
        playIndexAsyncForZone(zoneID, indexInPlaylist, newUserData(cb));
    }
    native Error playIndexForZone(String zoneID, int indexInPlaylist);

    private native void playAsyncForZone(String zoneID, Object userData);
    void playForZone(String zoneID, IControllerCallback cb) {
        playAsyncForZone(zoneID, newUserData(cb));
    }
    native Error playForZone(String zoneID);

    private native void clearPlaylistAsyncForZone(String zoneID, Object userData);
    void clearPlaylistForZone(String zoneID, IControllerCallback cb) {
        clearPlaylistAsyncForZone(zoneID, newUserData(cb));
    }

    private native void updatePlaylistAsyncForZone(String zoneID, Playlist playlist, int currentlyPlayingIndex, Object userData);
    void updatePlaylistForZone(String zoneID, Playlist playlist, int currentlyPlayingIndex, IControllerCallback cb) {
        updatePlaylistAsyncForZone(zoneID, playlist, currentlyPlayingIndex, newUserData(cb));
    }
    native Error updatePlaylistForZone(String zoneID, Playlist playlist, int currentlyPlayingIndex);

    private native void pauseAsyncForZone(String zoneID, Object userData);
    void pauseForZone(String zoneID, IControllerCallback cb) {
        pauseAsyncForZone(zoneID, newUserData(cb));
    }
    native Error pauseForZone(String zoneID);

    private native void nextAsyncForZone(String zoneID, Object userData);
    void nextForZone(String zoneID, IControllerCallback cb) {
        nextAsyncForZone(zoneID, newUserData(cb));
    }
    native Error nextForZone(String zoneID);

    private native void previousAsyncForZone(String zoneID, Object userData);
    void previousForZone(String zoneID, IControllerCallback cb) {
        previousAsyncForZone(zoneID, newUserData(cb));
    }
    native Error previousForZone(String zoneID);

    private native void forcePreviousAsyncForZone(String zoneID, Object userData);
    void forcePreviousForZone(String zoneID, IControllerCallback cb) {
        forcePreviousAsyncForZone(zoneID, newUserData(cb));
    }
    native Error forcePreviousForZone(String zoneID);

    private native void stopAsyncForZone(String zoneID, Object userData);
    void stopForZone(String zoneID, IControllerCallback cb) {
        stopAsyncForZone(zoneID, newUserData(cb));
    }
    native Error stopForZone(String zoneID);

    private native void setPlayerPositionAsyncForZone(String zoneID, int seekTo, Object userData);
    void setPlayerPositionForZone(String zoneID, int seekTo, IControllerCallback cb) {
        setPlayerPositionAsyncForZone(zoneID, seekTo, newUserData(cb));
    }
    native Error setPlayerPositionForZone(String zoneID, int seekTo);

    private native void setVolumeAsyncForZone(String zoneID, int percent, Object userData);
    void setVolumeForZone(String zoneID, int percent, IControllerCallback cb) {
        setVolumeAsyncForZone(zoneID, percent, newUserData(cb));
    }
    native Error setVolumeForZone(String zoneID, int percent);

    private native void setVolumeAsyncForPlayer(String playerID, int percent, Object userData);
    void setVolumeForPlayer(String playerID, int percent, IControllerCallback cb) {
        setVolumeAsyncForPlayer(playerID, percent, newUserData(cb));
    }
    native Error setVolumeForPlayer(String playerID, int percent);

    private native void setDisplayNameAsyncForPlayer(String playerID, String displayName, Object userData);
    void setDisplayNameForPlayer(String playerID, String displayName, IControllerCallback cb) {
        setDisplayNameAsyncForPlayer(playerID, displayName, newUserData(cb));
    }
    native Error setDisplayNameForPlayer(String playerID, String displayName);

    private native void rebootAsyncForPlayer(String playerID, Object userData);
    void rebootForPlayer(String playerID, IControllerCallback cb) {
        rebootAsyncForPlayer(playerID, newUserData(cb));
    }
    native Error rebootForPlayer(String playerID);

    private native void factoryResetAsyncForPlayer(String playerID, Object userData);
    void factoryResetForPlayer(String playerID, IControllerCallback cb) {
        factoryResetAsyncForPlayer(playerID, newUserData(cb));
    }
    native Error factoryResetForPlayer(String playerID);

    private native void updateFirmwareAsyncForPlayer(String playerID, Object userData);
    void updateFirmwareForPlayer(String playerID, IControllerCallback cb) {
        updateFirmwareAsyncForPlayer(playerID, newUserData(cb));
    }
    native Error updateFirmwareForPlayer(String playerID);

    private native void updateFirmwareFromUrlAsyncForPlayer(String playerID, String url, Object userData);
    void updateFirmwareFromUrlForPlayer(String playerID, String url, IControllerCallback cb) {
        updateFirmwareFromUrlAsyncForPlayer(playerID, url, newUserData(cb));
    }
    native Error updateFirmwareFromUrlForPlayer(String playerID, String url);

    private native void setAutoUpdateAsyncForPlayer(String playerID, boolean enable, Object userData);
    void setAutoUpdateForPlayer(String playerID, boolean enable, IControllerCallback cb) {
        setAutoUpdateAsyncForPlayer(playerID, enable, newUserData(cb));
    }
    native Error setAutoUpdateForPlayer(String playerID, boolean enable);

    private native void updateDeviceInfoAsyncForPlayer(String playerID, Object userData);
    void updateDeviceInfoForPlayer(String playerID, IControllerCallback cb) {
        updateDeviceInfoAsyncForPlayer(playerID, newUserData(cb));
    }
    native Error updateDeviceInfoForPlayer(String playerID);

    private native void checkForNewFirmwareAsyncForPlayer(String playerID, Object userData);
    void checkForNewFirmwareForPlayer(String playerID, IControllerCallback cb) {
        checkForNewFirmwareAsyncForPlayer(playerID, newUserData(cb));
    }
    native Error checkForNewFirmwareForPlayer(String playerID);

    private native void setPasswordAsyncForPlayer(String playerID, String password, Object userData);
    void setPasswordForPlayer(String playerID, String password, IControllerCallback cb) {
        setPasswordAsyncForPlayer(playerID, password, newUserData(cb));
    }
    native Error setPasswordForPlayer(String playerID, String password);

    native boolean isPasswordSetForPlayer(String playerID);
    native String getModelNumberForPlayer(String playerID);
    native String getWifiSSIDForPlayer(String playerID);
    native String getWifiIPAddressForPlayer(String playerID);
    native String getWifiMacAddressForPlayer(String playerID);
    native String getDisplayNameForPlayer(String playerID);
    native String getNewFirmwareVersionForPlayer(String playerID);
    native boolean isBatteryPowerSupported(String playerID);
    native boolean onBatteryPowerForPlayer(String playerID);
    native int getChargeLevelForPlayer(String playerID);
    native boolean isPasswordSupportedForPlayer(String playerID);
    native boolean isInterruptibleForPlayer(String playerID);
    native boolean isVolumeEnabledForPlayer(String playerID);
    native boolean isPartyModeSupportedForPlayer(String playerID);
    native boolean isAudioSupportedForPlayer(String playerID);
    native boolean isVideoSupportedForPlayer(String playerID);
    native boolean isPhotoSupportedForPlayer(String playerID);
    native int getVolumeForPlayer(String playerID);
    native boolean isAutoUpdateForPlayer(String playerID);
    native NetworkInterface getNetworkInterfaceForPlayer(String playerID);
    native String getEthernetIPAddressForPlayer(String playerID);
    native String getEthernetMacAddressForPlayer(String playerID);
    native int getWifiQualityForPlayer(String playerID);
    native int getTimeUntilBatteryDischargedForPlayer(String playerID);
    native int getTimeUntilBatteryChargedForPlayer(String playerID);
    native int getMaxVolumeForPlayer(String playerID);
    native String getManufacturerForPlayer(String playerID);
    native String getFirmwareVersionForPlayer(String playerID);
    native UpdateStatus getUpdateStatusForPlayer(String playerID);
    native boolean haveNewFirmwareForPlayer(String playerID);
    native String getNewFirmwareUrlForPlayer(String playerID);

    /**
     * Each request gets a fresh Object as its key. Object uses identity for equals and hashCode,
     * so two pending requests sharing one callback still get separate map entries. A null callback
     * gives null user data and adds no entry.
     */
    private Object newUserData(IControllerCallback cb) {

        Object userData = null;
        if(cb != null){
            userData = new Object();
            mCallbackMap.put(userData, cb);
        }
        return userData;
    }
    private String getUniqueAppName(Context context) {
        // Example: package "com.example.app" with ID "abc123" gives "com.example.app-abc123", and
        // start() then tags the lock "com.example.app-abc123.multicastLock".
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.length() == 0) {
            // Fall back to a random ID when no Android ID is available.
            androidId = UUID.randomUUID().toString();
        }

        // When the random fallback is used, the name differs each time an instance is built.
        mUniqueName = context.getPackageName() + "-" + androidId;
        return mUniqueName;
    }

    //endregion
}

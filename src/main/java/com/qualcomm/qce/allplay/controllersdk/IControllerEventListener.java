package com.qualcomm.qce.allplay.controllersdk;

/**
 * A base interface for deriving all Controller event listeners.
 */
public interface IControllerEventListener {

    /**
     * Notifies the application that a new Zone has been added by the ALLPlay Controller
     * Service and a new Zone instance can be created.
     * 
     * @param zone
     *            The Zone object representing the added Zone.
     */
    public void onZoneAdded(Zone zone);

    /**
     * Notifies the application that an existing Zone has been removed by the ALLPlay Controller
     * Service and its Zone instance can no longer be controlled.
     * 
     * @param zone
     *            The Zone object representing the deleted Zone.
     */
    public void onZoneRemoved(Zone zone);

    /**
     * Notifies the application that this Zone's ID has been changed by another
     * client because of the Zone's loss of a Player.
     * 
     * @param zone
     *            The Zone object representing the Zone whose name has been changed.
     * @param oldId
     *            The old ID of the Zone.
     */
    public void onZoneIDChanged(Zone zone, String oldId);

    /**
     * Notifies the application that the list of Players belonging to this Zone has been changed by
     * another client.
     * 
     * @param zone
     *            The Zone object representing the Zone whose list of Players has been updated.
     */
    public void onZonePlayersListChanged(Zone zone);

    /**
     * Notifies the application that a Zone's enabled state has been changed by another client.
     * 
     * @param zone
     *            The Zone object representing the Zone whose enabled state has been changed.
     * @param enabled
     *            The new enabled state of the Zone.
     */
    public void onZoneEnabledChanged(Zone zone, boolean enabled);

    /**
     * Notifies the application that this Zone's current Playlist object has been changed by another
     * client.
     * 
     * @param zone
     *            The Zone object representing the Zone on which the Playlist has been changed.
     * @param playlist
     *            The newly selected Playlist.
     */
    public void onZonePlaylistChanged(Zone zone, Playlist playlist);

    /**
     * Notifies the application that this Zone's shuffle mode has been changed by another client.
     * 
     * @param zone
     *            The Zone object representing the Zone whose shuffle state has been changed.
     * @param shuffleMode
     *            The new shuffle mode.
     */
    public void onZoneShuffleStateChanged(Zone zone, ShuffleMode shuffleMode);

    /**
     * Notifies the application that this Zone's loop mode has been changed by another client.
     * 
     * @param zone
     *            The Zone object representing the Zone whose loop state has been changed.
     * @param loopMode
     *            The new loop mode.
     */
    public void onZoneLoopStateChanged(Zone zone, LoopMode loopMode);

    /**
     * Notifies the application that this Zone's playback state has been changed by another client.
     * 
     * @param zone
     *            The Zone object representing the Zone whose state has been changed.
     * @param playerState
     *            The new playback state.
     */
    public void onZonePlayerStateChanged(Zone zone, PlayerState playerState);

    /**
     * Called by the Controller SDK when a Zone encounters a playback error while playing a single
     * Playlist item on one of its Players.
     * 
     * @param zone
     *            The Zone object representing the Zone on which the playback error occurred.
     * @param playlistItemId
     *            The identifier of the Playlist item on which the playback error occurred.
     * @param error
     *            The type of error.
     * @param description
     *            An human-readable description of the error.
     */
    public void onZonePlaybackError(Zone zone, int playlistItemId, Error error, String description);

    /**
     * Notifies the application that a Player's volume has been changed by another client.
     * 
     * @param player
     *            The Player object whose volume state has been changed.
     * @param volumeState
     *            The new volume state.
     */
    public void onPlayerVolumeStateChanged(Player player, int volumeState);

    /**
     * Notifies the application that a Player's volume enabled state has been changed by another
     * client.
     * 
     * @param player
     *            The Player object whose volume enabled state has been changed.
     * @param enabled
     *            The new volume enabled state.
     */
    public void onPlayerVolumeEnabledChanged(Player player, boolean enabled);

    /**
     * Notifies the application that a Player is available for updating.
     * 
     * @param player
     *            The Player object which is available for update.
     */
    public void onPlayerUpdateAvailable(Player player);

    /**
     * Notifies the application that a Player is in the updating state.
     * 
     * @param player
     *            The Player object whose update has been started.
     */
    public void onPlayerUpdateStarted(Player player);

    /**
     * Notifies the application that a Player's update status has changed.
     * 
     * @param player
     *            The Player object whose update status has been changed.
     * @param status
     *            The new update status of the Player.
     */
    public void onPlayerUpdateStatusChanged(Player player, UpdateStatus status);

    /**
     * Notifies the application that a Player's interruptible state has been changed.
     * 
     * @param player
     *            The Player object whose update status has been changed.
     * @param isInterruptible
     *            <code>true</code> if the Player is in an interruptible state, <code>false</code>
     *            if not.
     */
    public void onPlayerInterruptibleChanged(Player player, boolean isInterruptible);

    /**
     * Gets called by the Controller SDK when a playback request to a Player has failed because the
     * Player required a password. The Controller SDK will report this error if a password has been
     * set on a Player, and the password is changed on the Player or cleared entirely. The Controller
     * SDK does not validate user-supplied password.
     * <p>
     * The the request is modifying a Zone that consists of numerous Players. A request to any of
     * those Players may have failed with this error.
     * <p>
     * To complete this modification request, the calling application should respond by providing
     * the appropriate password.
     * 
     * @param player
     *            The Player that rejected the request.
     * @return The password response. If the response does not contain a password, the original
     *         playback request will not be sent again, nor any further requests for the Player. If
     *         the response does contain a password, the Controller SDK will resend the request only
     *         to the player that originated this callback, and any outstanding playback requests
     *         from other Zones will also get redirected to that Player. Until a non-null response
     *         containing a password and user name is returned, no further playback requests to that
     *         Player will be issued.
     */
    public UserPassword onPlayerPasswordRequested(Player player);
    
    /**
     * Notifies the application that a Player's battery status has changed.
     * @param player
     *      The Player object whose battery status has changed.
     * @param onBatteryPower
     *      Whether the Player runs on its battery.
     * @param chargeLevel
     *      The Player's battery level.
     * @param timeUntilBatteryDischarged
     *      The minutes until the Player's battery is empty.
     * @param timeUntilBatteryCharged
     *       The minutes until the Player's battery is full.
     */
    public void onPlayerBatteryStatusChanged(Player player, boolean onBatteryPower, int chargeLevel, int timeUntilBatteryDischarged, int timeUntilBatteryCharged);

    /**
     * Notifies the application that a Player's display name has changed.
     * 
     * @param player
     *            The Player object whose display name has changed.
     * @param name
     *            The display name.
     */
    public void onPlayerDisplayNameChanged(Player player, String name);

    /**
     * Notifies the application that a Player's auto update ability has been changed. 
     * 
     * @param player
     *            The Player object whose update status has been changed.
     * @param autoUpdateCapable
     *            <code>true</code> if the Player is capable of auto updating, <code>false</code>
     *            if not.
     */
    public void onPlayerAutoUpdateChanged(Player player, boolean autoUpdateCapable);
}

package com.qualcomm.qce.allplay.controllersdk;

import java.util.Locale;

/**
 * Represent a player device.
 * <p>
 * An instance of this class is an <code>IPlayer</code> object that represents an
 * actual player device in the system. This object can be used to query the player
 * device and to set or change certain properties such as name, volume
 * and password.</p>
 * <p>
 * Player instances are automatically created and destroyed by the <code>PlayerManager</code>
 * class. This class should not be instantiated directly by the developer.</p>
 * <p>
 * All synchronous (blocking) methods in this class may return an <code>Error</code>
 * object that carries error information. Non-blocking methods carry error
 * information in the parameters sent to the callback.</p>
 *
 * @see IPlayer
 */
public class Player implements IPlayer, Comparable<Player> {
    /** Unknown charge level. */
    public static final int UNDEFINED_CHARGE_LEVEL = 0xFF;

    /** Unknown time until charged. */
    public static final int UNDEFINED_TIME_UNTIL_CHARGED = -1;

    /** Unknown time until discharged. */
    public static final int UNDEFINED_TIME_UNTIL_DISCHARGED = -1;

    /** Unique ID of player in system. */
    private String mID = null;

    /**
     * Creates the object for the given player ID.
     *
     * @param id Player ID
     */
    /*package*/ Player(String id) {
        // The ID is the only state a Player holds, and nothing in this class reassigns it. Every
        // query and command below looks up data by this ID through PlayerManager, so two Player
        // objects with the same ID report the same values.
        this.mID = id;
    }

    /**
     * Return true if two players are the same.
     *
     * @param otherPlayer - a player that we wish to compare to this player.
     * @return True if argument players are the same, false otherwise.
     */
    @Override
    public boolean equals(Object otherPlayer) {
        // Two players are equal when their IDs match ignoring case, so "AB12" and "ab12" count as
        // the same player. A null argument or one that is not a Player gives false rather than
        // throwing. mID must be non-null, or this call throws NullPointerException.
        return (otherPlayer == null || !(otherPlayer instanceof Player)) ?
            false :
            (this.mID.equalsIgnoreCase(((Player) otherPlayer).getID()));
    }

    /**
     * Get the hash code for the object.
     *
     * @return Hash code value
     */
    @Override
    public int hashCode() {
        // The hash depends only on the ID, which never changes after construction, so a Player's
        // hash stays fixed while it sits in a HashMap or HashSet. It ignores case, as equals does.
        return this.mID.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * Compare the two players used for creating a player list.
     *
     * @param otherPlayer The other player to compare.
     * @return A positive value if this player sorts after the otherPlayer,
     *         0 if the order doesn't matter, and a negative value if this player sorts first.
     */
    @Override
    public int compareTo(Player otherPlayer) {
    	//
    	// Players are compared by display name.  Null display names sort before non-null ones.
    	//
        return (otherPlayer == null) ?
                ((getDisplayName() != null) ? 1 : 0) :
                ((getDisplayName() == null) ?
                        ((otherPlayer.getDisplayName() != null) ? -1 : 0) :
                        ((otherPlayer.getDisplayName() != null) ?
                                getDisplayName().compareTo(otherPlayer.getDisplayName()) :
                                1));
    }

    /**
     * Get the player display name.
     *
     * @return - Player display name or null in case of an error.
     */
    @Override
    public String getDisplayName() {
        // The name is fetched from PlayerManager on every call instead of being stored here.
        // compareTo sorts by it, so a list sorted before a rename can be out of order afterwards.
        // If the lookup fails and returns null, that player sorts before named ones.
        return PlayerManager.getInstance().getDisplayNameForPlayer(this.mID);
    }

    /**
     * Get the unique player ID.
     *
     * @return The unique player ID.
     */
    public String getID() {
        // Returned exactly as given to the constructor, with its original case, even though equals
        // ignores case.
        return this.mID;
    }

    /**
     * Get the network interface the player is connected to.
     *
     * @return The network interface associated with this player, null if the
     * player is not found or on any error.
     *
     * @see #getWifiIPAddress
     * @see #getWifiMacAddress
     * @see #getEthernetIPAddress
     * @see #getEthernetMacAddress
     */
    public NetworkInterface getNetworkInterface() {
        return PlayerManager.getInstance().getNetworkInterfaceForPlayer(this.mID);
    }

    /**
     * Get the player Wi-Fi IP address.
     *
     * @return - Player Wi-Fi IP address or null of an error
     */
    public String getWifiIPAddress() {
        return PlayerManager.getInstance().getWifiIPAddressForPlayer(this.mID);
    }

    /**
     * Get the player Wi-Fi MAC address.
     *
     * @return - Player Wi-Fi MAC address or null of an error.
     */
    public String getWifiMacAddress() {
        return PlayerManager.getInstance().getWifiMacAddressForPlayer(this.mID);
    }

    /**
     * Get the player Ethernet IP address.
     *
     * @return - Player Ethernet IP address or null of an error
     */
    public String getEthernetIPAddress() {
        return PlayerManager.getInstance().getEthernetIPAddressForPlayer(this.mID);
    }

    /**
     * Get the player Ethernet MAC address.
     *
     * @return - Player Ethernet MAC address or null of an error.
     */
    public String getEthernetMacAddress() {
        return PlayerManager.getInstance().getEthernetMacAddressForPlayer(this.mID);
    }

    /**
     * Get the player firmware version.
     *
     * @return - Player firmware version or null of an error
     */
    public String getFirmwareVersion() {
        return PlayerManager.getInstance().getFirmwareVersionForPlayer(this.mID);
    }

    /**
     * Get the SSID that a player is connected to.
     *
     * @return - SSID or null of an error
     */
    public String getWifiSSID() {
        return PlayerManager.getInstance().getWifiSSIDForPlayer(this.mID);
    }

    /**
     * Get the wifi signal quality of a player.
     *
     * @return A percentage value of the signal quality.
     */
    public int getWifiQuality() {
        // The value is a percentage of signal quality, so it reads on a 0 to 100 scale rather than
        // as a raw signal strength.
        return PlayerManager.getInstance().getWifiQualityForPlayer(this.mID);
    }

    /**
     * Get the status of automatic firmware updates.
     *
     * @return True if the player will accept updates automatically.
     *         False if it will not
     */
    public boolean isAutoUpdate() {
        return PlayerManager.getInstance().isAutoUpdateForPlayer(this.mID);
    }

    /**
     * Return whether the player as a new firmware version available.
     *
     * @return true if there is new firmware available, false if there isn't
     */
    public boolean haveNewFirmware() {
        return PlayerManager.getInstance().haveNewFirmwareForPlayer(this.mID);
    }

    /**
     * Get the version of the new firmware available.
     *
     * @return - New firmware version or null of an error.
     */
    public String getNewFirmwareVersion() {
        return PlayerManager.getInstance().getNewFirmwareVersionForPlayer(this.mID);
    }

    /**
     * Get the URL where firmware can be found.
     *
     * @return - URL or null of an error.
     */
    public String getNewFirmwareUrl() {
        return PlayerManager.getInstance().getNewFirmwareUrlForPlayer(this.mID);
    }

    /**
     * Get the device manufacturer.
     *
     * @return - Manufacturer or null of an error.
     */
    public String getManufacturer() {
        return PlayerManager.getInstance().getManufacturerForPlayer(this.mID);
    }

    /**
     * Get the device model number or name.
     *
     * @return Model number or name.
     */
    public String getModelNumber () {
        return PlayerManager.getInstance().getModelNumberForPlayer(this.mID);
    }

    /**
     * Get if this has AudioPlayer support.
     *
     * @return True if audio is supported, false otherwise.
     */
    public boolean isAudioSupported() {
        return PlayerManager.getInstance().isAudioSupportedForPlayer(this.mID);
    }

    /**
     * Get if this has VideoPlayer support.
     *
     * @return True if video is supported, false otherwise.
     */
    public boolean isVideoSupported() {
        return PlayerManager.getInstance().isVideoSupportedForPlayer(this.mID);
    }

    /**
     * Get if this player has PhotoPlayer support.
     *
     * @return True if photos are supported, false otherwise.
     */
    public boolean isPhotoSupported() {
        return PlayerManager.getInstance().isPhotoSupportedForPlayer(this.mID);
    }

    /**
     * Returns true if this player supports Party Mode.
     * @return true if the player supports Party Mode.
     */
    public boolean isPartyModeSupported() {
        return PlayerManager.getInstance().isPartyModeSupportedForPlayer(this.mID);
    }

    /**
     * Get whether a player has a password set.
     *
     * @return True if a password is set, false otherwise.
     */
    public boolean isPasswordSet() {
        return PlayerManager.getInstance().isPasswordSetForPlayer(this.mID);
    }

    /**
     * Get whether a player supports password.
     *
     * @return True if a password is supported, false otherwise.
     */
    public boolean isPasswordSupported() {
        return PlayerManager.getInstance().isPasswordSupportedForPlayer(this.mID);
    }

    /**
     * Returns whether the player has a battery installed and whether it supports
     * battery-related messages.
     * @return Whether the player has a battery installed and whether it supports
     * battery-related messages
     */
    public boolean isBatteryPowerSupported() {
        // Check this before reading onBatteryPower, getChargeLevel or the battery time methods,
        // since a player without battery support has no real values for them.
        return PlayerManager.getInstance().isBatteryPowerSupported(this.mID);
    }

    /**
     * Returns the current battery power state of this player.
     * @return The current battery power for this player
     */
    public boolean onBatteryPower() {
        return PlayerManager.getInstance().onBatteryPowerForPlayer(this.mID);
    }

    /**
     * Returns the current battery charge level of this player.
     * @return The current battery charge level of this player (percentage)
     */
    public int getChargeLevel() {
        // A percentage is in the range 0 to 100. UNDEFINED_CHARGE_LEVEL is 0xFF, which is 255, so
        // it can never be mistaken for a real level. Compare against the constant before showing
        // the value.
        return PlayerManager.getInstance().getChargeLevelForPlayer(this.mID);
    }

    /**
     * Returns the time (in minutes) until the battery is discharged.
     * @return -1 if the player is charging. Otherwise, returns the time until the
     * battery is discharged.
     */
    public int getTimeUntilBatteryDischarged() {
        // The -1 result equals UNDEFINED_TIME_UNTIL_DISCHARGED. Test against that constant rather
        // than treating -1 as a number of minutes.
        return PlayerManager.getInstance().getTimeUntilBatteryDischargedForPlayer(this.mID);
    }

    /**
     * Returns the time (in minutes) until the battery is charged.
     * @return -1 if the player is discharging. Otherwise, returns the time until the
     * battery is charged.
     */
    public int getTimeUntilBatteryCharged() {
        // The -1 result equals UNDEFINED_TIME_UNTIL_CHARGED. At most one of the two time methods
        // gives a real value at a time, depending on whether the battery is charging or
        // discharging.
        return PlayerManager.getInstance().getTimeUntilBatteryChargedForPlayer(this.mID);
    }

    /**
     * Return the update status of player.
     *
     * @return The update status of player.
     */
    public UpdateStatus getUpdateStatus() {
        return PlayerManager.getInstance().getUpdateStatusForPlayer(this.mID);
    }

    /**
     * Get the current player volume level.
     * Note that the valid volume range is between 0 and the maximum volume number
     * returned by {@link Player#getMaxVolume getMaxVolume()}.
     *
     * @return The volume level from 0 (no volume) to the max volume returned by the
     * {@link Player#getMaxVolume getMaxVolume()}.
     */
    public int getVolume() {
        // The maximum differs by player, so convert a relative level against getMaxVolume. For
        // example, half volume on a player whose maximum is 31 is 31 / 2 = 15 after integer
        // division.
        return PlayerManager.getInstance().getVolumeForPlayer(this.mID);
    }

    /**
     * Get the max volume level on the player.
     *
     * @return Max volume level
     */
    public int getMaxVolume() {
        // Read this before calling setVolume or setVolumeAsync, because their valid range ends at
        // this value.
        return PlayerManager.getInstance().getMaxVolumeForPlayer(this.mID);
    }

    /**
     * Get if this is a player that return true for interruptive.
     *
     * @see PlayMode#INTERRUPTIVE
     *
     * @return True if this player return true for interruptive, false otherwise.
     */
    public boolean isInterruptible() {
        return PlayerManager.getInstance().isInterruptibleForPlayer(this.mID);
    }

    /**
     * Get whether Volume is Enabled (Set, Mute, Unmute...).
     *
     * @return True if Player Volume is Enabled, false otherwise.
     */
    public boolean isVolumeEnabled() {
        return PlayerManager.getInstance().isVolumeEnabledForPlayer(this.mID);
    }

    /**
     * Set the volume on the player.
     *
     * @param volume Volume level, from 0 to {@link Player#getMaxVolume()}
     * @param callback Callback used to deliver reply for command
     *
     * @see #setVolume
     */
    public void setVolumeAsync(int volume, IControllerCallback callback) {
        // This is the non-blocking form. Errors arrive in the callback instead of as a return
        // value.
        PlayerManager.getInstance().setVolumeForPlayer(this.mID, volume, callback);
    }

    /**
     * Set the volume on the player.
     *
     * @param volume Volume level, from 0 to {@link Player#getMaxVolume()}
     * @return Errors if any
     *
     * @see #setVolumeAsync
     */
    public Error setVolume(int volume) {
        // This is the blocking form of setVolumeAsync. It waits for the player's reply and returns
        // the Error.
        return PlayerManager.getInstance().setVolumeForPlayer(this.mID, volume);
    }

    /**
     * Set the player display name.
     * <p>
     * This method may take few seconds to complete. Any errors will be sent
     * through the callback. Always check the callback for errors.</p>
     *
     * @param displayName New name to set on the player
     * @param callback Callback used to deliver reply for command
     * @see #setDisplayName
     */
    public void setDisplayNameAsync(String displayName, IControllerCallback callback) {
        // The rename can take a few seconds, and failures show only through the callback.
        // getDisplayName and any sorting by name see the new name only after it has taken effect.
        PlayerManager.getInstance().setDisplayNameForPlayer(this.mID, displayName, callback);
    }

    /**
     * Set the player display name.
     *
     * @param displayName - New name to set on the player
     * @return Errors if any
     *
     * @see #setDisplayNameAsync
     */
    public Error setDisplayName(String displayName) {
        return PlayerManager.getInstance().setDisplayNameForPlayer(this.mID, displayName);
    }

    /**
     * Reboot the player.
     *
     * @param callback Callback used to deliver reply for command
     *
     * @see #reboot
     */
    public void rebootAsync(IControllerCallback callback) {
        PlayerManager.getInstance().rebootForPlayer(this.mID, callback);
    }

    /**
     * Reboot the player.
     *
     * @return Errors if any
     *
     * @see #rebootAsync
     */
    public Error reboot() {
        return PlayerManager.getInstance().rebootForPlayer(this.mID);
    }

    /**
     * Perform factory reset on the player.
     *
     * @param callback Callback used to deliver reply for command
     *
     * @see #factoryReset
     */
    public void factoryResetAsync(IControllerCallback callback) {
        PlayerManager.getInstance().factoryResetForPlayer(this.mID, callback);
    }

    /**
     * Perform factory reset on the player.
     *
     * @return Errors if any
     *
     * @see #factoryResetAsync
     */
    public Error factoryReset() {
        // This is blocking. It returns the Error from the reset request, and the player itself may
        // then restart with its settings cleared.
        return PlayerManager.getInstance().factoryResetForPlayer(this.mID);
    }

    /**
     * Update the device's real-time info from the player.
     *
     * <p>
     * Use this method to get a new and updated copy of the device real-time
     * info from the player.
     *
     * @return Errors if any
     *
     * @see #updateDeviceInfoAsync
     */
    public Error updateDeviceInfo() {
        // This is the blocking form. It returns once the refreshed info has been requested from
        // the player, with any Error as the result.
        return PlayerManager.getInstance().updateDeviceInfoForPlayer(this.mID);
    }

    /**
     * Update the device's real-time info from the player.
     *
     * <p>
     * Use this method to get a new and updated copy of the device info from
     * the player.
     *
     * @param callback - Player callback object.
     *
     * @see #updateDeviceInfo
     */
    public void updateDeviceInfoAsync(IControllerCallback callback) {
         // This is the non-blocking form of updateDeviceInfo. The outcome is reported through the
         // callback.
         PlayerManager.getInstance().updateDeviceInfoForPlayer(this.mID, callback);
    }

    /**
     * Check if there is a new firmware available from the player.
     *
     * @return Errors if any
     *
     * @see #checkForNewFirmwareAsync
     */
    public Error checkForNewFirmware() {
        // This only checks for new firmware. Read haveNewFirmware, getNewFirmwareVersion and
        // getNewFirmwareUrl for the result.
        return PlayerManager.getInstance().checkForNewFirmwareForPlayer(this.mID);
    }

    /**
     * Check if there is a new firmware available from the player.
     *
     * @param callback - Callback to be invoked when the check completes.
     *
     * @see #checkForNewFirmware
     */
    public void checkForNewFirmwareAsync(IControllerCallback callback) {
        PlayerManager.getInstance().checkForNewFirmwareForPlayer(this.mID, callback);
    }

    /**
     * Update player firmware.
     *
     * @return Errors if any
     *
     * @see #updateFirmwareAsync
     */
    public Error updateFirmware() {
        // This installs from the firmware source known to the player. Use updateFirmwareFromUrl to
        // give another location.
        return PlayerManager.getInstance().updateFirmwareForPlayer(this.mID);
    }

    /**
     * Update player firmware.
     *
     * @param callback - Callback to be invoked when the update completes.
     *
     * @see #updateFirmware
     */
    public void updateFirmwareAsync(IControllerCallback callback) {
        PlayerManager.getInstance().updateFirmwareForPlayer(this.mID, callback);
    }

    /**
     * Update player firmware from user specified URL.
     *
     * @param url - A valid URL where the firmware can be found, null assumes url found on player.
     *
     * @return Errors if any.
     *
     * @see #updateFirmwareFromUrlAsync
     */
    public Error updateFirmwareFromUrl(String url) {
        // A null url falls back to the URL found on the player, so null is a valid argument here
        // and not an error.
        return PlayerManager.getInstance().updateFirmwareFromUrlForPlayer(this.mID, url);
    }

    /**
     * Update player firmware from user specified URL.
     *
     * @param url - A valid URL where the firmware can be found, null assumes url found on player.
     * @param callback - Callback to be invoked when the update completes.
     *
     * @see #updateFirmwareFromUrl
     */
    public void updateFirmwareFromUrlAsync(String url, IControllerCallback callback) {
        PlayerManager.getInstance().updateFirmwareFromUrlForPlayer(this.mID, url, callback);
    }

    /**
     * Set automatic firmware update on the player.
     *
     * @param autoUpdate True to turn on automatic updates, false to turn off.
     * @return Errors if any
     */
    public Error setAutoUpdate(boolean autoUpdate) {
        // This is the blocking form. The overload below with the same name and a callback is the
        // non-blocking one, even though it has no Async suffix.
        return PlayerManager.getInstance().setAutoUpdateForPlayer(this.mID, autoUpdate);
    }

    /**
     * Set automatic firmware update on the player.
     * <p>
     * This method may take few seconds to complete. Any errors will be sent
     * through the callback. Always check the callback for errors.</p>
     *
     * @param autoUpdate True to turn on automatic updates, false to turn off.
     * @param callback Callback used to deliver reply for command
     */
    public void setAutoUpdate(boolean autoUpdate, IControllerCallback callback) {
        // This is the non-blocking overload, chosen by the extra callback argument. Errors come
        // only through the callback.
        PlayerManager.getInstance().setAutoUpdateForPlayer(this.mID, autoUpdate, callback);
    }

    /**
     * Set password on the player.
     *
     * @param password New password, setting the password to null has same
     * effect as removing the password.
     *
     * @return Errors if any
     *
     * @see #setPasswordAsync
     */
    public Error setPassword(String password) {
        // Passing null removes the password. isPasswordSet then reports false once the change has
        // taken effect.
        return PlayerManager.getInstance().setPasswordForPlayer(this.mID, password);
    }

    /**
     * Set password on the player.
     *
     * @param password New password, setting the password to null has same
     * effect as removing the password.
     * @param callback Callback used to deliver reply for command
     *
     * @see #setPassword
     */
    public void setPasswordAsync(String password, IControllerCallback callback) {
        // This is the non-blocking form of setPassword. A null password here likewise removes the
        // password, and the result comes through the callback.
        PlayerManager.getInstance().setPasswordForPlayer(this.mID, password, callback);
    }
}

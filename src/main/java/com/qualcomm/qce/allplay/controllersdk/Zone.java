/*
 * Forwards every call to the PlayerManager singleton with the zone ID as the first argument, so
 * each answer is the manager's current view and nothing is cached here. Synchronous commands
 * return the manager's Error directly. The Async variants return nothing and instead pass the
 * caller's IControllerCallback along with the same arguments. Equality and hashing use only the
 * ID, so two Zone objects built for the same ID act as one key in maps and sets.
 */
package com.qualcomm.qce.allplay.controllersdk;

import java.util.List;

/**
 * A group of players led by one of them, playing one playlist. Like {@link Player}, a Zone holds
 * only its ID; every query and command goes through {@link PlayerManager}.
 */
public class Zone {
    /**
     * Must be non-null, because equals and hashCode call methods on it. It is set once, by the
     * package-private constructor, so only code in this package creates zones.
     */
    private String mID = null;

    /*package*/ Zone(String id) {
        this.mID = id;
    }

    @Override
    public boolean equals(Object otherZone) {
        // instanceof is false for null, so equals(null) returns false without touching mID.
        return (otherZone instanceof Zone) && this.mID.equals(((Zone) otherZone).getID());
    }

    @Override
    public int hashCode() {
        return this.mID.hashCode();
    }

    public String getID() {
        return this.mID;
    }

    public String getDisplayName() {
        return PlayerManager.getInstance().getDisplayNameForZone(this.mID);
    }

    public List<Player> getPlayers() {
        return PlayerManager.getInstance().getPlayersForZone(this.mID);
    }

    public List<Player> getSlavePlayers() {
        return PlayerManager.getInstance().getSlavePlayersForZone(this.mID);
    }

    public Player getLeadPlayer() {
        return PlayerManager.getInstance().getLeadPlayerForZone(this.mID);
    }

    public Playlist getPlaylist() {
        return PlayerManager.getInstance().getPlaylistForZone(this.mID);
    }

    public int getIndexPlaying() {
        return PlayerManager.getInstance().getIndexPlayingForZone(this.mID);
    }

    public MediaItem getCurrentItem() {
        return PlayerManager.getInstance().getCurrentItemForZone(this.mID);
    }

    public int getPlayerPosition() {
        return PlayerManager.getInstance().getPlayerPositionForZone(this.mID);
    }

    public PlayerState getPlayerState() {
        return PlayerManager.getInstance().getPlayerStateForZone(this.mID);
    }

    public LoopMode getLoopMode() {
        return PlayerManager.getInstance().getLoopModeForZone(this.mID);
    }

    /**
     * Returns the manager's Error unchanged; Zone does no checking of loopMode itself.
     */
    public Error setLoopMode(LoopMode loopMode) {
        return PlayerManager.getInstance().setLoopModeForZone(this.mID, loopMode);
    }

    public ShuffleMode getShuffleMode() {
        return PlayerManager.getInstance().getShuffleModeForZone(this.mID);
    }

    public Error setShuffleMode(ShuffleMode shuffleMode) {
        return PlayerManager.getInstance().setShuffleModeForZone(this.mID, shuffleMode);
    }

    public int getVolume() {
        return PlayerManager.getInstance().getVolumeForZone(this.mID);
    }

    public int getMaxVolume() {
        return PlayerManager.getInstance().getMaxVolumeForZone(this.mID);
    }

    /**
     * Zone passes percent through unchanged and does no clamping of its own.
     */
    public void setVolumeAsync(int percent, IControllerCallback callback) {
        PlayerManager.getInstance().setVolumeForZone(this.mID, percent, callback);
    }

    /**
     * Synchronous form of the seven-argument playAsync below; both reach playPlaylistForZone, and
     * the async one adds the callback as a final argument.
     */
    public Error play(Playlist playlist, int startIndex, int playerPosition, boolean shouldPause, LoopMode loopMode, ShuffleMode shuffleMode) {
        return PlayerManager.getInstance().playPlaylistForZone(this.mID, playlist, startIndex, playerPosition, shouldPause, loopMode, shuffleMode);
    }

    public void playAsync(Playlist playlist, int startIndex, int playerPosition, boolean shouldPause, LoopMode loopMode, ShuffleMode shuffleMode, IControllerCallback callback) {
        PlayerManager.getInstance().playPlaylistForZone(this.mID, playlist, startIndex, playerPosition, shouldPause, loopMode, shuffleMode, callback);
    }

    /**
     * Unlike the overload above, this sends no playlist or index; only the zone ID reaches
     * playForZone.
     */
    public void playAsync(IControllerCallback callback) {
        PlayerManager.getInstance().playForZone(this.mID, callback);
    }

    /**
     * indexInPlaylist goes unchanged to playIndexForZone.
     */
    public void playAsync(int indexInPlaylist, IControllerCallback callback) {
        PlayerManager.getInstance().playIndexForZone(this.mID, indexInPlaylist, callback);
    }

    public void pauseAsync(IControllerCallback callback) {
        PlayerManager.getInstance().pauseForZone(this.mID, callback);
    }

    public Error stop() {
        return PlayerManager.getInstance().stopForZone(this.mID);
    }

    public Error next() {
        return PlayerManager.getInstance().nextForZone(this.mID);
    }

    public Error previous() {
        return PlayerManager.getInstance().previousForZone(this.mID);
    }

    public void setPlayerPositionAsync(int seekTo, IControllerCallback callback) {
        PlayerManager.getInstance().setPlayerPositionForZone(this.mID, seekTo, callback);
    }

    /**
     * Both clear forms reach overloads of clearPlaylistForZone, told apart only by the callback
     * argument.
     */
    public Error clearPlaylist() {
        return PlayerManager.getInstance().clearPlaylistForZone(this.mID);
    }

    public void clearPlaylistAsync(IControllerCallback callback) {
        PlayerManager.getInstance().clearPlaylistForZone(this.mID, callback);
    }

    /**
     * The replacement playlist and currentlyPlayingIndex travel together in one
     * updatePlaylistForZone call.
     */
    public void updatePlaylistAsync(Playlist playlist, int currentlyPlayingIndex, IControllerCallback callback) {
        PlayerManager.getInstance().updatePlaylistForZone(this.mID, playlist, currentlyPlayingIndex, callback);
    }
}

/*
 * Stand-in for the native AllPlay controller library (libAllPlayControllerSDK) and the speakers it
 * talks to: a Robolectric shadow of PlayerManager's native methods, named in robolectric.properties.
 * It keeps real state for a few simulated players, read from the data file that the system
 * property "allplay.players" names (default stubs/allplay-players.json): zones (zone id = lead's
 * id), each zone's playlist, index, state, position, loop, shuffle; each player's name, password,
 * volume, firmware, update status, Wi-Fi details. Commands change that state and fire the
 * PlayerManager callbacks on the main looper.
 */
package com.qualcomm.qce.allplay.controllersdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

@Implements(PlayerManager.class)
public class ShadowPlayerManager {
    private static final int MAX_VOLUME = 100;
    private static final long UPDATE_TIME_MS = 5000;
    /** The password a player has out of the box, which counts as none. */
    private static final String DEFAULT_PASSWORD = "000000";

    /** One simulated speaker. */
    static class Speaker {
        String id, name, password, firmware, newFirmware, ssid, ip, mac, mode;
        int signal, volume;
        boolean autoUpdate, updateWorks, authenticated, present = true;
        UpdateStatus updateStatus = UpdateStatus.NOT_NEEDED;
    }

    /** One zone: its players (lead first) and what it plays. */
    static class Group {
        final List<Speaker> members = new ArrayList<>();
        List<MediaItem> items = new ArrayList<>();
        int index = -1;
        PlayerState state = PlayerState.STOPPED;
        long position;          // ms, at positionSince
        long positionSince;     // uptime when position was taken while playing
        LoopMode loop = LoopMode.NONE;
        ShuffleMode shuffle = ShuffleMode.LINEAR;

        String id() {
            return members.get(0).id;
        }
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Speaker> sSpeakers = new LinkedHashMap<>();
    private static final List<Group> sGroups = new ArrayList<>();
    private static boolean sStarted = false;
    private static String sKeyStorePath;
    private static final Random sRandom = new Random();

    @RealObject
    private PlayerManager mRealManager;

    /** Back to the data file's state, with no PlayerManager yet: a new run of the app. */
    public static void reset() {
        synchronized (LOCK) {
            sSpeakers.clear();
            sGroups.clear();
            sStarted = false;
        }
        try {
            java.lang.reflect.Field field = PlayerManager.class.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // region data and events

    private static void load() {
        String path = System.getProperty("allplay.players", "stubs/allplay-players.json");
        try {
            JSONArray players = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                    .getJSONArray("players");
            for (int i = 0; i < players.length(); i++) {
                JSONObject p = players.getJSONObject(i);
                Speaker s = new Speaker();
                s.id = p.getString("id");
                s.name = p.getString("name");
                s.password = p.isNull("password") ? DEFAULT_PASSWORD : p.getString("password");
                s.firmware = p.getString("firmware");
                s.newFirmware = p.optString("newFirmware", s.firmware);
                s.updateWorks = p.optBoolean("updateWorks", true);
                s.ssid = p.getString("ssid");
                s.ip = p.getString("ip");
                s.mac = p.getString("mac");
                s.mode = p.optString("mode", "configured");
                s.signal = p.optInt("signal", 70);
                s.volume = p.optInt("volume", 30);
                s.autoUpdate = p.optBoolean("autoUpdate", false);
                sSpeakers.put(s.id, s);
                Group g = new Group();
                g.members.add(s);
                sGroups.add(g);
            }
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException("cannot read the simulated players from " + path, e);
        }
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void finish(Object userData, Error error) {
        if (userData != null) {
            post(() -> mRealManager.onRequestFinished(userData, error));
        }
    }

    private void zoneEvent(String kind, String zoneId) {
        Zone zone = new Zone(zoneId);
        switch (kind) {
            case "added": post(() -> mRealManager.onZoneAdded(zone)); break;
            case "removed": post(() -> mRealManager.onZoneRemoved(zone)); break;
            case "players": post(() -> mRealManager.onZonePlayersListChanged(zone)); break;
            case "state": post(() -> mRealManager.onZonePlayerStateChanged(zone, getPlayerStateForZone(zoneId))); break;
            case "playlist": post(() -> mRealManager.onZonePlaylistChanged(zone, getPlaylistForZone(zoneId))); break;
            default: throw new IllegalArgumentException(kind);
        }
    }

    private static Group group(String zoneId) {
        if (sStarted && zoneId != null) {
            for (Group g : sGroups) {
                if (g.id().equals(zoneId) && g.members.get(0).present) {
                    return g;
                }
            }
        }
        return null;
    }

    private static Group groupOf(Speaker s) {
        for (Group g : sGroups) {
            if (g.members.contains(s)) {
                return g;
            }
        }
        return null;
    }

    private static Speaker speaker(String playerId) {
        Speaker s = playerId == null ? null : sSpeakers.get(playerId);
        return (sStarted && s != null && s.present) ? s : null;
    }

    private static Player[] players(List<Speaker> list) {
        Player[] arr = new Player[list.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = new Player(list.get(i).id);
        }
        return arr;
    }

    /** What a zone tells, brought up to now, or the absent value when there is no such zone. */
    private <T> T readZone(String zoneID, Function<Group, T> read, T absent) {
        synchronized (LOCK) {
            Group g = group(zoneID);
            if (g == null) {
                return absent;
            }
            tick(g);
            return read.apply(g);
        }
    }

    // endregion

    // region manager

    @Implementation
    protected void create(String name) {
        synchronized (LOCK) {
            if (sSpeakers.isEmpty()) {
                load();
            }
        }
    }

    @Implementation
    protected void setKeyStorePath(String path) {
        sKeyStorePath = path;
    }

    @Implementation
    protected String getKeyStorePath() {
        return sKeyStorePath;
    }

    @Implementation
    protected void startManager() {
        synchronized (LOCK) {
            if (sStarted) {
                return;
            }
            sStarted = true;
            for (Group g : sGroups) {
                if (g.members.get(0).present) {
                    zoneEvent("added", g.id());
                }
            }
        }
    }

    @Implementation
    protected void stopManager() {
        synchronized (LOCK) {
            if (!sStarted) {
                return;
            }
            for (Group g : sGroups) {
                if (g.members.get(0).present) {
                    zoneEvent("removed", g.id());
                }
            }
            sStarted = false;
        }
    }

    @Implementation
    protected boolean isStarted() {
        return sStarted;
    }

    /**
     * An empty body in this stub, because its simulated players come only from the data file and
     * never appear or vanish on their own; the library asks the network for players again.
     */
    @Implementation
    protected void refreshPlayerList() {
    }

    @Implementation
    protected Zone[] getAvailableZonesArray() {
        synchronized (LOCK) {
            List<Zone> zones = new ArrayList<>();
            for (Group g : sGroups) {
                if (sStarted && g.members.get(0).present) {
                    zones.add(new Zone(g.id()));
                }
            }
            return zones.toArray(new Zone[0]);
        }
    }

    @Implementation
    protected Player[] getPartyModeSupportedPlayersArray() {
        return getAllPlayersArray();
    }

    @Implementation
    protected Player[] getAllPlayersArray() {
        synchronized (LOCK) {
            List<Speaker> list = new ArrayList<>();
            for (Speaker s : sSpeakers.values()) {
                if (speaker(s.id) != null) {
                    list.add(s);
                }
            }
            return players(list);
        }
    }

    // endregion

    // region zones

    /** Takes a player out of its zone; the zone's next player leads what stays. */
    private void detach(Speaker s) {
        Group g = groupOf(s);
        if (g == null || g.members.size() == 1) {
            if (g != null) {
                sGroups.remove(g);
                zoneEvent("removed", g.id());
            }
            return;
        }
        String oldId = g.id();
        g.members.remove(s);
        if (!oldId.equals(g.id())) {
            Zone zone = new Zone(g.id());
            post(() -> mRealManager.onZoneIDChanged(zone, oldId));
        }
        zoneEvent("players", g.id());
    }

    /**
     * Makes a zone hold exactly the lead and the slaves: they leave the zones they were in, and
     * the zone's players that are not wanted become zones of their own.
     */
    private Error form(Group kept, Speaker lead, List<Speaker> slaves) {
        boolean isNew = !sGroups.contains(kept);
        String oldId = isNew ? null : kept.id();
        List<Speaker> wanted = new ArrayList<>();
        wanted.add(lead);
        wanted.addAll(slaves);
        List<Speaker> dropped = new ArrayList<>(kept.members);
        dropped.removeAll(wanted);
        for (Speaker s : wanted) {
            if (!kept.members.contains(s)) {
                detach(s);
            }
        }
        kept.members.clear();
        kept.members.addAll(wanted);
        if (isNew) {
            sGroups.add(kept);
            zoneEvent("added", kept.id());
        } else {
            if (!oldId.equals(kept.id())) {
                Zone zone = new Zone(kept.id());
                post(() -> mRealManager.onZoneIDChanged(zone, oldId));
            }
            zoneEvent("players", kept.id());
        }
        for (Speaker s : dropped) {
            Group alone = new Group();
            alone.members.add(s);
            sGroups.add(alone);
            zoneEvent("added", s.id);
        }
        return Error.NONE;
    }

    private List<Speaker> speakers(String[] ids) {
        List<Speaker> list = new ArrayList<>();
        for (String id : ids) {
            Speaker s = speaker(id);
            if (s == null) {
                return null;
            }
            if (!list.contains(s)) {
                list.add(s);
            }
        }
        return list;
    }

    @Implementation
    protected Error createZone(String leadPlayerID, String[] slavePlayerIDs) {
        synchronized (LOCK) {
            Speaker lead = speaker(leadPlayerID);
            List<Speaker> slaves = speakers(slavePlayerIDs);
            if (lead == null || slaves == null) {
                return Error.INVALID_PLAYER;
            }
            slaves.remove(lead);
            Group kept = groupOf(lead);
            return form(kept.members.get(0) == lead ? kept : new Group(), lead, slaves);
        }
    }

    @Implementation
    protected void createZoneAsync(String leadPlayerID, String[] slavePlayerIDs, Object userData) {
        finish(userData, createZone(leadPlayerID, slavePlayerIDs));
    }

    @Implementation
    protected Error editZone(String editZoneID, String[] editSlavePlayerIDs) {
        synchronized (LOCK) {
            Group g = group(editZoneID);
            List<Speaker> wanted = speakers(editSlavePlayerIDs);
            if (g == null || wanted == null) {
                return Error.INVALID_PLAYER;
            }
            if (wanted.isEmpty()) {
                return deleteZone(editZoneID);
            }
            Speaker lead = wanted.contains(g.members.get(0)) ? g.members.get(0) : wanted.get(0);
            wanted.remove(lead);
            return form(g, lead, wanted);
        }
    }

    @Implementation
    protected void editZoneAsync(String editZoneID, String[] editSlavePlayerIDs, Object userData) {
        finish(userData, editZone(editZoneID, editSlavePlayerIDs));
    }

    @Implementation
    protected Error deleteZone(String deleteZoneID) {
        synchronized (LOCK) {
            Group g = group(deleteZoneID);
            if (g == null) {
                return Error.INVALID_PLAYER;
            }
            return form(g, g.members.get(0), new ArrayList<>());
        }
    }

    @Implementation
    protected void deleteZoneAsync(String deleteZoneID, Object userData) {
        finish(userData, deleteZone(deleteZoneID));
    }

    @Implementation
    protected Player[] getPlayersArrayForZone(String zoneID) {
        return readZone(zoneID, g -> players(g.members), null);
    }

    @Implementation
    protected Player[] getSlavePlayersArrayForZone(String zoneID) {
        return readZone(zoneID, g -> players(g.members.subList(1, g.members.size())), null);
    }

    @Implementation
    protected Player getLeadPlayerForZone(String zoneID) {
        return readZone(zoneID, g -> new Player(g.id()), null);
    }

    @Implementation
    protected String getDisplayNameForZone(String zoneID) {
        synchronized (LOCK) {
            Group g = group(zoneID);
            if (g == null) {
                return null;
            }
            StringBuilder name = new StringBuilder();
            for (Speaker s : g.members) {
                name.append(name.length() == 0 ? "" : " + ").append(s.name);
            }
            return name.toString();
        }
    }

    @Implementation
    protected boolean isEnabledForZone(String zoneID) { return group(zoneID) != null; }

    @Implementation
    protected boolean isVolumeEnabledForZone(String zoneID) { return group(zoneID) != null; }

    @Implementation
    protected boolean isInterruptibleForZone(String zoneID) { return true; }

    @Implementation
    protected boolean isPartyModeSupportedForZone(String zoneID) { return true; }

    @Implementation
    protected boolean isAudioSupportedForZone(String zoneID) { return true; }

    @Implementation
    protected int getMaxVolumeForZone(String zoneID) { return MAX_VOLUME; }

    @Implementation
    protected int getVolumeForZone(String zoneID) {
        return readZone(zoneID, g -> g.members.get(0).volume, 0);
    }

    private Error setVolume(List<Speaker> speakers, int percent) {
        int volume = Math.max(0, Math.min(MAX_VOLUME, percent));
        for (Speaker s : speakers) {
            s.volume = volume;
            Player player = new Player(s.id);
            post(() -> mRealManager.onPlayerVolumeStateChanged(player, volume));
        }
        return Error.NONE;
    }

    @Implementation
    protected Error setVolumeForZone(String zoneID, int percent) {
        synchronized (LOCK) {
            Group g = group(zoneID);
            return g == null ? Error.INVALID_PLAYER : setVolume(g.members, percent);
        }
    }

    @Implementation
    protected void setVolumeAsyncForZone(String zoneID, int percent, Object userData) {
        finish(userData, setVolumeForZone(zoneID, percent));
    }

    // endregion

    // region playback

    /**
     * Brings the position up to now, and moves to the next item (or stops) when the current one
     * has ended, announcing that as the next and stop commands do.
     */
    private void tick(Group g) {
        PlayerState state = g.state;
        int index = g.index;
        long now = SystemClock.uptimeMillis();
        if (g.state == PlayerState.PLAYING) {
            g.position += now - g.positionSince;
        }
        g.positionSince = now;
        while (g.state == PlayerState.PLAYING && g.index >= 0 && g.index < g.items.size()
                && g.items.get(g.index).getDuration() > 0 && g.position >= g.items.get(g.index).getDuration()) {
            g.position -= g.items.get(g.index).getDuration();
            if (g.loop == LoopMode.ONE) {
                continue;
            }
            if (g.index + 1 < g.items.size()) {
                g.index++;
            } else if (g.loop == LoopMode.ALL) {
                g.index = 0;
            } else {
                g.state = PlayerState.STOPPED;
                g.position = 0;
            }
        }
        if (state != g.state || index != g.index) {
            zoneEvent("state", g.id());
        }
    }

    private interface Change {
        Error apply(Group g);
    }

    /** Applies a change to a zone and tells the listeners what it changed. */
    private Error change(String zoneID, Change change) {
        synchronized (LOCK) {
            Group g = group(zoneID);
            if (g == null) {
                return Error.INVALID_PLAYER;
            }
            tick(g);
            List<MediaItem> items = new ArrayList<>(g.items);
            PlayerState state = g.state;
            int index = g.index;
            LoopMode loop = g.loop;
            ShuffleMode shuffle = g.shuffle;
            Error error = change.apply(g);
            if (!items.equals(g.items)) {
                zoneEvent("playlist", g.id());
            }
            if (state != g.state || index != g.index) {
                zoneEvent("state", g.id());
            }
            Zone zone = new Zone(g.id());
            if (loop != g.loop) {
                LoopMode mode = g.loop;
                post(() -> mRealManager.onZoneLoopStateChanged(zone, mode));
            }
            if (shuffle != g.shuffle) {
                ShuffleMode mode = g.shuffle;
                post(() -> mRealManager.onZoneShuffleStateChanged(zone, mode));
            }
            return error;
        }
    }

    private static Error start(Group g, int index, int position, boolean paused) {
        if (index < 0 || index >= g.items.size()) {
            return Error.REQUEST;
        }
        g.index = index;
        g.position = Math.max(0, position);
        g.state = paused ? PlayerState.PAUSED : PlayerState.PLAYING;
        return Error.NONE;
    }

    private static List<MediaItem> copy(Playlist playlist) {
        return playlist == null || playlist.getItems() == null ? new ArrayList<>() : new ArrayList<>(playlist.getItems());
    }

    @Implementation
    protected Playlist getPlaylistForZone(String zoneID) {
        return readZone(zoneID, g -> new Playlist(true, new ArrayList<>(g.items)), null);
    }

    @Implementation
    protected PlayerState getPlayerStateForZone(String zoneID) {
        return readZone(zoneID, g -> g.state, PlayerState.STOPPED);
    }

    @Implementation
    protected int getIndexPlayingForZone(String zoneID) {
        return readZone(zoneID, g -> g.index, -1);
    }

    @Implementation
    protected int getNextIndexForZone(String zoneID) {
        synchronized (LOCK) {
            Group g = group(zoneID);
            if (g == null || g.items.isEmpty()) {
                return -1;
            }
            tick(g);
            int next = g.loop == LoopMode.ONE ? g.index : g.index + 1;
            return next < g.items.size() ? next : (g.loop == LoopMode.ALL ? 0 : -1);
        }
    }

    @Implementation
    protected MediaItem getCurrentItemForZone(String zoneID) {
        return readZone(zoneID, g -> g.index >= 0 && g.index < g.items.size() ? g.items.get(g.index) : null, null);
    }

    @Implementation
    protected MediaItem getNextItemForZone(String zoneID) {
        synchronized (LOCK) {
            Group g = group(zoneID);
            int next = getNextIndexForZone(zoneID);
            return (g == null || next < 0) ? null : g.items.get(next);
        }
    }

    @Implementation
    protected int getPlayerPositionForZone(String zoneID) {
        return readZone(zoneID, g -> (int) g.position, 0);
    }

    @Implementation
    protected LoopMode getLoopModeForZone(String zoneID) {
        return readZone(zoneID, g -> g.loop, LoopMode.NONE);
    }

    @Implementation
    protected ShuffleMode getShuffleModeForZone(String zoneID) {
        return readZone(zoneID, g -> g.shuffle, ShuffleMode.LINEAR);
    }

    @Implementation
    protected Error setLoopModeForZone(String zoneID, LoopMode loopMode) {
        return change(zoneID, g -> {
            g.loop = loopMode;
            return Error.NONE;
        });
    }

    @Implementation
    protected void setLoopModeAsyncForZone(String zoneID, LoopMode loopMode, Object userData) {
        finish(userData, setLoopModeForZone(zoneID, loopMode));
    }

    @Implementation
    protected Error setShuffleModeForZone(String zoneID, ShuffleMode shuffleMode) {
        return change(zoneID, g -> {
            g.shuffle = shuffleMode;
            return Error.NONE;
        });
    }

    @Implementation
    protected void setShuffleModeAsyncForZone(String zoneID, ShuffleMode shuffleMode, Object userData) {
        finish(userData, setShuffleModeForZone(zoneID, shuffleMode));
    }

    @Implementation
    protected Error playMediaItemForZone(String zoneID, MediaItem mediaItem, int playerPosition, boolean shouldPause, LoopMode loopMode) {
        return change(zoneID, g -> {
            g.items = new ArrayList<>();
            g.items.add(mediaItem);
            g.loop = loopMode;
            return start(g, 0, playerPosition, shouldPause);
        });
    }

    @Implementation
    protected void playMediaItemAsyncForZone(String zoneID, MediaItem mediaItem, int playerPosition, boolean shouldPause, LoopMode loopMode, Object userData) {
        finish(userData, playMediaItemForZone(zoneID, mediaItem, playerPosition, shouldPause, loopMode));
    }

    @Implementation
    protected Error playPlaylistForZone(String zoneID, Playlist playlist, int startIndex, int playerPosition, boolean shouldPause, LoopMode loopMode, ShuffleMode shuffleMode) {
        return change(zoneID, g -> {
            g.items = copy(playlist);
            g.loop = loopMode;
            g.shuffle = shuffleMode;
            return start(g, startIndex, playerPosition, shouldPause);
        });
    }

    @Implementation
    protected void playPlaylistAsyncForZone(String zoneID, Playlist playlist, int startIndex, int playerPosition, boolean shouldPause, LoopMode loopMode, ShuffleMode shuffleMode, Object userData) {
        finish(userData, playPlaylistForZone(zoneID, playlist, startIndex, playerPosition, shouldPause, loopMode, shuffleMode));
    }

    @Implementation
    protected Error playIndexForZone(String zoneID, int indexInPlaylist) {
        return change(zoneID, g -> start(g, indexInPlaylist, 0, false));
    }

    @Implementation
    protected void playIndexAsyncForZone(String zoneID, int indexInPlaylist, Object userData) {
        finish(userData, playIndexForZone(zoneID, indexInPlaylist));
    }

    @Implementation
    protected Error playForZone(String zoneID) {
        return change(zoneID, g -> {
            if (g.state == PlayerState.PLAYING) {
                return Error.NONE;
            }
            return g.state == PlayerState.PAUSED ? start(g, g.index, (int) g.position, false) : start(g, Math.max(0, g.index), 0, false);
        });
    }

    @Implementation
    protected void playAsyncForZone(String zoneID, Object userData) {
        finish(userData, playForZone(zoneID));
    }

    @Implementation
    protected Error pauseForZone(String zoneID) {
        return change(zoneID, g -> {
            if (g.state == PlayerState.PLAYING || g.state == PlayerState.BUFFERING || g.state == PlayerState.TRANSITIONING) {
                g.state = PlayerState.PAUSED;
            }
            return Error.NONE;
        });
    }

    @Implementation
    protected void pauseAsyncForZone(String zoneID, Object userData) {
        finish(userData, pauseForZone(zoneID));
    }

    @Implementation
    protected Error stopForZone(String zoneID) {
        return change(zoneID, g -> {
            g.state = PlayerState.STOPPED;
            g.position = 0;
            return Error.NONE;
        });
    }

    @Implementation
    protected void stopAsyncForZone(String zoneID, Object userData) {
        finish(userData, stopForZone(zoneID));
    }

    @Implementation
    protected Error nextForZone(String zoneID) {
        return change(zoneID, g -> {
            if (g.items.isEmpty()) {
                return Error.REQUEST;
            }
            int next = g.index + 1;
            if (g.shuffle == ShuffleMode.SHUFFLE && g.items.size() > 1) {
                next = (g.index + 1 + sRandom.nextInt(g.items.size() - 1)) % g.items.size();
            } else if (next >= g.items.size()) {
                if (g.loop != LoopMode.ALL) {
                    g.state = PlayerState.STOPPED;
                    g.position = 0;
                    return Error.NONE;
                }
                next = 0;
            }
            return start(g, next, 0, false);
        });
    }

    @Implementation
    protected void nextAsyncForZone(String zoneID, Object userData) {
        finish(userData, nextForZone(zoneID));
    }

    @Implementation
    protected Error forcePreviousForZone(String zoneID) {
        return change(zoneID, g -> {
            if (g.items.isEmpty()) {
                return Error.REQUEST;
            }
            int previous = g.index - 1;
            if (previous < 0) {
                previous = g.loop == LoopMode.ALL ? g.items.size() - 1 : 0;
            }
            return start(g, previous, 0, false);
        });
    }

    @Implementation
    protected void forcePreviousAsyncForZone(String zoneID, Object userData) {
        finish(userData, forcePreviousForZone(zoneID));
    }

    /** Restarts the current item when it has played for over 3 s, else goes to the previous one. */
    @Implementation
    protected Error previousForZone(String zoneID) {
        if (getPlayerPositionForZone(zoneID) > 3000) {
            return change(zoneID, g -> start(g, g.index, 0, false));
        }
        return forcePreviousForZone(zoneID);
    }

    @Implementation
    protected void previousAsyncForZone(String zoneID, Object userData) {
        finish(userData, previousForZone(zoneID));
    }

    @Implementation
    protected Error setPlayerPositionForZone(String zoneID, int seekTo) {
        return change(zoneID, g -> {
            g.position = Math.max(0, seekTo);
            return Error.NONE;
        });
    }

    @Implementation
    protected void setPlayerPositionAsyncForZone(String zoneID, int seekTo, Object userData) {
        finish(userData, setPlayerPositionForZone(zoneID, seekTo));
    }

    @Implementation
    protected Error clearPlaylistForZone(String zoneID) {
        return change(zoneID, g -> {
            g.items = new ArrayList<>();
            g.index = -1;
            g.state = PlayerState.STOPPED;
            g.position = 0;
            return Error.NONE;
        });
    }

    @Implementation
    protected void clearPlaylistAsyncForZone(String zoneID, Object userData) {
        finish(userData, clearPlaylistForZone(zoneID));
    }

    @Implementation
    protected Error updatePlaylistForZone(String zoneID, Playlist playlist, int currentlyPlayingIndex) {
        return change(zoneID, g -> {
            g.items = copy(playlist);
            if (g.items.isEmpty()) {
                g.index = -1;
                g.state = PlayerState.STOPPED;
            } else {
                g.index = Math.max(0, Math.min(currentlyPlayingIndex, g.items.size() - 1));
            }
            return Error.NONE;
        });
    }

    @Implementation
    protected void updatePlaylistAsyncForZone(String zoneID, Playlist playlist, int currentlyPlayingIndex, Object userData) {
        finish(userData, updatePlaylistForZone(zoneID, playlist, currentlyPlayingIndex));
    }

    // endregion

    // region players

    /**
     * A player with a password of its own takes commands only once it has been given it: it asks
     * through onPlayerPasswordRequested until the right one comes, or a cancel or no password.
     */
    private Error authorize(Speaker s) {
        while (!DEFAULT_PASSWORD.equals(s.password) && !s.authenticated) {
            UserPassword answer = mRealManager.onPlayerPasswordRequested(new Player(s.id));
            if (answer == null || answer.userCancelAuth() || answer.getPassword() == null) {
                return Error.AUTHENTICATION_CANCELLED;
            }
            s.authenticated = s.password.equals(answer.getPassword());
        }
        return Error.NONE;
    }

    private interface PlayerChange {
        void apply(Speaker s, Player player);
    }

    private Error command(String playerID, PlayerChange change) {
        Speaker s;
        synchronized (LOCK) {
            s = speaker(playerID);
        }
        if (s == null) {
            return Error.INVALID_PLAYER;
        }
        Error error = authorize(s);
        if (error == Error.NONE) {
            synchronized (LOCK) {
                change.apply(s, new Player(s.id));
            }
        }
        return error;
    }

    @Implementation
    protected Error setVolumeForPlayer(String playerID, int percent) {
        synchronized (LOCK) {
            Speaker s = speaker(playerID);
            return s == null ? Error.INVALID_PLAYER : setVolume(java.util.Collections.singletonList(s), percent);
        }
    }

    @Implementation
    protected void setVolumeAsyncForPlayer(String playerID, int percent, Object userData) {
        finish(userData, setVolumeForPlayer(playerID, percent));
    }

    @Implementation
    protected Error setDisplayNameForPlayer(String playerID, String displayName) {
        return command(playerID, (s, player) -> {
            s.name = displayName;
            post(() -> mRealManager.onPlayerDisplayNameChanged(player, displayName));
        });
    }

    @Implementation
    protected void setDisplayNameAsyncForPlayer(String playerID, String displayName, Object userData) {
        finish(userData, setDisplayNameForPlayer(playerID, displayName));
    }

    @Implementation
    protected Error setPasswordForPlayer(String playerID, String password) {
        return command(playerID, (s, player) -> s.password = (password == null || password.isEmpty()) ? DEFAULT_PASSWORD : password);
    }

    @Implementation
    protected void setPasswordAsyncForPlayer(String playerID, String password, Object userData) {
        finish(userData, setPasswordForPlayer(playerID, password));
    }

    /** The player restarts: what it played stops. */
    @Implementation
    protected Error rebootForPlayer(String playerID) {
        return command(playerID, (s, player) -> {
            Group g = groupOf(s);
            g.state = PlayerState.STOPPED;
            g.position = 0;
            zoneEvent("state", g.id());
        });
    }

    @Implementation
    protected void rebootAsyncForPlayer(String playerID, Object userData) {
        finish(userData, rebootForPlayer(playerID));
    }

    /** The player forgets its settings and the home network: it leaves, back in set-up mode. */
    @Implementation
    protected Error factoryResetForPlayer(String playerID) {
        return command(playerID, (s, player) -> {
            detach(s);
            Group alone = new Group();
            alone.members.add(s);
            sGroups.add(alone);
            s.password = DEFAULT_PASSWORD;
            s.authenticated = false;
            s.autoUpdate = false;
            s.mode = "unconfigured";
            s.present = false;
        });
    }

    @Implementation
    protected void factoryResetAsyncForPlayer(String playerID, Object userData) {
        finish(userData, factoryResetForPlayer(playerID));
    }

    /**
     * Starts the update when there is new firmware; the player comes back UPDATE_TIME_MS later
     * with the new version, or with the old one when its data says the update fails.
     */
    @Implementation
    protected Error updateFirmwareForPlayer(String playerID) {
        return command(playerID, (s, player) -> {
            if (s.newFirmware.equals(s.firmware)) {
                s.updateStatus = UpdateStatus.NOT_NEEDED;
                return;
            }
            s.updateStatus = UpdateStatus.UPDATING;
            post(() -> mRealManager.onPlayerUpdateStarted(player));
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Group g;
                synchronized (LOCK) {
                    if (s.updateWorks) {
                        s.firmware = s.newFirmware;
                    }
                    s.updateStatus = s.updateWorks ? UpdateStatus.SUCCESSFUL : UpdateStatus.FAILED;
                    g = groupOf(s);
                }
                mRealManager.onZonePlayersListChanged(new Zone(g.id()));
                mRealManager.onPlayerUpdateStatusChanged(player, s.updateStatus);
            }, UPDATE_TIME_MS);
        });
    }

    @Implementation
    protected void updateFirmwareAsyncForPlayer(String playerID, Object userData) {
        finish(userData, updateFirmwareForPlayer(playerID));
    }

    /**
     * The url is ignored in this stub: the update is the same simulated one as
     * updateFirmwareForPlayer, ending at the newFirmware version from the data file, whereas the
     * library updates from the firmware found at the given address.
     */
    @Implementation
    protected Error updateFirmwareFromUrlForPlayer(String playerID, String url) {
        return updateFirmwareForPlayer(playerID);
    }

    @Implementation
    protected void updateFirmwareFromUrlAsyncForPlayer(String playerID, String url, Object userData) {
        finish(userData, updateFirmwareForPlayer(playerID));
    }

    @Implementation
    protected Error setAutoUpdateForPlayer(String playerID, boolean enable) {
        return command(playerID, (s, player) -> {
            s.autoUpdate = enable;
            post(() -> mRealManager.onPlayerAutoUpdateChanged(player, enable));
        });
    }

    @Implementation
    protected void setAutoUpdateAsyncForPlayer(String playerID, boolean enable, Object userData) {
        finish(userData, setAutoUpdateForPlayer(playerID, enable));
    }

    @Implementation
    protected Error updateDeviceInfoForPlayer(String playerID) {
        return speaker(playerID) == null ? Error.INVALID_PLAYER : Error.NONE;
    }

    @Implementation
    protected void updateDeviceInfoAsyncForPlayer(String playerID, Object userData) {
        finish(userData, updateDeviceInfoForPlayer(playerID));
    }

    @Implementation
    protected Error checkForNewFirmwareForPlayer(String playerID) {
        synchronized (LOCK) {
            Speaker s = speaker(playerID);
            if (s == null) {
                return Error.INVALID_PLAYER;
            }
            if (haveNewFirmwareForPlayer(playerID)) {
                Player player = new Player(s.id);
                post(() -> mRealManager.onPlayerUpdateAvailable(player));
            }
            return Error.NONE;
        }
    }

    @Implementation
    protected void checkForNewFirmwareAsyncForPlayer(String playerID, Object userData) {
        finish(userData, checkForNewFirmwareForPlayer(playerID));
    }

    private interface Read<T> {
        T from(Speaker s);
    }

    private static <T> T read(String playerID, Read<T> read, T absent) {
        synchronized (LOCK) {
            Speaker s = speaker(playerID);
            return s == null ? absent : read.from(s);
        }
    }

    @Implementation
    protected String getDisplayNameForPlayer(String playerID) { return read(playerID, s -> s.name, null); }

    @Implementation
    protected boolean isPasswordSetForPlayer(String playerID) { return read(playerID, s -> !DEFAULT_PASSWORD.equals(s.password), false); }

    @Implementation
    protected boolean isPasswordSupportedForPlayer(String playerID) { return true; }

    @Implementation
    protected String getWifiSSIDForPlayer(String playerID) { return read(playerID, s -> s.ssid, null); }

    @Implementation
    protected String getWifiIPAddressForPlayer(String playerID) { return read(playerID, s -> s.ip, null); }

    @Implementation
    protected String getWifiMacAddressForPlayer(String playerID) { return read(playerID, s -> s.mac, null); }

    @Implementation
    protected int getWifiQualityForPlayer(String playerID) { return read(playerID, s -> s.signal, 0); }

    /**
     * A fixed value in this stub: every player reports WIFI, even one whose data might describe a
     * wired speaker, whereas the library reports each player's own connection, which may be
     * ETHERNET.
     */
    @Implementation
    protected NetworkInterface getNetworkInterfaceForPlayer(String playerID) { return NetworkInterface.WIFI; }

    @Implementation
    protected String getFirmwareVersionForPlayer(String playerID) { return read(playerID, s -> s.firmware, null); }

    @Implementation
    protected String getNewFirmwareVersionForPlayer(String playerID) { return read(playerID, s -> s.newFirmware, null); }

    @Implementation
    protected boolean haveNewFirmwareForPlayer(String playerID) {
        return read(playerID, s -> !s.newFirmware.equals(s.firmware), false);
    }

    @Implementation
    protected UpdateStatus getUpdateStatusForPlayer(String playerID) { return read(playerID, s -> s.updateStatus, null); }

    @Implementation
    protected boolean isAutoUpdateForPlayer(String playerID) { return read(playerID, s -> s.autoUpdate, false); }

    @Implementation
    protected int getVolumeForPlayer(String playerID) { return read(playerID, s -> s.volume, 0); }

    @Implementation
    protected int getMaxVolumeForPlayer(String playerID) { return MAX_VOLUME; }

    @Implementation
    protected boolean isVolumeEnabledForPlayer(String playerID) { return true; }

    @Implementation
    protected boolean isInterruptibleForPlayer(String playerID) { return true; }

    @Implementation
    protected boolean isPartyModeSupportedForPlayer(String playerID) { return true; }

    @Implementation
    protected boolean isAudioSupportedForPlayer(String playerID) { return true; }

    // endregion
}

/*
 * Drives one remote zone, identified by its ID, through the controller SDK's PlayerManager. Every
 * call first finds the zone again by ID among the available zones, and does nothing or returns a
 * default when it is absent. Playback commands are sent asynchronously with this object as their
 * callback. Any error other than NONE stops the base class's periodic monitor polling and pushes
 * one final update. Volume requests are merged so that only one setVolumeAsync is in flight at a
 * time; the callback then sends the newest target if it differs from the one just applied.
 */
package com.cyrero.allplay.musicbox.content;

import android.content.Context;

import com.github.snowdream.android.util.Log;
import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.IControllerCallback;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.Iterator;
import java.util.List;

public class PlayBackManagerControllerPlayer extends PlayBackManagerPlayer implements IControllerCallback {
	public static final String TAG = "PlayBackManagerControllerPlayer";
	public final static String PLAYERTYPE = "ALLPLAYPLAYER";
	
	private String mZoneID = null;
	private PlayerManager mPM;
	/**
	 * True while a volume request is in flight; guarded by mVolumeLock.
	 */
	private Boolean mSettingVolume = false;
	/**
	 * Latest requested volume, -1 until setVolumeLevel first runs with a zone present.
	 */
	private int mVolumeTarget = -1;
	/** Guards mSettingVolume and mVolumeTarget, which are reassigned and so cannot be locked on. */
	private final Object mVolumeLock = new Object();
	
	/**
	 * Completion callback that chains volume requests. Example: setVolumeLevel(30) sends 30, then
	 * calls for 40 and 50 arrive while it is pending. The callback for 30 sees target 50 and sends
	 * 50; the callback for 50 finds a match and clears mSettingVolume, so 40 is never sent.
	 */
	private class SetPlayerVolumeCallback implements IControllerCallback {

	    private int mTarget;

	    public SetPlayerVolumeCallback(int volume) {
	        mTarget = volume;
	    }
	    
	    @Override
	    public void call(Error error) {
	        
	        synchronized (mVolumeLock) {
	            Zone zone = PlayBackManagerControllerPlayer.this.getZone();
	            // Clearing the flag when the zone is gone lets the next setVolumeLevel start a new
	            // request instead of waiting on a callback that will not come.
	            if (zone == null) {
	                mSettingVolume = false;
	            } else if (mTarget == mVolumeTarget) {
	                mSettingVolume = false;
	            } else {
	                zone.setVolumeAsync(mVolumeTarget,
	                        new SetPlayerVolumeCallback(mVolumeTarget));
	            }
	        }
	    }
	}
	
	public PlayBackManagerControllerPlayer(Context appContext, String zoneID) {
		setAppContext( appContext );
		mZoneID = zoneID;
        mPM = PlayerManager.getInstance(mAppContext);
	}
	
	@Override
	public void stopPlayback() {
		super.stopPlayback();
		Zone zone = getZone();
		if( zone != null ) {
			zone.stop();
		}
	}
	
	@Override
	public void playNewMedia(List<MediaContent> newMediaList) {
		super.playNewMedia(newMediaList);
		Zone zone = getZone();
		if( zone != null ) {
			Playlist plist = zone.getPlaylist();
			
			// Taken before appending, so it records whether the zone's playlist already had items.
			// New items are appended to that playlist, not swapped in for it.
			boolean isPlaying = plist.getSize()>0;
			
			for( int i=0; i<newMediaList.size(); i++ ) {
				MediaItem itemToPlay = convertMediaContentToControllerFormat(newMediaList.get(i));
				plist.addItem(itemToPlay);
			}
				
			// An empty playlist that receives nothing sends no request. A previously empty
			// playlist starts at index 0 with no looping and linear order; otherwise the playlist
			// is updated and the index now playing is kept.
			if( plist.getSize()>0 ) {
				if( isPlaying == false ) {
					zone.playAsync(plist, 0, 0, false, LoopMode.NONE, ShuffleMode.LINEAR, this);
				}
				else {
					zone.updatePlaylistAsync(plist, zone.getIndexPlaying(), this);
				}
			}
		}
	}
	
	@Override
	public void pausePlayback() {
		// The base class is not called here, so the monitor polling keeps running while the zone
		// is paused.
		Zone zone = getZone();
		if( zone != null ) {
			zone.pauseAsync(this);
		}
	}
	
	@Override
	public void resumePlayback() {
		super.resumePlayback();
		Zone zone = getZone();
		if( zone != null ) {
			// Resumes only when the zone has a current item; with nothing loaded no play request
			// is sent.
			if( zone.getCurrentItem() != null ) {
                zone.playAsync(this);
            }
		}
	}
	
	@Override
	public String getPlayerID() {
		return mZoneID;
	}
	
	@Override
    public void setPlayerID(String playerID) {
        mZoneID = playerID;
    }
	
	@Override
	public String getPlayerType() {
		return PLAYERTYPE;
	}
	
	/**
	 * return the display name of the zone
	 */
	@Override
	public String getPlayerName() {
	    String retVal = null;
	    Zone zone = getZone();
	    if( zone != null ) {
	        retVal = zone.getDisplayName();
	    }
	    return retVal;
	}
	
	/**
	 * return all the player name of the zone
	 */
	@Override
	public String getZoneName() {
	    // Joins player names with newlines by prefixing each one and then dropping the first
	    // separator, e.g. players A, B give "\nA\nB" and then "A\nB". It falls back to the zone's
	    // display name when there are no players, and returns null when the zone is absent.
	    String retVal = null;
	    Zone zone = getZone();
	    if( zone != null ) {
	        List<Player> players = zone.getPlayers();
	        if( players != null && players.size() > 0 ) {
	            retVal = "";
	            Iterator<Player> i = players.iterator();
	            while( i.hasNext() ) {
	                Player player = i.next();
	                retVal += "\n" + player.getDisplayName();
	            }
	            retVal = retVal.substring( "\n".length() );
	        }
	        else {
	            retVal = zone.getDisplayName();
	        }
	    }
	    return retVal;
	}
	
	/**
	 * return all the player name of the zone
	 */
	@Override
    public String getDisplayName() {
        // Same joining as getZoneName but with " + ", e.g. A, B give " + A + B" and then "A + B".
        String retVal = null;
        Zone zone = getZone();
        if( zone != null ) {
            List<Player> players = zone.getPlayers();
            if( players != null && players.size() > 0 ) {
                retVal = "";
                Iterator<Player> i = players.iterator();
                while( i.hasNext() ) {
                    Player player = i.next();
                    retVal += " + " + player.getDisplayName();
                }
                retVal = retVal.substring( " + ".length() );
            }
            else {
                retVal = zone.getDisplayName();
            }
        }
        return retVal;
    }
	
	@Override
	public boolean isPlaying() {
		boolean retVal = false;
		Zone zone = getZone();
		if( zone != null ) {
		    // Buffering and transitioning count as playing, so the track info reports PLAYING
		    // during those states too.
		    if(    zone.getPlayerState() == PlayerState.BUFFERING
		        || zone.getPlayerState() == PlayerState.PLAYING
		        || zone.getPlayerState() == PlayerState.TRANSITIONING
		        ) {
		        retVal = true;
		    }
            
		}
		return retVal;
	}
	
	@Override
    public int getCurrentTrackIndex() {
	    // Returns 0 when the zone is absent, where the base class default is 1.
	    int index = 0;
        Zone zone = getZone();
        if( zone != null ) {
            index = zone.getIndexPlaying();
        }
        return index;
    }
	
	@Override
    public Playlist getCurrentTracksList() {
        Playlist list = null;
        Zone zone = getZone();
        if( zone != null ) {
            list = zone.getPlaylist();
        }
        return list;
    }
	
	@Override
	public void removeFocus() {
		super.removeFocus();
		// With a null monitor, setPlayerMonitor starts no new polling after the base class has
		// stopped it.
		setPlayerMonitor( null );
	}
	
	@Override
	public void cleanUp() {
		super.cleanUp();
	}

	@Override
	public void setVolumeLevel(int newVolumeLevel) {
	    Log.d(TAG, "setVolume(" + newVolumeLevel + ")");
	    
	    // The whole check-and-send runs under the lock so that it cannot interleave with
	    // SetPlayerVolumeCallback deciding whether to chain another request.
	    synchronized (mVolumeLock) {
            
            Zone zone = getZone();
            if (zone == null) {
                Log.e(TAG, "setVolume - null zone");
                mSettingVolume = false;
            } else {
                // The target is always updated, and a request starts only if none is pending. No
                // clamping happens here; the adjust methods clamp before calling.
                mVolumeTarget = newVolumeLevel;
                if (!mSettingVolume) {
                    mSettingVolume = true;
                    zone.setVolumeAsync(mVolumeTarget,
                            new SetPlayerVolumeCallback(mVolumeTarget));
                }
            }
        }
	}
	
	@Override
	public void adjustVolumeUp() {
	    // Steps by 10 from the zone's reported volume, capped at the maximum, e.g. 95 with max 100
	    // gives 100. A pending request does not change the reported value, so presses made while
	    // it is in flight step from the old level.
	    int volume = getVolume();
	    volume += 10;
	    if (volume > getMaxVolume()) {
	        volume = getMaxVolume();
	    }
		this.setVolumeLevel(volume);
	}
	
	@Override
	public void adjustVolumeDown() {
	    int volume = getVolume();
	    volume -= 10;
	    // Floors at 0, e.g. 5 gives 0.
	    if (volume < 0) {
	        volume = 0;
	    }
		this.setVolumeLevel(volume);
	}
	
	@Override
	public int getVolume() {
	    int retVal = 0;
	    Zone zone = getZone();
	    if( zone != null ) {
	        retVal = zone.getVolume();
	    }
		return retVal;
	}
	
	@Override
	public int getMaxVolume() {
	    int retVal = 0;
	    Zone zone = getZone();
        if( zone != null ) {
            retVal = zone.getMaxVolume();
        }
		return retVal;
	}
	
	@Override
	public CurrentTrackInfo getCurrentTrackInfo() {
		return convertCurrentTrack();
	}
	
	@Override
	public void seekTo(int milliseconds) {
		Zone zone = getZone();
		if( zone != null ) {
			zone.setPlayerPositionAsync(milliseconds, this);
		}
	}
	
	public boolean isGrouped() {
        boolean retVal = false;
        Zone zone = getZone();
        if( zone != null ) {
            // The zone counts as grouped as soon as it has at least one slave player.
            if( zone.getSlavePlayers().size() > 0 ) {
                retVal = true;
            }
        }
        return retVal;
    }
	
	public List<Player> getGroupedPlayerList() {
        List<Player> retVal = null;
        Zone zone = getZone();
        if( zone != null ) {
            retVal = zone.getPlayers();
        }
        return retVal;
    }
	
	@Override
	public void call(Error error) {
		// A successful result is ignored. An error stops the periodic polling and sends one update
		// so the monitor can refresh its state.
		if( error != Error.NONE ) {
			this.stopPlaybackMonitorCallback();
			this.sendInfoUpdateToMonitor();
			Log.d("ERROR", error.toString());
		}
	}
	
	
	///////////////////////////////////////////////////////////////
	//                Private methods
	///////////////////////////////////////////////////////////////
	
	private MediaItem convertMediaContentToControllerFormat(MediaContent newMedia) {
		// Builds an SDK item from the title and the stream path as a string, then copies album,
		// artist and thumbnail URL.
		MediaItem retVal = new MediaItem(newMedia.mTrackTitle, newMedia.mStreamPath.toString());
		retVal.setAlbum( newMedia.mAlbumTitle );
		retVal.setArtist( newMedia.mArtistName );
		retVal.setThumbnailUrl( newMedia.getThumbnailURL() );
		return retVal;
	}
	
	private CurrentTrackInfo convertCurrentTrack() {
		// Returns null when the zone is absent. Duration is 0 when there is no current item, and
		// any state that is not playing is reported as PAUSED. getPlayerName and isPlaying each
		// look the zone up again.
		CurrentTrackInfo retVal = null;
		Zone zone = getZone();
		if( zone != null ) {
			retVal = new CurrentTrackInfo();
			
			retVal.mCurrentPlayPosition = zone.getPlayerPosition();
			MediaItem mediaitem = zone.getCurrentItem();
			if( mediaitem != null ) {
				retVal.mTrackDuration = mediaitem.getDuration();
				retVal.mAlbumName = mediaitem.getAlbum();
				retVal.mArtistName = mediaitem.getArtist();
				retVal.mTrackTitle = mediaitem.getTitle();
				retVal.mThumbnailURL = mediaitem.getThumbnailUrl();
				retVal.mContentSource = mediaitem.getContentSource();
			}
			else {
				retVal.mTrackDuration = 0;
			}
			retVal.mPlayerName = getPlayerName();
			if( isPlaying() ) {
				retVal.mCurrentPlayState = CurrentTrackInfo.TrackPlayState.PLAYING;
			}
			else {
				retVal.mCurrentPlayState = CurrentTrackInfo.TrackPlayState.PAUSED;
			}
		}
		return retVal;
	}
	
	/**
	 * Linear scan of the available zones on every call, returning the first non-null zone whose ID
	 * equals mZoneID, or null when none matches.
	 */
	public Zone getZone() {
		Zone retVal = null;
		List<Zone> zoneList = mPM.getAvailableZones();
		if( zoneList.size()>0 ) {
			for( int i=0; i<zoneList.size(); i++ ) {
				Zone z = zoneList.get( i );
				if( z != null ) {
					String zoneID = z.getID();
					if( zoneID.equals( mZoneID ) ) {
						retVal = z;
						break;
					}
				}
			}
		}
		
		return retVal;
	}
	
	@Override
	public void setLoopMode(LoopMode mode) {
	    Zone zone = this.getZone();
	    if (zone != null) {
	        zone.setLoopMode(mode);
	    }
	}

	@Override
	public LoopMode getLoopMode() {
	    Zone zone = this.getZone();
        if (zone != null) {
            return zone.getLoopMode();
        } else {
            // NONE is returned when the zone is absent, matching the base class default.
            return LoopMode.NONE;
        }
	}

	@Override
	public void setShuffleMode(boolean isShuffle) {
	    Zone zone = this.getZone();
        if (zone != null) {
            // Maps the boolean onto the SDK's SHUFFLE or LINEAR order.
            if (isShuffle) {
                zone.setShuffleMode(ShuffleMode.SHUFFLE);
            } else {
                zone.setShuffleMode(ShuffleMode.LINEAR);
            }
        }
	}

	@Override
	public boolean isShuffleMode() {
	    Zone zone = this.getZone();
        if (zone != null) {
            return zone.getShuffleMode() == ShuffleMode.SHUFFLE;
        } else {
            return false;
        }
	}

}

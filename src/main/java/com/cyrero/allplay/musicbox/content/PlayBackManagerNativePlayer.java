/*
 * Plays a media list on the device itself with Android's MediaPlayer, one track at a time.
 * playNewMedia copies the list, releases any previous MediaPlayer, builds a fresh one and prepares
 * track 0 asynchronously. onPrepared starts playback and the monitor polling, and onCompletion
 * advances to the next track until the list ends. Volume goes through AudioManager on
 * STREAM_MUSIC, and position and duration are read only once the player is prepared.
 */
package com.cyrero.allplay.musicbox.content;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayBackManagerNativePlayer extends PlayBackManagerPlayer 
									implements MediaPlayer.OnCompletionListener,
											   MediaPlayer.OnErrorListener,
											   MediaPlayer.OnPreparedListener{
    public static final String PLAYERTYPE = "NATIVEANDROIDPLAYER";
    	
	/**
	 * Null until createMediaPlayer runs, and set back to null by cleanUpMediaPlayer.
	 */
	private MediaPlayer mMediaPlayer = null;
	private List<MediaContent> mMediaList;
	/**
	 * Index into mMediaList. It stays -1 until playNewMedia runs with at least one item, and
	 * getCurrentMedia treats -1 as no media.
	 */
	private int mCurrentMediaItemPlaying = -1;
	/**
	 * Set in onPrepared and cleared on reset or release; getCurrentTrackInfo reads position and
	 * duration only while it is true.
	 */
	private boolean mMediaPlayerIsPrepared = false;
	private AudioManager mAudioManager;
	private int mMaxDeviceVolume;
	
	public PlayBackManagerNativePlayer(Context appContext) {
		setAppContext( appContext );
		// The AudioManager comes from the application's context, not from the context passed in.
		mAudioManager = (AudioManager)MusicBoxControllerApplication.getControllerSDKDemoApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		mMaxDeviceVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * The ID equals the type string, so every native player reports the same ID.
	 */
	public static String getNativePlayerID() {
		return PLAYERTYPE;
	}
	
	@Override
	public void stopPlayback() {
		super.stopPlayback();
		// Stopping also releases the player, so the next playNewMedia builds a new one.
		if( mMediaPlayer != null ) {
			mMediaPlayer.stop();
			cleanUpMediaPlayer();
		}
	}
	
	@Override
	public void playNewMedia(List<MediaContent> newMediaList) {
		super.playNewMedia(newMediaList);
		// The list is created on the first call and then reused, refilled by
		// replaceCurrentPlaylistWithThis.
		if( mMediaList == null ) {
			mMediaList = new ArrayList<MediaContent>();
		}
		
		// Order matters: the list is replaced, the old player is released, a fresh one is created,
		// and only then is the index set and track 0 prepared. An empty list leaves the index at
		// -1, and playCurrentTrack then does nothing.
		replaceCurrentPlaylistWithThis( newMediaList );
		stopPlayback();
		createMediaPlayer();
		mCurrentMediaItemPlaying = mMediaList.isEmpty() ? -1 : 0;
		playCurrentTrack();
	}
	
	@Override
	public void cleanUp() {
		super.cleanUp();
		cleanUpMediaPlayer();
	}
	
	@Override
	public String getPlayerID() {
		return getNativePlayerID();
	}
	
	@Override
	public String getPlayerType() {
		return PLAYERTYPE;
	}
	
	@Override
	public String getPlayerName() {
		return mAppContext.getResources().getString( R.string.PlayBackManagerNativePlayer_playerName );
	}
	
	@Override
	public boolean isPlaying() {
		boolean retVal = false;
		if( mMediaPlayer != null ) {
			retVal = mMediaPlayer.isPlaying();
		}
		return retVal;
	}
	
	@Override
	public void resumePlayback() {
		if( mMediaPlayer != null ) {
			// Resumes only when there is current media, and only then restarts the base polling.
			if( getCurrentMedia() != null ) {
				super.resumePlayback();
				mMediaPlayer.start();
			}
		}
	}
	
	@Override
	public void pausePlayback() {
		super.pausePlayback();
		// isPlaying is false when the player is null, so pause is only called on a live, playing
		// player.
		if( isPlaying() ) {
			mMediaPlayer.pause();
		}
	}
	
	@Override
	public void removeFocus() {
		super.removeFocus();
		setPlayerMonitor( null );
	}

	@Override
	public void setVolumeLevel(int newVolumeLevel) {
	    if ( mAudioManager != null ) {
            // Clamps into range, e.g. -5 becomes 0 and 20 with max 15 becomes 15. No call is made
            // when the level is unchanged, and flag 0 shows no system volume UI.
            if ( newVolumeLevel < 0 ) {
                newVolumeLevel = 0;
            } else if ( newVolumeLevel > this.getMaxVolume() ) {
                newVolumeLevel = this.getMaxVolume();
            }
            
            if ( newVolumeLevel != this.getVolume() ) { 
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolumeLevel, 0);
            }
        }
	}
	
	@Override
	public void adjustVolumeUp() {
	    if ( mAudioManager != null ) {
	        // Uses the platform's single-step raise, unlike the fixed step of 10 in the zone
	        // player.
	        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        }
	}
	
	@Override
	public void adjustVolumeDown() {
		if ( mAudioManager != null ) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
        }
	}
	
	@Override
	public CurrentTrackInfo getCurrentTrackInfo() {
		// Built from the current media, or from null when there is none. Position, duration and
		// state are added only once prepared.
		CurrentTrackInfo retVal = new CurrentTrackInfo( getCurrentMedia() );
		
		if( mMediaPlayer != null  && mMediaPlayerIsPrepared ) {
			retVal.mCurrentPlayPosition = mMediaPlayer.getCurrentPosition();
			retVal.mTrackDuration = mMediaPlayer.getDuration();
			if( mMediaPlayer.isPlaying() ) {
				retVal.mCurrentPlayState = CurrentTrackInfo.TrackPlayState.PLAYING;
			}
			else {
				retVal.mCurrentPlayState = CurrentTrackInfo.TrackPlayState.PAUSED;
			}
		}
		retVal.mPlayerName = this.getPlayerName();
		return retVal;
	}
	
	@Override
	public void seekTo(int milliseconds) {
		if( mMediaPlayer != null ) {
			mMediaPlayer.seekTo( milliseconds );
		}
	}
	
	@Override
	public int getVolume() {
		return 	(mAudioManager!=null)?mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC ):0;
	}
	
	@Override
	public int getMaxVolume() {
		return (mAudioManager!=null)?mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC ):0;
	}
	///////////////////////////////////////////////////////////////
	//                Android MediaPlayer methods
	///////////////////////////////////////////////////////////////
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Polling stops and one final update is sent for the finished track. Polling resumes in
		// onPrepared if a next track exists.
		stopPlaybackMonitorCallback();
		sendInfoUpdateToMonitor();
		playNextTrack();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopPlaybackMonitorCallback();
		sendInfoUpdateToMonitor();
		// Returning false makes Android's MediaPlayer call onCompletion next, so an error also
		// tries to advance to the next track.
		return false;
	}
	

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Marks the player prepared before polling starts, so the first poll can read position and
		// duration.
		mMediaPlayer.start();
		mMediaPlayerIsPrepared = true;
		startPlaybackMonitorCallback();
	}
	
	
	///////////////////////////////////////////////////////////////
	//                Private methods
	///////////////////////////////////////////////////////////////
	
	private MediaContent getCurrentMedia() {
		MediaContent retVal = null;
		// -1 means no media; any other value indexes mMediaList.
		if( mCurrentMediaItemPlaying > -1 ) {
			retVal = mMediaList.get( mCurrentMediaItemPlaying );
		}
		return retVal;
	}
	
	
	private void setMediaDataPlayerDataSource(MediaContent newMediaItem) throws  IllegalArgumentException,
SecurityException,
IllegalStateException,
IOException {
		mMediaPlayer.setDataSource(mAppContext, newMediaItem.mPath);
	}
	
	private void createMediaPlayer() {
		// Does nothing if a player already exists; this object receives all three callbacks.
		if( mMediaPlayer==null ) {
			mMediaPlayer = new MediaPlayer();
			
	        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        
	        mMediaPlayer.setOnCompletionListener( this );
	        mMediaPlayer.setOnErrorListener( this );
	        mMediaPlayer.setOnPreparedListener( this );
		}
	}
	
	private void cleanUpMediaPlayer() {
		if( mMediaPlayer != null ) {
			// Clearing the prepared flag here stops getCurrentTrackInfo from reading a released
			// player.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mMediaPlayerIsPrepared = false;
		}
	}
	
	private void replaceCurrentPlaylistWithThis(List<MediaContent> newMediaList) {
		mMediaList.clear();
		for( int i=0; i<newMediaList.size(); i++ ) {
			mMediaList.add( newMediaList.get(i) );
		}
	}
	
	private void playNextTrack() {
		// Advances only if a later item exists, e.g. size 3 at index 1 moves to 2, while at index
		// 2 the check 2 > 2 fails and playback ends.
		if( (mMediaList.size() - 1) > mCurrentMediaItemPlaying ) {
			mCurrentMediaItemPlaying++;
			// the completed player must be reset before a new data source can be set
			mMediaPlayer.reset();
			mMediaPlayerIsPrepared = false;
			playCurrentTrack();
		}
	}

	private void playCurrentTrack() {
		
		try {
			// An empty list is a no-op. Any exception from setting the source or preparing
			// releases the player, leaving mMediaPlayer null.
			if( mMediaList.size() > 0 ) {
				setMediaDataPlayerDataSource( mMediaList.get(mCurrentMediaItemPlaying) );
				mMediaPlayer.prepareAsync();
			}
		} catch (Exception e) {
			cleanUpMediaPlayer();
		}
	}
	
}

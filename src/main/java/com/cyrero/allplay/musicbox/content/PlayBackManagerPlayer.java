/*
 * Base player giving default no-op or fixed results for every operation, plus the monitor polling
 * shared by subclasses. While a monitor is attached and polling is started, a Handler posts a
 * runnable every 500 ms that calls the monitor's onPlayerChanged. Subclasses call super in resume,
 * pause, focus and cleanup methods to start or stop that polling.
 */
package com.cyrero.allplay.musicbox.content;

import android.content.Context;
import android.os.Handler;

import com.cyrero.allplay.musicbox.R;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.Playlist;

import java.util.List;

public class PlayBackManagerPlayer {
	private static final String TAG = "PlayBackManagerPlayer";
	protected Context mAppContext = null;
	
	protected PlayerMonitor mPlayerMonitor;
	/**
	 * Holds the list last passed to playNewMedia, returned as is by getCurrentMediaContent.
	 */
	private List<MediaContent> mMediaContent;
	protected Handler mHandler;
	protected Runnable mRunnable;
	
	public void stopPlayback() {
//may be implemented by sub-class
	}
	
	public void playNewMedia(List<MediaContent> newMediaList) {
		mMediaContent = newMediaList;
	}
	
	public List<MediaContent> getCurrentMediaContent() {
		return mMediaContent;
	}
	
	public void seekTo(int milliseconds) {
		//may be implemented by sub-class
	}
	
	public void cleanUp() {
		stopPlaybackMonitorCallback();
	}

	public void setPlayerMonitor(PlayerMonitor playerMonitor) {
		mPlayerMonitor = playerMonitor;
		// Polling starts at once; with a null monitor, startPlaybackMonitorCallback does nothing.
		startPlaybackMonitorCallback();
	}
	
	public void removePlayerMonitor(PlayerMonitor playerMonitor) {
		// Only the monitor currently attached, compared by reference, can be removed.
		if( mPlayerMonitor == playerMonitor ) {
			stopPlaybackMonitorCallback();
			mPlayerMonitor = null;
		}
	}
	
	public PlayerMonitor getPlayerMonitor() {
		return mPlayerMonitor;
	}

	public String getPlayerID() {
		return null;
	}
	
	public void setPlayerID( String playerID ) { }
	
	public String getPlayerType() {
		return "NONE";
	}
	
	public boolean isPlaying() {
		return false;
	}

	public int getCurrentTrackIndex() {
		return 1;
	}

	public Playlist getCurrentTracksList() {
		return null;
	}

	public void resumePlayback() {
		startPlaybackMonitorCallback();
	}

	public void pausePlayback() {
		stopPlaybackMonitorCallback();
	}

	public void removeFocus() {
		stopPlaybackMonitorCallback();
	}

	public String getPlayerName() {
		return mAppContext.getResources().getString( R.string.PlayBackManagerPlayer_playerName );
	}

	public String getDisplayName() {
	    return this.getPlayerName();
	}
	
	public String getZoneName() {
        return this.getPlayerName();
    }

	public void setVolumeLevel(int newVolumeLevel) {
		//extended by children
	}

	protected void setAppContext(Context appContext) {
		mAppContext = appContext;
	}

	public CurrentTrackInfo getCurrentTrackInfo() {
		return null; //extended by children
	}

	public int getVolume() {
		return 0;
	}

	public int getMaxVolume() {
		return 0;
	}

	public void adjustVolumeUp() {
	    //extended by children
	}

	public void adjustVolumeDown() {
        //extended by children
	}
	
	public void setLoopMode(LoopMode mode) {
	    //extended by children
	}
	
	public LoopMode getLoopMode() {
	    return LoopMode.NONE;
	}
	
	public void setShuffleMode(boolean isShuffle) {
	    //extended by children
	}
	
    public boolean isShuffleMode() {
        return false;
    }
	
	protected void startPlaybackMonitorCallback() {
		if( mPlayerMonitor != null ) {
			if( mHandler == null ) {
				// new Handler() binds to the calling thread's Looper, so the first start must
				// happen on a thread that has one.
				mHandler = new Handler();
			}
			if( mRunnable == null ) {
				// Built once and reused, so every start reschedules the same runnable.
				mRunnable = new Runnable() {
					public void run() {
						sendInfoUpdateToMonitor();
						// Reschedules itself, so updates continue every 500 ms until
						// stopPlaybackMonitorCallback clears the handler.
						mHandler.postDelayed(this, 500);
					}
				};
			}
			// Clearing before posting keeps one chain alive, e.g. two resume calls in a row still
			// give one update every 500 ms.
			stopPlaybackMonitorCallback();
			mHandler.postDelayed(mRunnable, 500);
		}
	}
	
	protected void stopPlaybackMonitorCallback() {
		if( mHandler != null ) {
			// A null token removes every pending callback and message on this handler.
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
	protected void sendInfoUpdateToMonitor() {
		if( mPlayerMonitor != null ) {
			mPlayerMonitor.onPlayerChanged();
		}
	}
}

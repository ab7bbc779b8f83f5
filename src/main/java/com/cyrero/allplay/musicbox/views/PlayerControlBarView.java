/*
 * A player control bar with home, play/pause, previous, next and volume-toggle buttons plus a
 * volume seek bar. Button clicks and volume drags go to a single OnPlayControlBarListener. Only
 * the two-argument constructor inflates the layout and looks up the children; after the
 * one-argument constructor those fields stay null and the setters would throw. For a volume drag,
 * onStartTrackingTouch records the starting progress, and every report that follows carries that
 * start, the new progress and the maximum.
 */
package com.cyrero.allplay.musicbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cyrero.allplay.musicbox.R;

public class PlayerControlBarView extends LinearLayout implements
		View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	private Context mContext = null;
	private boolean mVolumeDisplayedByUser = false;
	private View mVolumeView;
	private SeekBar mVolumeSeek;
	private ImageButton mHomeButton, mVolumeButton,mPreviousButton, mNextButton;
	private CheckableImageButton mPlayPauseButton;

    private OnPlayControlBarListener onPlayControlBarListener;
	/**
	 * Progress when the current volume drag began; passed as the first argument of each
	 * onMusicboxVolume call until the next drag starts.
	 */
	private int mCurrentVolume;

	public PlayerControlBarView(Context context) {
		super(context);
		mContext = context;
	}

	public PlayerControlBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// Inflating with attachToRoot true returns this layout itself, so the children are found
		// under it.
		View view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.player_control_view, this, true);

		mVolumeView = view.findViewById(R.id.volume_view);
		mVolumeSeek = (SeekBar) view.findViewById(R.id.seek_volume_bar);

		setVolumeBarListener();

		mHomeButton  = (ImageButton) view.findViewById(R.id.home_button);
		mHomeButton.setOnClickListener(this);
		mVolumeButton = (ImageButton) view.findViewById(R.id.volume_button);
		mVolumeButton.setOnClickListener(this);
		mPlayPauseButton = (CheckableImageButton) view.findViewById(R.id.play_pause_button);
		mPlayPauseButton.setOnClickListener(this);
		mPreviousButton = (ImageButton) view.findViewById(R.id.previous_button);
		mPreviousButton.setOnClickListener(this);
		mNextButton = (ImageButton) view.findViewById(R.id.next_button);
		mNextButton.setOnClickListener(this);
	}

	/**
	 * @Purpose: to record the listener notified of the control bar actions
	 * @Params: listener
	 * @Return: void
	 */
	public void setOnPlayControlBarListenerChange(OnPlayControlBarListener listener) {
		onPlayControlBarListener = listener;
	}

	private void setVolumeBarListener() {
		mVolumeSeek.setOnSeekBarChangeListener(this);
		// onTouch returns false, so the seek bar still handles its own touches.
		mVolumeSeek.setOnTouchListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

		// Changes from setVolumeSeekBarProgress have fromUser false and are not reported back.
		// There is no null check here, so a listener must be registered before the user can drag
		// the bar.
		if(fromUser)
			onPlayControlBarListener.onMusicboxVolume(mCurrentVolume,progress,seekBar.getMax());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Example: a drag from 10 to 25 with max 30 reports (10, n, 30) for each intermediate n,
		// and then (10, 25, 30) on release.
		mCurrentVolume = seekBar.getProgress();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The final value is reported again on release even if onProgressChanged already sent it.
		onPlayControlBarListener.onMusicboxVolume(mCurrentVolume, seekBar.getProgress(), seekBar.getMax());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * @Purpose: to set the play/pause button state
	 * @Params: isToPlay
	 * @Return: void
	 */
	public void setPlayOrPauseState(Boolean isToPlay){

		mPlayPauseButton.setChecked(isToPlay);
	}

	/**
	 * @Purpose: set position of seekbar for volume
	 * @Params: position
	 * @Return: void
	 */
	public void setVolumeSeekBarProgress(int position) {
		 // SeekBar clamps the value to its max, and the listener is not notified because fromUser
		 // is false.
		 mVolumeSeek.setProgress(position);
	}

	/**
	 * @Purpose: set max length of position for seekbar
	 * @Params: max length
	 * @Return: void
	 */
	public void setVolumeSeekBarMax(int maxVolume) {
		// Set the max before the progress, since a progress above the old max would be clamped.
		mVolumeSeek.setMax(maxVolume);
	}

	@Override
	public void onClick(View v) {
		// Without a listener every click is ignored, including the volume toggle.
		if(onPlayControlBarListener != null){
			switch(v.getId()){
				case R.id.home_button :
					onPlayControlBarListener.onBackToTopMenu();
					break;
					
				case R.id.play_pause_button:
					// Reports the button's checked state as read when the click is handled.
					if (mPlayPauseButton.isChecked()) {
						onPlayControlBarListener.onPlayOrPauseMusic(true);
					} else {
						onPlayControlBarListener.onPlayOrPauseMusic(false);
					}
					break;
					
				case R.id.previous_button:
					onPlayControlBarListener.onPlayPreviousMusic();
					break;
					
				case R.id.next_button:
					onPlayControlBarListener.onPlayNextMusic();
					break;
					
				case R.id.volume_button:
					// Toggles between VISIBLE and GONE; INVISIBLE counts as hidden and becomes
					// VISIBLE.
					if (mVolumeView.getVisibility() != View.VISIBLE) {
						mVolumeDisplayedByUser = true;
						mVolumeView.setVisibility(View.VISIBLE);
					} else {
						mVolumeDisplayedByUser = false;
						mVolumeView.setVisibility(View.GONE);
					}
					break;
			}
		}
		
	}
	
	public interface OnPlayControlBarListener {
		abstract void onBackToTopMenu();
        abstract void onPlayOrPauseMusic(Boolean isPlay);
        abstract void onPlayPreviousMusic();
        abstract void onPlayNextMusic();
        /**
         * currentposition is the progress when the drag started, position is the latest one, and
         * maxVolumePosition is the seek bar maximum.
         */
        abstract void onMusicboxVolume(int currentposition, int position, int maxVolumePosition);
	}
	
}

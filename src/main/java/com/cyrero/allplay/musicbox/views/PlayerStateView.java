/*
 * Displays track progress (seek bar, elapsed and total time), the playlist position, and the loop
 * and shuffle modes. The user can seek, cycle the loop mode and toggle shuffle, and each action
 * goes to an OnPlayerStateListener. Every constructor runs initView. mLoopMode and mIsShuffle hold
 * the current modes and are changed both by the caller's setters and by taps. All times are ints
 * in milliseconds, and the seek bar's max and progress use that unit directly.
 */
package com.cyrero.allplay.musicbox.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.github.snowdream.android.util.Log;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;

/**
 * View displaying the audio player state : duration, repeat, shuffle...
 */
public class PlayerStateView extends RelativeLayout  implements SeekBar.OnSeekBarChangeListener, View.OnClickListener{
	private static final String TAG = "PlayerStateView";

    private OnPlayerStateListener mOnPlayerStateListener;
	private SeekBar mTrackTime;
	private TextView mTimeElapsed, mDurationText;
	private TextView mItemNumberText, mLoopText, mShuffleText;
	/**
	 * Null until setPlayStateRepeat or the first tap; onLoop treats null like NONE, so the next
	 * mode is ALL.
	 */
	private LoopMode mLoopMode;
	private boolean mIsShuffle;
	private ProgressBar slowlyProgressBar;
	
	public PlayerStateView(Context context) {
		super(context);

		initView();
	}

	public PlayerStateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initView();
	}

	public PlayerStateView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_player_state, this, true);

        mTrackTime = (SeekBar)findViewById(R.id.seek_bar);
        mTimeElapsed = (TextView)findViewById(R.id.elapsed_time_chrono);
        mDurationText = (TextView)findViewById(R.id.duration_time_text);

        mItemNumberText = (TextView)findViewById(R.id.item_number_text);
        mShuffleText = (TextView)findViewById(R.id.shuffle_text);
        mLoopText = (TextView)findViewById(R.id.loop_text);
        slowlyProgressBar = (ProgressBar) findViewById(R.id.slowly_progressbar);
        // The spinner is hidden at start and shown only while seeking is disabled.
        slowlyProgressBar.setVisibility(View.GONE);
        // Resets only the displayed texts and times; mLoopMode and mIsShuffle keep their values.
        setFieldsToDefault();
        
        mTrackTime.setOnSeekBarChangeListener(this);
        mLoopText.setOnClickListener(this);
        mShuffleText.setOnClickListener(this);
        
        setOnClickListener(null);	//avoid clicking on the background
	}
	
	public void setTrackTimeTouchEnabled(boolean enabled) {
		mTrackTime.setEnabled(enabled);
		// Disabling touch seeking shows the spinner, and enabling it hides the spinner.
		slowlyProgressBar.setVisibility( (enabled ? View.GONE : View.VISIBLE) );
	}

	/**
	 * Example: 185000 ms becomes 185 s and is shown as "03:05".
	 */
	public void setTrackDurationMilliseconds(int duration) {
		mTrackTime.setMax(duration);

		String timeString = convertMillisecondsToReadableString(duration);
		if (timeString != null) {
			mDurationText.setText(timeString);
		}else
			mDurationText.setText("00:00");
	}

	/**
	 * SeekBar clamps progress to its max, so set the duration before the position.
	 */
	public void setTrackPositionMilliseconds(int position) {
		mTrackTime.setProgress(position);

		String timeString = convertMillisecondsToReadableString(position);
		if (timeString != null) {
			mTimeElapsed.setText(timeString);
		}else
			mTimeElapsed.setText("00:00");
	}
	
	public boolean setTrackMilliseconds(int duration, int position) {
		//check if it finish
		boolean rvl = position - duration <= duration;

		// Setting the duration first keeps the new position from being clamped by the old max.
		setTrackDurationMilliseconds(duration);
		setTrackPositionMilliseconds(position);

		return rvl;
	}
	
	public void setItemNumber(int item, int totalItemNumber) {
		// The string resource takes two arguments: the item number, then the total.
		mItemNumberText.setText(getContext().getString(R.string.playlist_state_of, Integer.toString(item) ,Integer.toString(totalItemNumber)));
	}
	
	public void setPlayStateRepeat(LoopMode repeat) {
		mLoopMode = repeat;
		// Any other value, including null, shows the "none" text while the value itself is still
		// stored.
		if (repeat == LoopMode.ALL) {
			mLoopText.setText(R.string.player_state_repeat);
		} else if (repeat == LoopMode.ONE){
			mLoopText.setText(R.string.player_state_one);
		}else
			mLoopText.setText(R.string.player_state_none);
	}

	public void setPlayStateShuffle(boolean shuffle) {
		mIsShuffle = shuffle;
		if (shuffle)
			mShuffleText.setText(R.string.player_state_shuffle);
		else
			mShuffleText.setText(R.string.player_state_linear);
	}

	public void setOnPlayerStateListener(OnPlayerStateListener l) {
		mOnPlayerStateListener = l;
	}
	
	/**
	 * Flips the stored flag, updates the label, and then reports the new value.
	 */
	private void onShuffle() {
		setPlayStateShuffle(!mIsShuffle);
        if(mOnPlayerStateListener != null){
        	mOnPlayerStateListener.onClickShuffle(mIsShuffle);
        }
	}
	
	private void onLoop() {
		// Cycles ALL → ONE → NONE → ALL.
		if (mLoopMode == LoopMode.ALL) {
			mLoopMode = LoopMode.ONE;
		}else if (mLoopMode == LoopMode.ONE) {
			mLoopMode = LoopMode.NONE;
		}else
			mLoopMode = LoopMode.ALL;

		setPlayStateRepeat(mLoopMode);

        if(mOnPlayerStateListener != null){
        	mOnPlayerStateListener.onClickLoop(mLoopMode);
        }
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.loop_text:
			onLoop();
			break;
			
		case R.id.shuffle_text:
			onShuffle();
			break;
		}
	}
	@Override
	public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
		// During a drag only the elapsed label follows the thumb; the seek is reported once, on
		// release.
		if(fromUser)
			mTimeElapsed.setText(convertElapsedTimeToReadableString(seekBar.getProgress()));
	}
	@Override
	public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
		// The released position, in milliseconds, is the seek target given to the listener.
		int position = seekBar.getProgress();
		
        if(mOnPlayerStateListener != null){
        	mOnPlayerStateListener.onStopTrackingTouch(position);
        }

		Log.d(TAG, "seekbar.progress=" + String.valueOf(position));
	}
	
	public void setFieldsToDefault() {
		setTrackDurationMilliseconds(0);
		setTrackPositionMilliseconds(0);
		// A fixed literal, unlike setItemNumber, which uses a string resource.
		mItemNumberText.setText("0 of 0");
		mShuffleText.setText(R.string.player_state_shuffle_switch);
		mLoopText.setText(R.string.player_state_loop_switch);
	}
	
	public interface OnPlayerStateListener {
		abstract void onStopTrackingTouch(int position);
		abstract void onClickLoop(LoopMode loopMode);
		abstract void onClickShuffle(boolean isShuffle);
	}

	private String convertMillisecondsToReadableString(int milliseconds) {
		return convertElapsedTimeToReadableString(milliseconds);
	}

	private String convertElapsedTimeToReadableString(int milliseconds) {
		// Integer division truncates: 59999 ms gives 59 s, shown as "00:59".
		return DateUtils.formatElapsedTime(milliseconds / 1000);
	}
}

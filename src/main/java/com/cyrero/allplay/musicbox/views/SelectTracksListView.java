/*
 * Keeps a list of MediaContent items, shows their track titles in a ListView, and forwards taps on
 * the Clear and Play buttons to an OnSelectTracksListener. The Clear button does not empty the
 * list itself; a caller has to call clearTrack. Every addTrack or clearTrack rebuilds the adapter
 * from the whole list.
 */
package com.cyrero.allplay.musicbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.content.MediaContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a list view displaying the items selected by the user
 * Contains also two button, to clear the selection and to start playing the selection
 */
public class SelectTracksListView extends LinearLayout implements View.OnClickListener {
	private ListView mListView;

	private Button mButtonClear, mButtonPlay;
	private Context mContext;
	/**
	 * Insertion-ordered, and duplicates are allowed; the adapter holds a copy of the titles, not
	 * this list.
	 */
	private List<MediaContent> mList;
	private OnSelectTracksListener mOnSelectTracksListener;
	
	public SelectTracksListView(Context context) {
		super(context);
		initView(context);
	}

	public SelectTracksListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
        // Must be created before getData runs for the first adapter below; at that point the
        // adapter is empty.
        mList = new ArrayList<MediaContent>();

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_select_list, this, true);

		mListView = (android.widget.ListView)findViewById(R.id.select_tracks_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String> ( mContext, android.R.layout.simple_list_item_1, getData() );
		mListView.setAdapter(adapter);

		mButtonClear = (Button)findViewById(R.id.button_clear);
		mButtonPlay = (Button)findViewById(R.id.button_play);

        mButtonClear.setOnClickListener(this);
        mButtonPlay.setOnClickListener(this);
	}
	private List<String> getData(){
		List<String> data = new ArrayList<String>();

		// Shows mTrackTitle only, with entries listed in insertion order.
		for(MediaContent media : mList) {
			data.add(media.mTrackTitle);
		}

        return data;
    }
	private void refresh(){
		// A new adapter with a fresh title copy is made on every change, so the work grows with
		// list size.
		ArrayAdapter<String> adapter = new ArrayAdapter<String> ( mContext, android.R.layout.simple_list_item_1, getData() );
		mListView.setAdapter(adapter);
	}
	/**
	 * Adding the same item twice shows it twice.
	 */
	public void addTrack(MediaContent media) {
		mList.add(media);
		refresh();
	}
	public void clearTrack(){
		mList.clear();
		refresh();
	}
	public void setOnSelectTracksListener(OnSelectTracksListener l) {
		mOnSelectTracksListener = l;
	}
	/**
	 * Only notifies the listener; mList is left untouched.
	 */
	private void onClear(){
        if(mOnSelectTracksListener != null){
        	mOnSelectTracksListener.onClickClear();
        }
	}
	private void onPlay(){
        if(mOnSelectTracksListener != null){
        	mOnSelectTracksListener.onClickPlay();
        }
	}
	/**
	 * Without a listener both buttons do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch( v.getId()) {
		case R.id.button_clear:
			onClear();
			break;
			
		case R.id.button_play:
			onPlay();
			break;
		}		
	}	
	public interface OnSelectTracksListener {
		abstract void onClickClear();
		abstract void onClickPlay();
	}
}

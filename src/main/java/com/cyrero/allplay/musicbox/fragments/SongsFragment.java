/*
 * Lists songs from a cursor produced by a MediaListLoader, which arrives in the arguments under
 * "LOADER". The fragment is its own loader callback: onCreateLoader asks that MediaListLoader for
 * a cursor loader, and onLoadFinished swaps the cursor into SongsAdapter and refreshes the "play
 * all" count. Tapping a row opens a SongsListDialog for that one song. The play-all button builds
 * a MediaContent for every row and opens the dialog with the whole list.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.content.MediaContent;
import com.cyrero.allplay.musicbox.content.MediaListLoader;
import com.cyrero.allplay.musicbox.views.SongsListDialog;

import java.util.ArrayList;
import java.util.List;

public class SongsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	/**
	 * Passed to every MediaContent built from a cursor row.
	 */
	private static final Uri MEDIA_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	private static final int AUDIO_LIST_LOADER = 1;
	private MediaListLoader mTrackLoader;
	private SongsAdapter mAdapter;
	private TextView mTextPlayAllNum;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_songs, container, false);
        
        // Setting a click listener, even a null one, makes the root clickable, so taps on empty
        // space stop here instead of reaching views underneath.
        v.setOnClickListener(null);
        ListView listView = (ListView) v.findViewById(R.id.list_songs);
        mTextPlayAllNum = (TextView) v.findViewById(R.id.play_all_num);
        TextView title = (TextView) v.findViewById(R.id.songs_play_title);
        
        v.findViewById(R.id.songs_play_all).setOnClickListener(mOnClickListener);
        mTrackLoader = getArguments().getParcelable("LOADER");
        // The title comes from the loader only when it isn't a target fragment; otherwise the
        // layout's own text stays.
        if(!mTrackLoader.isTargetFragment()){
	        title.setText(mTrackLoader.getLoaderTitle());
        }
		getLoaderManager().initLoader(AUDIO_LIST_LOADER, null, this);


        // The adapter starts with no cursor and is filled in onLoadFinished.
        mAdapter = new SongsAdapter(getActivity().getApplicationContext(), null);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mOnItemClickListener);
        customViewActionBarOnMusic();
        return v;
    }
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Cursor c = mAdapter.getCursor();
			// The cursor must sit on the tapped row before MediaContent reads its columns.
			c.moveToPosition(position);
			MediaContent media = new MediaContent(c, MEDIA_URI);
			if(media!=null){
				 SongsListDialog dialog = new SongsListDialog(getActivity(), media);
				 dialog.showDialog();
			}
		}
	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			List<MediaContent> listMedias = new ArrayList<MediaContent>();
			Cursor c = mAdapter.getCursor();
			// Walks every row and leaves the cursor on the last one. The adapter moves the cursor
			// itself before each bind.
			for(int i=0;i<mAdapter.getCount();i++){
				c.moveToPosition(i);
				MediaContent media = new MediaContent(c, MEDIA_URI);
				listMedias.add(media);
			}
			SongsListDialog dialog = new SongsListDialog(getActivity(), listMedias);
			dialog.showDialog();
		}
	};
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return mTrackLoader.getCursorLoader(getActivity().getApplicationContext());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);
		// The count shown is the number of rows in the new cursor, and it becomes 0 for an empty
		// result.
		mTextPlayAllNum.setText(getString(R.string.special_item_play_all_num, String.valueOf(mAdapter.getCount())));
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader resets.
		mAdapter.swapCursor(null);
	}
	
	private class SongsAdapter extends CursorAdapter{
		private final LayoutInflater mInflater;

		@SuppressWarnings("deprecation")
		public SongsAdapter(Context context, Cursor c) {
			// FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for content
			// changes.
			super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView title = (TextView)view.findViewById(R.id.title);
			title.setText(cursor.getString(cursor.getColumnIndex("title")));
			TextView artistName = (TextView) view.findViewById(R.id.subtitle);
			artistName.setText(cursor.getString(
					cursor.getColumnIndex("artist")));
			ImageView image = (ImageView) view.findViewById(R.id.image_thumb_music);
			// Thumbnails cycle through four drawables by row position. For example, row 5 gives 5
			// % 4 = 1, which is the second image.
			int i = cursor.getPosition() % 4;
			int[] imageArray = new int[]{
					R.drawable.thumb_small_music_01,
					R.drawable.thumb_small_music_02,
					R.drawable.thumb_small_music_03,
					R.drawable.thumb_small_music_04
					};
			image.setImageResource(imageArray[i]);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated with no parent; bindView fills it in later.
			View view = mInflater.inflate(R.layout.fragment_songs_list_item, null, false);
			return view;
		}
		
	}
}

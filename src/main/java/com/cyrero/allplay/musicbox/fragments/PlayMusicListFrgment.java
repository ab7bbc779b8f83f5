/*
 * Shows the track queue of the currently selected player, highlights the current track, and lets
 * the user start a track by tapping it or clear the queue. onCreateView takes the shared playback
 * manager from the application and wires up the list, the clear button and the custom action bar.
 * onResume registers for playlist callbacks and refreshes; onPause unregisters. Each playlist
 * callback calls refreshList, which rebuilds the adapter on the UI thread. Taps and clears reach
 * the player's Zone only when the selected player is a PlayBackManagerControllerPlayer.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.adapters.FragmentSwitchAdapter;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.CurrentTrackInfo;
import com.cyrero.allplay.musicbox.content.PlayBackManager;
import com.cyrero.allplay.musicbox.content.PlayBackManagerControllerPlayer;
import com.cyrero.allplay.musicbox.content.PlayBackManagerPlayer;
import com.cyrero.allplay.musicbox.views.CustiomViewActionBar;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;
import java.util.List;

public class PlayMusicListFrgment extends BaseFragment implements AdapterView.OnItemClickListener,
		PlayBackManager.OnPlaylistChangedListener {
	public static final String TAG = "PlayMusicListFrgment";

	private ListView playMusicList;

	private PlayBackManager mPlayBackManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Set here and used without a null check by onResume, onPause, getData and the adapter, so
		// those all depend on onCreateView having run first.
		mPlayBackManager = MusicBoxControllerApplication.getPlayerManager();

		View v = inflater.inflate(R.layout.fragment_play_music_list, container,
				false);

		// Setting a listener, even a null one, makes the root view clickable, so taps on empty
		// areas are consumed here instead of passing to views behind the fragment.
		v.setOnClickListener(null);
		playMusicList = (ListView) v.findViewById(R.id.playmusiclist);
		playMusicList.setOnItemClickListener(this);
        v.findViewById(R.id.musiclist_clear).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                clearPlaylist();
            }
        });
		CustiomViewActionBar custiomActionBar = getCustiomViewActionBar();
		FragmentSwitchAdapter fragmentSwitchAdapter = getFragmentSwitchAdapter();
		// The action bar is configured only when both helpers exist; otherwise the list works
		// without any bar changes.
		if (custiomActionBar != null && fragmentSwitchAdapter != null) {
			customViewActionBarTitleShowPlayerName();
			custiomActionBar
					.showLeftSide(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (getActivity() != null) {
								getActivity().onBackPressed();
							}
						}
					});
			custiomActionBar.showLeftIcon();
			custiomActionBar.showLeftText(R.string.actionbar_back);

			// The right side, which shows the album image, also goes back, just like the left
			// side.
			custiomActionBar
					.showRightSide(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (getActivity() != null) {
								getActivity().onBackPressed();
							}
						}
					});
			custiomActionBar.showRightIconForAlbumImg(null);
			custiomActionBar.noShowRightText();

			// 显示弹出控制选择页
			custiomActionBar.showBottomPlayerControlBar();

		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is paired with removal in onPause, so callbacks arrive only while the
		// fragment is resumed. The refresh picks up any playlist changes made while it was paused.
		mPlayBackManager.addOnPlaylistChangedListener(this);
		refreshList();
	}

	@Override
	public void onPause() {
		mPlayBackManager.removeOnPlaylistChangedListener(this);
		super.onPause();
	}

	private void updatePlayMusicList() {
		if (mPlayBackManager != null) {
			// A new adapter is built on every refresh, which resets the scroll position, so the
			// next lines scroll back to the playing row.
			ArrayAdapter<MediaItem> adapter = new MediaContentAdapter(
					getActivity(), getData());
			if (playMusicList != null) {
				playMusicList.setAdapter(adapter);
				playMusicList.setSelectionFromTop(getIndexPlaying(), 0);
			}
		}
	}

	/**
	 * Returns the zone's playing index, or 0 when the player is not a controller player, has no
	 * zone, or reports a negative index. For example, -1 becomes 0, so setSelectionFromTop always
	 * gets a usable row.
	 */
	private int getIndexPlaying() {
		int index = 0;
		PlayBackManagerPlayer curSelectedPlayer = mPlayBackManager
				.getCurrentSelectedPlayer();
		if (curSelectedPlayer instanceof PlayBackManagerControllerPlayer) {
			PlayBackManagerControllerPlayer player = (PlayBackManagerControllerPlayer) curSelectedPlayer;
			Zone zone = player.getZone();
			if (zone != null) {
				index = zone.getIndexPlaying();
				if (index < 0) {
					index = 0;
				}
			}
		}
		return index;
	}

	public void refreshList() {
		if (!isRemoving()) {
			Activity activity = getActivity();
			if (activity != null) {
				// Playlist callbacks may arrive off the UI thread, so the list update is posted to
				// it.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Checked again because the fragment may start being removed between
						// posting and running.
						if (!isRemoving()) {
							updatePlayMusicList();

							CurrentTrackInfo trackInfo = mPlayBackManager
									.getCurrentSelectedPlayer()
									.getCurrentTrackInfo();

							// 更新右上角指定播放的头像
							if (trackInfo != null) {
								CustiomViewActionBar custiomActionBar = getCustiomViewActionBar();
								if (custiomActionBar != null) {
									custiomActionBar
											.showRightIconForAlbumImg(trackInfo.mThumbnailURL);
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * The adapter is built over whatever list getItems returns. An empty list replaces a missing
	 * track list or missing items, so the adapter never receives null.
	 */
	private List<MediaItem> getData() {
		PlayBackManagerPlayer player = mPlayBackManager
				.getCurrentSelectedPlayer();
		List<MediaItem> items = null;

		if (player.getCurrentTracksList()!=null && player.getCurrentTracksList().getItems()!=null) {
			items = player.getCurrentTracksList().getItems();
		} else {
			items = new ArrayList<MediaItem>();
		}

		return items;
	}

	// 点击单元播放
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is passed directly as the playlist index, which works because the rows
		// come from the same track list that getData returns.
		PlayBackManagerPlayer selectedPlayer = mPlayBackManager
				.getCurrentSelectedPlayer();
		if (selectedPlayer instanceof PlayBackManagerControllerPlayer) {
			PlayBackManagerControllerPlayer controllerPlayer = (PlayBackManagerControllerPlayer) selectedPlayer;
			Zone zone = controllerPlayer.getZone();
			if (zone != null) {
				zone.playAsync(position, null);
			}
		}
	}

	/**
	 * Renders one queue row per MediaItem and styles the current track differently from the
	 * others.
	 */
	private class MediaContentAdapter extends ArrayAdapter<MediaItem> {
		FragmentActivity context;

		MediaContentAdapter(FragmentActivity context, List<MediaItem> list) {
			super(context, R.layout.play_track_list_item, list);
			this.context = context;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			ViewHolder viewHolder;
			View view = row;
			// New rows are inflated and their child views cached in a ViewHolder. Recycled rows
			// reuse the holder stored in their tag.
			if (view == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				view = inflater
						.inflate(R.layout.play_track_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.numText = (TextView) view.findViewById(R.id.track_num);
				viewHolder.image = (ImageView) view.findViewById(R.id.track_state);
				viewHolder.titleText = (TextView) view
						.findViewById(R.id.track_title);
				viewHolder.durationText = (TextView) view
						.findViewById(R.id.track_duration);
				view.setTag(viewHolder);
			}
			viewHolder = (ViewHolder) view.getTag();

			MediaItem mediaContent = getItem(position);
			CurrentTrackInfo currentTrackInfo = mPlayBackManager
					.getCurrentSelectedPlayer().getCurrentTrackInfo();

			
			// Row numbers are one-based: position 0 displays as 1.
			viewHolder.numText.setText(String.valueOf(position + 1));
			viewHolder.titleText.setText(mediaContent.getTitle());
			viewHolder.durationText.setText(trackDurationToString(mediaContent.getDuration()));

			PlayBackManagerPlayer player = mPlayBackManager
					.getCurrentSelectedPlayer();
			// Both branches set the colors, the icon visibility and the ellipsize mode, so a
			// recycled row keeps no styling from the position it showed before.
			if (position == player.getCurrentTrackIndex()) {
				viewHolder.numText.setTextColor(context.getResources().getColor(
						R.color.touchable_orange));
				viewHolder.titleText.setTextColor(context.getResources().getColor(
						R.color.touchable_orange));
				viewHolder.image.setVisibility(View.VISIBLE);
				viewHolder.durationText.setVisibility(View.VISIBLE);
				viewHolder.durationText.setTextColor(context.getResources()
						.getColor(R.color.touchable_orange));


				// Both PAUSED and STOPPED show the pause icon; any other state, or no track info,
				// keeps whatever drawable the recycled row had.
				if ((currentTrackInfo != null) && (currentTrackInfo.mCurrentPlayState == CurrentTrackInfo.TrackPlayState.PAUSED)) {

					viewHolder.image.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.icon_select_device_pause));
				} else if ((currentTrackInfo != null) && (currentTrackInfo.mCurrentPlayState == CurrentTrackInfo.TrackPlayState.PLAYING)) {

					viewHolder.image.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.icon_select_device_play));
				} else if ((currentTrackInfo != null) && (currentTrackInfo.mCurrentPlayState == CurrentTrackInfo.TrackPlayState.STOPPED)) {
					viewHolder.image.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.icon_select_device_pause));
				}
				// A marquee only scrolls while the TextView is selected. A repeat limit of -1
				// makes it repeat indefinitely.
				viewHolder.titleText.setSelected(true);
				viewHolder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				viewHolder.titleText.setMarqueeRepeatLimit(-1);// 一直播放
			} else {
				viewHolder.numText.setTextColor(context.getResources().getColor(
						R.color.text_white));
				viewHolder.titleText.setTextColor(context.getResources().getColor(
						R.color.text_white));

				viewHolder.image.setVisibility(View.INVISIBLE);
				viewHolder.durationText.setVisibility(View.VISIBLE);
				viewHolder.durationText.setTextColor(context.getResources()
						.getColor(R.color.text_white));
				// Rows that are not current are truncated with a trailing ellipsis instead of
				// scrolling.
				viewHolder.titleText.setEllipsize(TextUtils.TruncateAt.END);
			}
			return view;
		}
	}

	/**
	 * Holds a row's child views so that getView avoids repeated findViewById calls.
	 */
	private class ViewHolder {
		public TextView numText;
		public ImageView image;
		public TextView titleText;
		public TextView durationText;
	}

	/**
	 * Converts milliseconds to minutes and zero-padded seconds. For example, 185000 gives s=185,
	 * min=3, sec=5, which displays as "3:05". Minutes are not wrapped into hours, so 3725000
	 * displays as "62:05". Leftover milliseconds are dropped by integer division.
	 */
	private String trackDurationToString(int duration) {
		int s = duration / 1000;
		int min = s / 60;
		int sec = s % 60;
		return new StringBuilder().append(String.valueOf(min)).append(":")
				.append(sec < 10 ? "0" : "")
				.append(String.valueOf(sec)).toString();
	}

    /**
     * Clearing is requested asynchronously with no callback. The list updates later through
     * onPlaylistChanged once the zone reports the change.
     */
    private void clearPlaylist() {
        PlayBackManagerPlayer selectedPlayer = mPlayBackManager.getCurrentSelectedPlayer();
        if (selectedPlayer instanceof PlayBackManagerControllerPlayer) {
            PlayBackManagerControllerPlayer controllerPlayer = (PlayBackManagerControllerPlayer) selectedPlayer;
            Zone zone = controllerPlayer.getZone();
            if (zone != null) {
                zone.clearPlaylistAsync(null);
            }
        }
    }

	/**
	 * A change of the current index triggers a full rebuild, so the highlight and scroll position
	 * follow the new track.
	 */
	@Override
	public void onPlaylistCurrentIndexChanged(Zone zone,int index) {
		refreshList();
	}

	/**
	 * Changes to the next index do not affect anything this list shows, so they are ignored.
	 */
	@Override
	public void onPlaylistNextIndexChanged(Zone zone, int index) {}

	@Override
	public void onPlaylistChanged(Zone zone) {
		refreshList();
    }
}

/*
 * Adapter for the settings bar's player list. initData loads every party-mode player from the
 * application's PlayBackManager into mData, one map per row. Rows whose ID belongs to the current
 * selected player's group are marked with the checked drawable. If there are no players, or none
 * is in the current group, the hosting MusicBoxActivity is switched to "PlayerListFragment". A
 * row's settings button opens SettingsDetailFragment for that player. Tapping the row's info area
 * selects the zone that contains the player. GroupPlayersTask sends currentPlayerList to the
 * manager as the membership of mSelectedZone on a background thread.
 */
package com.cyrero.allplay.musicbox.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.PlayBackManager;
import com.cyrero.allplay.musicbox.content.PlayBackManagerControllerPlayer;
import com.cyrero.allplay.musicbox.content.PlayBackManagerPlayer;
import com.cyrero.allplay.musicbox.fragments.SettingsDetailFragment;
import com.github.snowdream.android.util.Log;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SettingsBarPlayerAdapter extends BaseAdapter {

	/**
	 * Each row map holds "playerName", "playerId", "selectStatus" (a drawable id) and "player"
	 * (the Player object).
	 */
	private List<Map<String, Object>> mData;
	private Context mContext;
	private LayoutInflater mInflater;
	private PlayBackManager mPlaybackManager;
	private List<Player> playersList;
	private FragmentActivity fragmentActivity;
	/**
	 * Members of the current group, or an empty list when the selected player is not a controller
	 * player.
	 */
	private List<Player> currentPlayerList;
	/**
	 * The manager's players without its first entry, so index i here is manager index i+1.
	 */
	private List<PlayBackManagerPlayer> backPlayerList;

	/**
	 * Holds the most recently bound row. Click handling reads only its view ids, which are the
	 * same in every row.
	 */
	private ViewHolder viewHolder;

	private PlayBackManagerPlayer currentGroupManagerPlayer;
	private Zone mSelectedZone;
	private String currentGroupId;

	private final String TAG = "SettingsBarPlayerAdapter:";

	public SettingsBarPlayerAdapter(FragmentActivity fragActivity) {
		mContext = fragActivity.getApplicationContext();
		fragmentActivity = fragActivity;

		mInflater = LayoutInflater.from(mContext);
		initData();
	}

	public void initData() {

		mPlaybackManager = MusicBoxControllerApplication.getPlayerManager();
		playersList = mPlaybackManager.getAllPlayPartyModePlayers();
		backPlayerList = getData();

		// getPlayerID is called on the result right away, so the manager must have a selected
		// player at this point.
		currentGroupManagerPlayer = mPlaybackManager
				.getCurrentSelectedPlayer();
		currentGroupId = currentGroupManagerPlayer.getPlayerID();
		Log.d(TAG, "currentGroupId:" + currentGroupId);
		currentPlayerList = getCurrentPlayersInGroup(currentGroupId);
		if (currentPlayerList == null) {
			currentPlayerList = new ArrayList<Player>();
		}

		mSelectedZone = mPlaybackManager.getCurrentZone();
		// When the manager has no current zone, the zone of the selected controller player is used
		// instead.
		if (currentGroupManagerPlayer instanceof PlayBackManagerControllerPlayer
				&& mSelectedZone == null) {
			PlayBackManagerControllerPlayer controllerPlayer = (PlayBackManagerControllerPlayer) currentGroupManagerPlayer;
			mSelectedZone = controllerPlayer.getZone();
		}

		initPlayerList(playersList);
	}

	/**
	 * Returns null when the ID is unknown or the player is not of the controller type; initData
	 * turns null into an empty list.
	 */
	private List<Player> getCurrentPlayersInGroup(String parentZoneID) {
		PlayBackManager playManager = MusicBoxControllerApplication
				.getPlayerManager();
		PlayBackManagerPlayer parentPlayer = playManager
				.getPlayerWithID(parentZoneID);

		List<Player> groupedPlayerList = null;
		if (parentPlayer != null
				&& parentPlayer.getPlayerType().equals(PlayBackManagerControllerPlayer.PLAYERTYPE)) {
			PlayBackManagerControllerPlayer allPlayPlayerParent = (PlayBackManagerControllerPlayer) parentPlayer;
			groupedPlayerList = allPlayPlayerParent.getGroupedPlayerList();

		}

		return groupedPlayerList;

	}

	private void initPlayerList(List<Player> list) {
		mData = new ArrayList<Map<String, Object>>();
		// With no players, mData stays empty, so getCount returns 0 and the list is blank while
		// navigation moves away.
		if (list.size() == 0) {

			showGoToOnPlayerListFragment();

		} else {
			boolean hasAnCurrentPlayer = false;
			for (int i = 0; i < list.size(); i++) {
				Player player = list.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("playerName", player.getDisplayName());
				map.put("playerId", player.getID());
				Log.d(TAG, map.get("playerName") + "----" + i);
				Log.d(TAG, map.get("playerId") + "----" + i);
				boolean isCurrentPlay = false;
				// Membership is decided by comparing ID strings, not object identity.
				if (currentPlayerList != null && currentPlayerList.size() != 0) {
					for (int j = 0; j < currentPlayerList.size(); j++) {

						Player cPlayer = currentPlayerList.get(j);

						if (player.getID().equals(cPlayer.getID())) {
							isCurrentPlay = true;
							hasAnCurrentPlayer = true;
							break;
						}
					}
				}
				if (isCurrentPlay) {
					map.put("selectStatus", R.drawable.icon_checkmark_checked);
				} else {
					map.put("selectStatus", R.drawable.icon_checkmark_unchecked);
				}
				map.put("player", player);
				mData.add(map);
			}
			
			// For example, if three players are listed but none is in the current group, all three
			// rows are still built and the player list fragment is opened.
			if (!hasAnCurrentPlayer) {
				showGoToOnPlayerListFragment();
			}
		}
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row gets its holder stored as a tag; a recycled row reuses the holder from that
		// tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.settings_bar_player_list, null);
			viewHolder.playerSelectedImage = (ImageView) convertView
					.findViewById(R.id.settings_bar_player_list_select);
			viewHolder.playerNameTextView = (TextView) convertView
					.findViewById(R.id.settings_bar_player_list_name);
			viewHolder.playerNameSettingsImageView = (ImageButton) convertView
					.findViewById(R.id.settings_bar_player_list_address);
			viewHolder.playerNameLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.settings_bar_player_list_info);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.playerSelectedImage
				.setBackgroundResource((Integer) mData.get(position).get(
						"selectStatus"));
		viewHolder.playerNameTextView.setText(mData.get(position)
				.get("playerName").toString());
		// A new listener is attached on each bind, so a recycled row reports its current position
		// rather than an older one.
		viewHolder.playerNameSettingsImageView
				.setOnClickListener(new PlayerNameSettingsImageButtonListener(
						position));
		viewHolder.playerNameLinearLayout
				.setOnClickListener(new PlayerNameSettingsImageButtonListener(
						position));

		return convertView;
	}

	public final class ViewHolder {
		public ImageView playerSelectedImage;
		public TextView playerNameTextView;
		public ImageButton playerNameSettingsImageView;
		public LinearLayout playerNameLinearLayout;

	}

	class PlayerNameSettingsImageButtonListener implements View.OnClickListener {

		private int position;

		PlayerNameSettingsImageButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			// The settings button and info area are told apart by resource id.
			if (vid == viewHolder.playerNameSettingsImageView.getId()) {
				Log.d(TAG, "position:" + position);
				SettingsDetailFragment settingsFragment = new SettingsDetailFragment();
				Bundle args = new Bundle();
				String playerId = (String) mData.get(position).get("playerId");
				Log.d(TAG, "playerId:" + playerId);
				args.putString("playerId", playerId);
				settingsFragment.setArguments(args);
				goFragment(settingsFragment, "SETTINGSDETAILFRAGMENT");

			} else if (vid == viewHolder.playerNameLinearLayout.getId()) {
				
				Player selectedPlayer = (Player) mData.get(position).get(
						"player");
				// Acts only for a player outside the current group. contains relies on Player's
				// equals method.
				if (backPlayerList != null && selectedPlayer != null
						&& !currentPlayerList.contains(selectedPlayer)) {
					for (int i = 0; i < backPlayerList.size(); i++) {
						PlayBackManagerPlayer playBackManagerPlayer = backPlayerList
								.get(i);
						// Every entry in backPlayerList is assumed to be a
						// PlayBackManagerControllerPlayer.
						PlayBackManagerControllerPlayer controllerPlayer = (PlayBackManagerControllerPlayer) playBackManagerPlayer;
						Zone tmpZone = controllerPlayer.getZone();
						List<Player> tmPlayers = tmpZone.getPlayers();
						// The loop does not stop at the first match, so if several zones contain
						// the player, the last matching zone is the one selected.
						if (tmPlayers != null && tmPlayers.contains(selectedPlayer)) {
							// backPlayerList lacks the manager's first player, hence the offset
							mPlaybackManager.setSelectedPlayer(i+1);
							try {
								// Any exception from switching zones is logged and the click ends
								// without further action.
								mPlaybackManager.setCurrentZone(tmpZone, true);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Shows a spinner dialog on the UI thread, calls manipulateZone in the background, then
	 * dismisses the dialog and refreshes the list.
	 */
	private class GroupPlayersTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog mProgressDialog;

		GroupPlayersTask() {
			mProgressDialog = new ProgressDialog(fragmentActivity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setIndeterminate(false);
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(fragmentActivity
					.getString(R.string.groupingplayersdialog_progress_message));
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Uses currentPlayerList as captured in initData, not a fresh copy from the manager.
			Set<Player> playerList = transformListToSet(currentPlayerList);
			if (playerList != null) {
				PlayBackManager manager = MusicBoxControllerApplication
						.getPlayerManager();
				// mSelectedZone must be non-null. The flag passed is true when the zone already
				// holds more than one player.
				manager.manipulateZone(mSelectedZone, playerList,
						mSelectedZone.getPlayers().size() > 1);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the list is redrawn.
			mProgressDialog.cancel();
			notifyDataSetChanged();
		}

		private Set<Player> transformListToSet(List<Player> currentPlayerList) {
			// With no comparator, TreeSet requires Player to be Comparable. Duplicates are removed
			// by compareTo and the set is sorted by it.
			Set<Player> playersSet = new TreeSet<Player>();
			if (currentPlayerList == null || currentPlayerList.size() == 0) {
				// the returned set is empty
				return playersSet;
			} else {
				for (int i = 0; i < currentPlayerList.size(); i++) {
					playersSet.add(currentPlayerList.get(i));
				}
			}
			return playersSet;
		}
	}

	private void goFragment(Fragment fragment, String tag) {

		// Unlike FragmentSwitchAdapter, this uses no custom animations, and the new fragment is
		// pushed on top of the existing back stack.
		fragmentActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.musicbox_content, fragment, tag)
				.addToBackStack(tag).commit();

	}

	private void showGoToOnPlayerListFragment() {
		// Does nothing when the adapter is not hosted by MusicBoxActivity.
		if (fragmentActivity instanceof MusicBoxActivity) {
			MusicBoxActivity mainActivity = (MusicBoxActivity) fragmentActivity;
			
			Log.d(TAG, "change fragment to plyerlist form showGoToOnPlayerListFragment");
			mainActivity.getFragmentSwitchAdapter().change("PlayerListFragment");
		}
	}

	private List<PlayBackManagerPlayer> getData() {

		List<PlayBackManagerPlayer> players = new ArrayList<>();
		players.addAll(mPlaybackManager.getPlayers());
		// Drops the manager's first player. This is why the click handler adds one to the index.
		players.remove(0);
		return players;
	}
}

/*
 * Builds the settings view and fills its list from a SettingsBarPlayerAdapter. The adapter is made
 * anew each time the view is created, bound to the hosting activity.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.adapters.SettingsBarPlayerAdapter;

/** The Players tab of the settings: every player, ticked when in the selected zone. */
public class SettingsBarPlayerFragment extends Fragment {
	public static final String TAG = "SETTINGSBARPLAYERFRAGMENT";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false, since the fragment manager adds the returned view to
		// the container itself.
		View rootView = inflater.inflate(R.layout.fragment_settings_top_bar_left, container, false);
		ListView list = (ListView) rootView.findViewById(R.id.settings_bar_player_list);
		list.setAdapter(new SettingsBarPlayerAdapter(getActivity()));
		return rootView;
	}
}

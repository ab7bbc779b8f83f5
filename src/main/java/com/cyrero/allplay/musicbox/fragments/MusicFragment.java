/*
 * Shows the root music menu as a list of text entries and opens the screen that matches the entry
 * tapped. Network music and music services appear only when ControllerUtils.isAllPlayerIp reports
 * false for the activity; the on-device and settings entries are always listed. A tap is routed by
 * comparing the tapped text with the same string resources that built the list, and each target
 * fragment is opened through goFragment under its own tag. The lifecycle overrides only call
 * through and log.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.adapters.FragmentSwitchAdapter;
import com.cyrero.allplay.musicbox.musicservices.MusicServicesFragment;
import com.cyrero.allplay.musicbox.utils.ControllerUtils;
import com.cyrero.allplay.musicbox.views.CustiomViewActionBar;
import com.cyrero.dlna.cybergarageAndroid.frgment.DMSFragment;
import com.github.snowdream.android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Root fragment for music browsing
 */
public class MusicFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "MUSICFRAGMENT";

    public static final int SHOW_SETTINGS_REQUEST = 1000;
    public static final int SEND_LOGS_REQUEST = 1001;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Log.d(TAG, "on attach.");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        Log.d(TAG, "on create view.");

        // The container is passed for layout parameters, but false keeps the inflater from
        // attaching the view, since the fragment manager adds it.
        View v = inflater.inflate(R.layout.fragment_music, container, false);

        // stopping the touch event to be propagated to the fragments under it
        v.setOnClickListener(null);

        ListView list = (ListView) v.findViewById(R.id.list_options);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this
                .getActivity(),
                R.layout.list_item_right_arrow,
                R.id.item_with_right_arrow,
                getData());

        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        CustiomViewActionBar customActionBar = getCustiomViewActionBar();
        FragmentSwitchAdapter fragmentSwitchAdapter = getFragmentSwitchAdapter();
        // The action bar is set up only when both the bar and the fragment switch adapter exist;
        // otherwise it is left unchanged.
        if (null != customActionBar && null != fragmentSwitchAdapter) {
            customViewActionBarTitleShowPlayerName();
            customActionBar.noShowLeftSide();
            customViewActionBarRightShowNowPlaying();
            customActionBar.showBottomPlayerControlBar();
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "on start.");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "on resume.");
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "on pause.");
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d(TAG, "on stop.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "on destroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.d(TAG, "on detach.");
    }

    /**
     * The order here is the order on screen. For example, when isAllPlayerIp is true the list
     * holds only two entries: on-device music and settings.
     */
    private List<String> getData() {

        List<String> data = new ArrayList<String>();

        data.add(getString(R.string.musicfragment_music_on_device));
        if (!ControllerUtils.isAllPlayerIp(getActivity())) {
            data.add(getString(R.string.musicfragment_music_on_network));
            data.add(getString(R.string.musicfragment_music_services));
        }
        data.add(getString(R.string.musicfragment_music_settings));

        return data;
    }

    /**
     * Matching by text means each target depends on getData using the same string resources. A
     * tapped entry that matches none of them does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

        ListView lv = (ListView) parent;
        String item = (String) lv.getItemAtPosition(position);

        if (item.equals(getString(R.string.musicfragment_music_on_device))) {
            MusicOnDeviceFragment musicOnLocal = new MusicOnDeviceFragment();
            goFragment(musicOnLocal, "MUSICONLOCALFRAGMENT");
        } else if (item.equals(getString(R.string.musicfragment_music_on_network))) {
            DMSFragment fragment = new DMSFragment();
            goFragment(fragment, "DMSFragment");
        } else if (item.equals(getString(R.string.musicfragment_music_services))) {
            MusicServicesFragment musicServices = new MusicServicesFragment();
            goFragment(musicServices, "MUSIC SERVICES");
        } else if (item.equals(getString(R.string.musicfragment_music_settings))) {
            SettingsBarFragment settingsFragment = new SettingsBarFragment();
            goFragment(settingsFragment, "SETTINGSBARFRAGMENT");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }
}

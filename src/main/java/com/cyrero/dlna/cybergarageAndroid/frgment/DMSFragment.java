/*
 * Lists the friendly names of the media servers that AllShareProxy knows, and keeps the list
 * current through the device broadcasts while the fragment is resumed. Creating the view starts or
 * repeats the search. A click selects that server, empties the stack of folder listings and opens
 * DMSContentFragment.
 */
package com.cyrero.dlna.cybergarageAndroid.frgment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.fragments.BaseFragment;
import com.cyrero.dlna.cybergarageAndroid.adapter.ContentManager;
import com.cyrero.dlna.cybergarageAndroid.proxy.AllShareProxy;
import com.cyrero.dlna.cybergarageAndroid.proxy.IDeviceChangeListener;
import com.cyrero.dlna.cybergarageAndroid.upnp.DMSDeviceBrocastFactory;

import org.cybergarage.upnp.Device;

import java.util.ArrayList;
import java.util.List;

/** The media servers on the network; picking one opens its folders. */
public class DMSFragment extends BaseFragment implements AdapterView.OnItemClickListener, IDeviceChangeListener {
    public static final String TAG = "DMSFragment";
    private AllShareProxy mAllShareProxy;
    private DMSDeviceBrocastFactory mBrocastFactory;
    private ArrayAdapter<String> mAdapter;
    /**
     * Kept in the same order as the adapter's names, so a clicked position indexes the matching
     * device.
     */
    private List<Device> mDevices = new ArrayList<Device>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_music, container, false);
        // Even with a null listener this makes the root view clickable, so touches stop here
        // instead of reaching views behind it.
        v.setOnClickListener(null);
        ListView list = (ListView) v.findViewById(R.id.list_options);
        mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_right_arrow, R.id.item_with_right_arrow,
                new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        mAllShareProxy = AllShareProxy.getInstance(getActivity());
        mBrocastFactory = new DMSDeviceBrocastFactory(getActivity());
        mAllShareProxy.startSearch();
        customViewActionBarOnMusic();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and refreshed at once, so changes missed while paused are
        // picked up.
        mBrocastFactory.registerListener(this);
        refreshDevices();
    }

    @Override
    public void onPause() {
        mBrocastFactory.unRegisterListener();
        super.onPause();
    }

    @Override
    public void onDeviceChange(boolean isSelDeviceChange) {
        refreshDevices();
    }

    private void refreshDevices() {
        // A copy from the proxy, so devices arriving later do not shift positions until the next
        // refresh rebuilds both lists.
        mDevices = mAllShareProxy.getDMSDeviceList();
        mAdapter.clear();
        for (Device device : mDevices) {
            mAdapter.add(device.getFriendlyName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mAllShareProxy.setDMSSelectedDevice(mDevices.get(position));
        // The previous server's listings are dropped so that browsing the new server starts with
        // an empty stack.
        ContentManager.getInstance().clear();
        goFragment(new DMSContentFragment(), DMSContentFragment.TAG);
    }
}

/*
 * Shows the AllPlay device networks that the host activity found in its last Wi-Fi scan, and
 * connects the phone to the one the user taps. The fragment keeps no list of its own: the adapter
 * reads the host's list through IHandleHttpConnOnUI for every count and row, so a finished scan
 * only has to call onScanWifiCompleted to refresh the view. Scans start on resume and on
 * swipe-to-refresh. A tap selects the device and, once the phone is on that device's network,
 * moves the host's pager to the router page.
 */
package com.cyrero.httpconnect.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.github.snowdream.android.util.Log;

public class AllPlayListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, IHandleHttpConnOnUI.IScanWifiCallBack, SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "AllPlayListFragment";
	private ScanAllPlayListAdapter adapter;
	private IHandleHttpConnOnUI handleHttpConn;
	private SwipeRefreshLayout swipeLayout;
	/** Holds the connect check, which onDestroy cancels. */
	private Handler mHandler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement IHandleHttpConnOnUI, since every list, scan and connect call
		// goes through it; any other host is logged and finished.
		if (activity instanceof IHandleHttpConnOnUI) {
			handleHttpConn = (IHandleHttpConnOnUI) getActivity();

		} else {
			Log.e(TAG, Log.getStackTraceString(new Throwable()));
			activity.finish();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "on create view.");
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_scan_allplay_swipe, container, false);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		// The adapter is built with the view, not in onCreate, so each new view gets a fresh
		// adapter bound to the activity's inflater.
		adapter = new ScanAllPlayListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		view.findViewById(R.id.wifiSubLayout).setOnClickListener(this);
		// Now init swipe container
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);

		// Set RGB
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_green_light);
		// Set Listener
		swipeLayout.setOnRefreshListener(this);

		return view;
	}

	@Override
	public void onPause() {
		Log.d(TAG, "on pause stop wifi scan.");
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "on resume start wifi scan.");
		// Each resume asks the host for a new scan; its result comes back through
		// onScanWifiCompleted.
		handleHttpConn.handleScanWifiOnClick();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes straight into the host's device list, the same list getCount sizes, so
		// rows and taps stay in step until the next scan refills it.
		final ScanResult network = handleHttpConn.handleGetAllPlayWiFiNetwork().get(position);
		handleHttpConn.handleSetSelectedDevice(network);

		// If the phone is already on the tapped device's network, no connect is needed and the
		// pager goes straight to the router page.
		if (handleHttpConn.handleGetCurrentNetwork() != null && handleHttpConn.handleGetCurrentNetwork().SSID != null && handleHttpConn.handleGetCurrentNetwork().SSID.equals(network.SSID)) {
			handleHttpConn.setCurrentFragmentItem(IHandleHttpConnOnUI.ITEM_FRAGMENT_SCANROUTER);
		} else {
			final ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.dialog_init_app));
			// A null password is passed; handleConnectToAP forwards it with the SSID and
			// capabilities to the Wi-Fi manager.
			handleHttpConn.handleConnectToAP(network, null);
			// Give the connection time to settle before checking the current network
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The result is checked once, 6000 ms after the connect request, unless the
					// screen has gone by then. If the phone is not on the chosen SSID, the page
					// stays put and only a log line records it.
					progressDialog.dismiss();
					if (handleHttpConn.handleGetCurrentNetwork() == null) {
						Log.d(TAG, "handleHttpConn.handleGetCurrentNetwork() == null");
					} else if (handleHttpConn.handleGetCurrentNetwork().SSID == null) {
						Log.d(TAG, "handleHttpConn.handleGetCurrentNetwork().SSID == null");
					} else if (!handleHttpConn.handleGetCurrentNetwork().SSID.equals(network.SSID)) {

						Log.d(TAG, "CurrSSID:" + handleHttpConn.handleGetCurrentNetwork().SSID+";Ssid:"+network.SSID);
					} else {
						handleHttpConn.setCurrentFragmentItem(IHandleHttpConnOnUI.ITEM_FRAGMENT_SCANROUTER);
					}
				}
			}, 6000);
			progressDialog.show();
		}
	}

	@Override
	public void onDestroy() {
		// Passing null removes every pending runnable and message on this handler, not only the
		// connect check.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public void onScanWifiCompleted() {
		// Update view.
		Log.d(TAG, "on wifi scan completed.");
		// The host may call back after the fragment has detached, when getActivity is null, and
		// the update is then skipped; runOnUiThread keeps the view changes on the UI thread
		// whatever thread the host calls from.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					// Ends the swipe spinner started through onRefresh, then redraws the rows from
					// the host's refilled list.
					swipeLayout.setRefreshing(false);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		// A swipe starts the same scan as onResume; the spinner stops in onScanWifiCompleted.
		handleHttpConn.handleScanWifiOnClick();
	}

	private class ScanAllPlayListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ScanAllPlayListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return handleHttpConn.handleGetAllPlayWiFiNetwork().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag
			// only when convertView is null.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.list_item_scan_allplay, null);
				holder.img = (ImageView) convertView.findViewById(R.id.imageView);
				holder.wifiSsid = (TextView) convertView.findViewById(R.id.wifiSsid);
				holder.wifiSummary = (TextView) convertView.findViewById(R.id.wifiSummer);
				holder.imgConnect = (ImageButton) convertView.findViewById(R.id.imageConnect);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ScanResult network = handleHttpConn.handleGetAllPlayWiFiNetwork().get(position);
			ScanResult currNetwork = handleHttpConn.handleGetCurrentNetwork();
			if (network != null) {
				holder.wifiSsid.setText(network.SSID);

				// The row for the network the phone is on shows the connected text and a disabled
				// settings button; setFocusable(false) keeps the button from taking focus so the
				// row's item click still fires. Other rows show the tap-to-connect text and hide
				// the button.
				if (currNetwork != null && network.SSID.equals(currNetwork.SSID)) {
					holder.img.setBackgroundResource(R.drawable.allplay_connected_01);
					holder.wifiSummary.setText(R.string.wifi_connect_success);
					holder.imgConnect.setVisibility(View.VISIBLE);
					holder.imgConnect.setImageResource(R.drawable.settings_icon);
					holder.imgConnect.setFocusable(false);
					holder.imgConnect.setEnabled(false);
				} else {
					holder.img.setBackgroundResource(R.drawable.allplay_connected_01);
					holder.wifiSummary.setText(R.string.touch_connect);
					holder.imgConnect.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	final class ViewHolder {
		public ImageView img;
		public ImageButton imgConnect;
		public TextView wifiSsid;
		public TextView wifiSummary;

	}
}

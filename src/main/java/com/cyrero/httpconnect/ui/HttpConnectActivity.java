/*
 * Runs an onboarding flow on a two-page ViewPager, the AllPlay device list on page 0 and the
 * router list on page 1, and serves both pages through IHandleHttpConnOnUI. Each scan from
 * IskWifiManager is split by SSID into a device list and a router list, then only the fragment on
 * the current page is told to redraw. The user picks a device, which moves the phone onto its
 * network, then a router; handleHttpConn passes the device name, router and password to
 * HttpConnectManager, moves the phone onto the router and, 8 s later, shows the success step.
 * Launched with a device-name extra, the activity starts on the router page, Back finishes it, and
 * success returns a result instead of the dialog.
 */
package com.cyrero.httpconnect.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.content.Consts;
import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;
import com.cyrero.allplay.musicbox.adapters.FragAdapter;
import com.cyrero.allplay.musicbox.views.ConnectDialog;
import com.cyrero.allplay.musicbox.views.DialogSingleButtonPrompt;
import com.cyrero.allplay.musicbox.views.DialogTowButtonPrompt;
import com.cyrero.httpconnect.content.ConnectTag;
import com.cyrero.httpconnect.content.HttpConnectManager;
import com.cyrero.httpconnect.content.HttpConnectManagerListener;
import com.cyrero.httpconnect.wifimanager.IskWifiManager;
import com.cyrero.httpconnect.wifimanager.WifiManagerListener;
import com.github.snowdream.android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HttpConnectActivity extends ActionBarActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, IHandleHttpConnOnUI, WifiManagerListener {

	private static final String TAG = "HttpConnectActivity";
	/**
	 * Shared with HttpConnectManager, which receives it in onCreate; dismissed here when the HTTP
	 * connect completes.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Device tapped on page 0; each scan leaves this SSID out of mDeviceList.
	 */
	private ScanResult mSelectedDevice;
	/**
	 * Router chosen on page 1; handleHttpConn needs it, the device and mDeviceName all set before
	 * it acts.
	 */
	private ScanResult mSelectedTarget;
	/**
	 * Both lists are cleared and refilled in place on each scan, never replaced, so the references
	 * the getters return stay current.
	 */
	private List<ScanResult> mDeviceList = new ArrayList<ScanResult>();
	private List<ScanResult> mTargetList = new ArrayList<ScanResult>();
	private String mDeviceName;
	private ViewPager mViewPager;
	private TextView mTitleRight;
	private TextView mTitleLeft;
	/**
	 * Scan dialog; a new one is made for each scan and dismissed 2000 ms after results arrive.
	 */
	private ProgressDialog progressDialog;

	/**
	 * True when launched with a device-name extra; it changes the start page, what Back does and
	 * how a successful connect ends.
	 */
	private boolean flagFromSetting = false;
	private IskWifiManager mIskWifiManager;
	private HttpConnectManager mHttpConnectManager;

	private FragmentPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIskWifiManager = new IskWifiManager(this);
		mProgressDialog = new ProgressDialog(this);
		// HttpConnectManager takes the shared progress dialog, so that dialog is created first.
		mHttpConnectManager = new HttpConnectManager(this, mProgressDialog);
		setContentView(R.layout.layout_onboarding);
		ActionBar actionBar = getSupportActionBar();
		// Turn off showing title.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.solid_actionbar_bg));
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar, null);
		actionBar.setCustomView(actionBarLayout);

		mTitleRight = (TextView) actionBarLayout.findViewById(R.id.tv_title_right);
		mTitleRight.setOnClickListener(this);
		mTitleLeft = (TextView) actionBarLayout.findViewById(R.id.tv_title_back);
		mTitleLeft.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		String deviceName = null;
		if (bundle != null) {
			deviceName = bundle.getString(Consts.Onboarding.Device.Name);
		}

		mViewPager = (ViewPager) findViewById(R.id.viewpager_onboarding);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new AllPlayListFragment());
		fragments.add(new RouterListFragment());

		adapter = new FragAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(adapter);
		if (deviceName != null) {
			flagFromSetting = true;
			mViewPager.setCurrentItem(ITEM_FRAGMENT_SCANROUTER);
		} else {
			mViewPager.setCurrentItem(ITEM_FRAGMENT_SCANALLPLAY);
			mTitleRight.setText("");
			mTitleLeft.setText(R.string.actionbar_skip);
		}

		// The listener is added after the first setCurrentItem, so the initial page choice fires
		// no onPageSelected and starts no scan.
		mViewPager.addOnPageChangeListener(this);
	}

	@Override
	public void setCurrentFragmentItem(int id) {
		mViewPager.setCurrentItem(id);
	}

	@Override
	public void onPause() {
		Log.d(TAG, "on pause.");
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "on resume.");
	}

	@Override
	protected void onDestroy() {
		// Stops the Wi-Fi manager this activity created in onCreate.
		mIskWifiManager.stop();
		Log.d(TAG, "on destroy.");
		super.onDestroy();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Labels follow the page: on the router page right is Skip and left is Back; on the device
		// page left is Skip and right is blank. onClick acts on these texts, and every page change
		// also starts a new scan.
		if (position == ITEM_FRAGMENT_SCANROUTER) {
			mTitleRight.setText(R.string.actionbar_skip);
			mTitleLeft.setText(R.string.actionbar_back);
		} else if (position == ITEM_FRAGMENT_SCANALLPLAY) {
			mTitleRight.setText("");
			mTitleLeft.setText(R.string.actionbar_skip);
		}

		handleScanWifiOnClick();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_title_back:
			case R.id.tv_title_right:
				// The action depends on the label's text, not on which side was tapped, so the
				// labels set in onPageSelected decide what a tap does.
				if (v instanceof TextView) {
					TextView text = ((TextView) v);
					if (text.getText().toString().equals(getString(R.string.actionbar_skip))) {
						goToMusicBoxActivity();
					} else if (text.getText().toString().equals(getString(R.string.actionbar_back))) {
						if (flagFromSetting) {
							finish();
						} else {
							// Clearing the chosen device lets the next scan list it again before
							// returning to the device page.
							handleSetSelectedDevice(null);
							setCurrentFragmentItem(ITEM_FRAGMENT_SCANALLPLAY);
						}
					} else if (text.getText().toString().equals(getString(R.string.actionbar_refresh))) {
						handleScanWifiOnClick();
					}
				}
				break;
		}
	}

	private boolean isAllPlaySSID(String ssid) {
		boolean isAllplaySSID = false;
		if (ssid != null) {
			// Both plain and quoted SSIDs are accepted; e.g. AJ_Box and "Home_AJ" in quotes match,
			// Home and null do not.
			isAllplaySSID = ssid.startsWith("AJ_") || ssid.endsWith("_AJ") || ssid.startsWith("\"AJ_") || ssid.endsWith("_AJ\"");
		}
		return isAllplaySSID;
	}

	@Override
	public void handleScanWifiOnClick() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.wifi_activity_scanning));
		// progressDialog is dismissed 2 s after the results arrive, in onScanResultComplete.
		mIskWifiManager.scanForWifi(this, this, null);
		progressDialog.show();

	}

	@Override
	public void onScanResultComplete(List<ScanResult> results) {
		Log.d(TAG, "on scan result complete");
		// The scan dialog is dismissed and the Wi-Fi manager unregistered 2000 ms later, after the
		// lists below have been refilled.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(progressDialog != null) progressDialog.dismiss();
				mIskWifiManager.unregisterWifiManager();
			}
		}, 2000);

		mDeviceList.clear();
		mTargetList.clear();
		if (results != null) {
			for (ScanResult scan : results) {
				if (this.isAllPlaySSID(scan.SSID)) {
					// The chosen device is left out; other AJ networks go to the device list and
					// all the rest to the router list. Example: with AJ_A selected, results AJ_A,
					// AJ_B, Home give devices [AJ_B] and targets [Home].
					if (mSelectedDevice == null || !scan.SSID.equals(mSelectedDevice.SSID)) {
						mDeviceList.add(scan);
					}
				} else {
					mTargetList.add(scan);
				}
			}

		}

		if (flagFromSetting) {
			// From settings no device was tapped, so the device is taken from the network the
			// phone is on.
			setSelectedDeviceForCurrentNetwork();
		}
		// Only the fragment for the current page gets the callback; the other page redraws after
		// its own scan, which selecting that page starts.
		Fragment currentFragment = adapter.getItem(mViewPager.getCurrentItem());
		if (currentFragment instanceof IScanWifiCallBack) {
			IScanWifiCallBack callback = (IScanWifiCallBack) currentFragment;
			callback.onScanWifiCompleted();
		}
	}

	private void setSelectedDeviceForCurrentNetwork() {
		for (ScanResult network : this.handleGetAllPlayWiFiNetwork()) {
			// Each match overwrites the selection, so the last matching network in the list wins;
			// the current network is looked up again on every pass.
			if (this.handleGetCurrentNetwork() != null && this.handleGetCurrentNetwork().SSID != null && this.handleGetCurrentNetwork().SSID.equals(network.SSID)) {
				this.handleSetSelectedDevice(network);
			}
		}
	}

	@Override
	public void handleHttpConn() {
		// Does nothing until device, router and device name are all set.
		if (mSelectedDevice != null && mSelectedTarget != null && mDeviceName != null) {
			boolean canConn = false;
			boolean isWep = IskWifiManager.getScanResultWep(mSelectedTarget.capabilities);
			int wpaVersion = IskWifiManager.getScanResultWpaVersion(mSelectedTarget.capabilities);
			String wpaSuites = IskWifiManager.getScanResultWpaSuites(mSelectedTarget.capabilities);
			Log.d(TAG, "Selected Target.capabilities:[" + mSelectedTarget.capabilities + "]");
			Log.d(TAG, "wpa version:[" + wpaVersion + "],wap suites:[" + wpaSuites + "]");
			// Only open networks and WPA/WPA2-PSK networks are supported
			if (isWep == false && wpaVersion == 0) {
				canConn = true;
			}
			if ((wpaVersion == 2 || wpaVersion == 3) && "PSK".equals(wpaSuites)) {
				canConn = true;
			}
			// Example: isWep false with wpaVersion 0 passes; wpaVersion 2 or 3 with suites "PSK"
			// passes; any other mix, such as WEP or a suite other than "PSK", gets the note dialog
			// and no connect.
			if (canConn == false) {
				DialogSingleButtonPrompt noteDialog = new DialogSingleButtonPrompt(this, R.style.passwordAuthDialog, this.getString(R.string.httpconnect_dialog_note_title),
						this.getString(R.string.httpconnect_dialog_note_message), this.getString(R.string.httpconnect_dialog_note_positive));

				noteDialog.show();
			} else {
				ConnectDialog dialog = new ConnectDialog(this, mSelectedTarget.SSID, new ConnectDialog.OnConnectListener() {

					@Override
					public void onConnect(ConnectDialog connectDialog) {
						// A null from the dialog becomes an empty password; the final copy lets
						// the completion callback reuse the same value.
						String inputPassword = connectDialog.getInputPassword() != null ? connectDialog.getInputPassword() : "";
						final String targetPassword = inputPassword;
						mHttpConnectManager.httpConn(mDeviceName, mSelectedTarget, inputPassword, new HttpConnectManagerListener() {

							@Override
							public void onHttpConnectComplete(ConnectTag schedule) {
								// schedule is not read here; completion dismisses the dialog
								// shared with HttpConnectManager and moves the phone on to the
								// router.
								mProgressDialog.dismiss();
								handleHttpConnComplete(mSelectedTarget, targetPassword);
							}
						});
					}
				});
				dialog.showDialog();
			}
		}
	}

	private void handleHttpConnComplete(ScanResult network, String password) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.dialog_init_app));
		// Not cancelable, and the key listener consumes the search key, so the dialog stays up for
		// the whole wait.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});
		// The phone is moved onto the router with the password just entered; the success step
		// follows after a fixed 8000 ms, not on a connection event.
		handleConnectToAP(network, password);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {

					progressDialog.dismiss();
					playerConnectedDialog();
				} catch (IllegalArgumentException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		}, 8000);
		progressDialog.show();
	}

	@Override
	public List<ScanResult> handleGetAllPlayWiFiNetwork() {
		return mDeviceList;
	}

	@Override
	public List<ScanResult> handleGetRouterWiFiNetwork() {
		return mTargetList;
	}

	@Override
	public ScanResult handleGetCurrentNetwork() {
		// Returns the scan entry whose SSID matches the network the phone is on, device list
		// first, then router list; e.g. AJ_B in quotes strips to AJ_B. Returns null when there is
		// no current SSID or it was not in the last scan.
		String ssid = this.mIskWifiManager.getCurrentNetworkSSID();
		if (ssid == null)
			return null;
		// Strip the surrounding quotes from the SSID
		if (ssid.startsWith("\"")) {
			ssid = ssid.substring(1);
		}
		if (ssid.endsWith("\"")) {
			ssid = ssid.substring(0, ssid.length() - 1);
		}
		if (mDeviceList != null) {
			for (ScanResult device : mDeviceList) {
				if (device.SSID.equals(ssid)) {
					return device;
				}
			}
		}
		if (mTargetList != null) {
			for (ScanResult target : mTargetList) {
				if (target.SSID.equals(ssid)) {
					return target;
				}
			}
		}
		return null;
	}

	@Override
	public void handleSetSelectedDevice(ScanResult network) {
		mSelectedDevice = network;
	}

	@Override
	public ScanResult handleGetSelectedDevice() {
		return mSelectedDevice;
	}

	@Override
	public void handleSetSelectedTarget(ScanResult network) {
		mSelectedTarget = network;
	}

	@Override
	public ScanResult handleGetSelectedTarget() {
		return mSelectedTarget;
	}

	@Override
	public void handleSetDeviceName(String name) {
		mDeviceName = name;
	}

	@Override
	public void handleConnectToAP(ScanResult network, String password) {
		// A null network is ignored; a null password is forwarded as is.
		if (network != null) mIskWifiManager.connectToAP(network.SSID, password, network.capabilities);
	}

	private void playerConnectedDialog() {
		// From settings, the caller gets the setting result code and this activity closes without
		// a prompt.
		if (flagFromSetting) {
			setResult(Consts.Onboarding.Setting.ResultCode, new Intent(Consts.Onboarding.Setting.Result));
			finish();
			return;
		}
		final DialogTowButtonPrompt dialog = new DialogTowButtonPrompt(this, R.style.passwordAuthDialog, getString(R.string.player_connected_successful), "",
				getString(R.string.playerconnecteddialg_add_more), getString(R.string.playerconnecteddialg_go_play));
		dialog.setCanceledOnTouchOutside(false);
		// The first listener returns to the device page to set up another player; the second opens
		// MusicBoxActivity.
		dialog.setOnClickListenerButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mViewPager.setCurrentItem(ITEM_FRAGMENT_SCANALLPLAY);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				goToMusicBoxActivity();
			}
		});
		dialog.show();
	}

	private void goToMusicBoxActivity() {
		Intent intent = new Intent(this, MusicBoxActivity.class);
		startActivity(intent);
		// Finishing takes the onboarding screen off the back stack, so Back from the music box
		// does not return here.
		finish();
	}
}

package com.cyrero.httpconnect.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.content.Consts;
import com.cyrero.httpconnect.wifimanager.AuthType;
import com.cyrero.httpconnect.wifimanager.IskWifiManager;
import com.github.snowdream.android.util.Log;

public class RouterListFragment extends Fragment  implements AdapterView.OnItemClickListener,
						View.OnClickListener,IHandleHttpConnOnUI.IScanWifiCallBack,SwipeRefreshLayout.OnRefreshListener{
    private final static String TAG = "RouterListFragment"; 
   
    private IHandleHttpConnOnUI handleHttpConn;
    private ScanRouterListAdapter adapter;
    private SwipeRefreshLayout swipeLayout;
    private EditText mSelectedOnboardText;

    @Override
    public void onAttach(Activity activity){
    	super.onAttach(activity);
    	// The host activity must implement IHandleHttpConnOnUI, because every list, click and
    	// refresh path calls through handleHttpConn. Otherwise the error is logged with a stack
    	// trace, the host is finished and handleHttpConn stays null.
    	if(activity instanceof  IHandleHttpConnOnUI){
    		handleHttpConn = (IHandleHttpConnOnUI) getActivity();
    	}else{
    		Log.e(TAG, Log.getStackTraceString(new Throwable()));
    		activity.finish();
    	}
    }
   
   
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	
    }

    
    /**
     *  Parse the UI of fragment_connect_wifi_swipe.xml
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {                
    	
    	Log.d(TAG,"on create view.");
		super.onCreateView(inflater, container, savedInstanceState);
		
		//Set UI of fragment
		View v = inflater.inflate(R.layout.fragment_connect_wifi_swipe, container, false);
		
		//parse the scanned wifi list view.
		ListView listView = (ListView) v.findViewById(R.id.connect_wifi_list);
		// The adapter keeps no list of its own. It reads the host's router list each time it needs
		// a count or a row.
		adapter = new ScanRouterListAdapter(getActivity());

	    //Set the list view adapter.
		listView.setAdapter(adapter);
		//Set the click listener on wifi list.
		listView.setOnItemClickListener(this);
		//Set click handle on select device name
		v.findViewById(R.id.device_name_image).setOnClickListener(this);
		//Set the Input Device Name edit text
        mSelectedOnboardText = (EditText) v.findViewById(R.id.input_device_name);
        //Parse the UI for SwipeRefresh layout
        swipeLayout = (SwipeRefreshLayout) v
                  .findViewById(R.id.swipe_connect_wifi);
		//Set color on swipe refreh UI.
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
                                      android.R.color.holo_blue_light,
                                      android.R.color.holo_green_light,
                                      android.R.color.holo_green_light);
        //Set on swipe listener for swipe refresh
        swipeLayout.setOnRefreshListener(this);
		
		return v;
	}
    
    @Override
    public void onPause(){
    	Log.d(TAG,"on pause.");
    	
    	super.onPause();
    }
    
            
    @Override
    public void onResume(){
    	super.onResume();
    	Log.d(TAG,"on resume.");
    	
    }


    /**
     *   Set the name name of device. It will display under the Input Device Name. 
     */
    
    private void setInitSelectedOnboardText() {
        // This runs after every completed scan, so it replaces whatever the user has typed in the
        // name field.
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        
        // Intent extras take precedence. When the intent has any extras, the name comes only from
        // the onboarding device name extra, and the field keeps its current text if that key is
        // absent. With no extras, the field is cleared and then filled from the selected device's
        // SSID.
        if (bundle != null) {
            String uniqueID = bundle.getString(Consts.Onboarding.Device.Name);
            if(uniqueID != null){
                //Get the name of selected device in OnBoarding Windows.
                mSelectedOnboardText.setText(uniqueID);
            }
        } else {
            mSelectedOnboardText.setText(null);
            ScanResult selectedDevice = handleHttpConn.handleGetSelectedDevice();
            
            // If there is no selected device or no SSID, the field stays empty.
            if(selectedDevice != null && selectedDevice.SSID != null) {
                //Set the onboard device name to mSelectedOnboardText
                mSelectedOnboardText.setText(trimAJ(selectedDevice.SSID));
            }
        }
    }
    
    
    /**
     * Removes surrounding whitespace, then one leading "AJ_" and one trailing "_AJ". For example,
     * " AJ_Kitchen_AJ " gives "Kitchen", and "AJ_" alone gives an empty string. A null input is
     * returned as null.
     */
    private String trimAJ(String uniqueID) {
        if (uniqueID == null)
            return null;
        
        uniqueID = uniqueID.trim();
        if(uniqueID.startsWith("AJ_")){
            uniqueID  = uniqueID.substring(3);
        }
        if(uniqueID.endsWith("_AJ")){
            // The string ends with "_AJ", so the last occurrence is the suffix itself and only
            // those three characters are cut.
            int lastUnderLine = uniqueID.lastIndexOf("_AJ");
            uniqueID = uniqueID.substring(0,lastUnderLine);
        }
        
        return uniqueID;
    }
    
    /**
     * The click listener for wifis list
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long itemID) {
    	//Get the selected router
    	ScanResult selectedRouter=handleHttpConn.
    			             handleGetRouterWiFiNetwork().get(itemPosition);
    	//Set selected target
    	handleHttpConn.handleSetSelectedTarget(selectedRouter);
    	
    	//Get the device name that user input.
    	String deviceName = mSelectedOnboardText.getText().toString();
    	
    	// Surrounding spaces are dropped, so a name made only of whitespace counts as empty below.
    	if (deviceName != null) {
    	    deviceName = deviceName.trim();
    	}
    	
    	// The tapped router was stored as the target before these checks, so it stays selected
    	// even when a dialog appears instead. The connection starts only when there is a selected
    	// device and a non-blank name.
    	if (handleHttpConn.handleGetSelectedDevice()==null) {
            //Popup alter to inform user that no device to connect.
    	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(R.string.menu_onboarding);
            alertDialog.setMessage(R.string.dialog_onbarding_no_select_device);
            alertDialog.create().show();
        } else if(deviceName==null || "".equals(deviceName)){
            //Popup alter to inform user to enter the device name.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                    getActivity());           
            alertBuilder.setMessage(R.string.device_name_enter_tip);
            alertBuilder.create().show();
        }else{
            //Set the device Name to handle.
            handleHttpConn.handleSetDeviceName(deviceName);
            //Start the HTTP connection.
            handleHttpConn.handleHttpConn();
        }
    }
    
  
 @Override
 public void onClick(View originView) {
 }
 
  
    /**
     * 
     * Stop the refresh indicator and update the Wi-Fi list after a scan.
     *   
     */
    @Override
    public void onScanWifiCompleted() {
    	// The views and adapter are changed inside runOnUiThread because they may only be touched
    	// on the UI thread.
    	Log.d(TAG,"on wifi scan completed.");
    	//Directly update the Wi-Fi list view..
    	getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This ends the spinner that the swipe started in onRefresh.
				swipeLayout.setRefreshing(false);
				adapter.notifyDataSetChanged();
				setInitSelectedOnboardText();
			}
		});
    }
    
    /*
     * Set the signal image based on security type and its signal level.
     */
    private int getSignalImage(ScanResult scanResult) {
        int iconResource = R.drawable.ic_signal_wifi_blue_26x24dp_secure_4;
        int signalLevel = scanResult.level;
        
        AuthType authType = IskWifiManager.getScanResultSecurity(scanResult.capabilities);
        // ANY and OPEN use the open icon set; every other auth type uses the secured set. Levels
        // are in dBm. At -65 or above the icon shows 4 bars, down to -72 it shows 3, down to -80
        // it shows 2, down to -90 it shows 1, and below -90 it shows 0. For example, -75 dBm on a
        // secured network gives secure_2.
        if (authType.equals(AuthType.ANY) || authType.equals(AuthType.OPEN)) {
            // this is open wifi
            if (signalLevel >= -65) {
                iconResource = R.drawable.ic_signal_wifi_blue_26x24dp_4;
            } else if (signalLevel >= -72) {
                iconResource = R.drawable.ic_signal_wifi_blue_26x24dp_3;
            } else if (signalLevel >= -80) {
                iconResource = R.drawable.ic_signal_wifi_blue_26x24dp_2;
            } else if (signalLevel >= -90) {
                iconResource = R.drawable.ic_signal_wifi_blue_26x24dp_1;
            } else if (signalLevel < -90) {
                iconResource = R.drawable.ic_signal_wifi_blue_26x24dp_0;
            }
        } else {
            // this WLAN is encrypted
            if (signalLevel >= -65) {
                iconResource = R.drawable.ic_signal_wifi_blue_26x24dp_secure_4;
            } else if (signalLevel >= -72) {
                iconResource = R.drawable.ic_signal_wifi_blue_26x24dp_secure_3;
            } else if (signalLevel >= -80) {
                iconResource = R.drawable.ic_signal_wifi_blue_26x24dp_secure_2;
            } else if (signalLevel >= -90) {
                iconResource = R.drawable.ic_signal_wifi_blue_26x24dp_secure_1;
            } else if (signalLevel < -90) {
                iconResource = R.drawable.ic_signal_wifi_blue_26x24dp_secure_0;
            }
        }
        
        return iconResource;
    }
    
   
	/*
	 * Rescan Wi-Fi on swipe refresh.
	 */
	@Override
	public void onRefresh() {
        // This only starts a scan. The spinner stops and the list is redrawn when
        // onScanWifiCompleted runs.
        handleHttpConn.handleScanWifiOnClick();
	}
	
    //Adapter of Scan Router List 
    private class ScanRouterListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
 
        public ScanRouterListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
 
        public int getCount() {
            // Because this reads the host's current list every time, notifyDataSetChanged after a
            // scan is enough to show new results.
            return handleHttpConn.handleGetRouterWiFiNetwork().size();
        }
 
        public Object getItem(int position) {
            return null;
        }
 
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
        	ScanResult scanResult = null;
           
        	// Rows are recycled. A new row stores its ViewHolder in the view tag, so a reused row
        	// skips findViewById.
        	if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_scan_router, null);
                //Obtain image view from R.layout.list_item_scan_router
                holder.imgWifi = (ImageView) convertView.findViewById(R.id.wifi_sign_image);
                //Obtain SSID from R.layout.list_item_scan_router
                holder.wifiSsid = (TextView) convertView.findViewById(R.id.connectWifiSSID);
                convertView.setTag(holder);
           } else {
                holder = (ViewHolder) convertView.getTag();
           }
        	
           //Get the Router at position
           scanResult  = handleHttpConn.handleGetRouterWiFiNetwork().get(position);
           if(scanResult != null){
               holder.wifiSsid.setText(scanResult.SSID);
               holder.imgWifi.setImageResource(getSignalImage(scanResult));
           }
           return convertView;
        }
    }
    
    //UI holder for single item in Scanned Router list.
    final class ViewHolder {
        //Signal strength image display for single Wi-Fi item in Scanned Router list
        public ImageView imgWifi;
        //SSID of Wi-Fi
        public TextView wifiSsid; 
    }
}

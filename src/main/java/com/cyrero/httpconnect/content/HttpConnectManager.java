/*
 * Drives a speaker's setup over HTTP as a chain of steps: a probe GET, then POSTs that set the
 * device name, send the Wi-Fi settings, verify them, poll the connect status and finally join.
 * Each step runs in an HttpConnectTask, and its result comes back on the UI thread through call,
 * which starts the next request and records it in mSchedule, so the steps run one after another. A
 * failed request arrives as TAG_ERROR. mSchedule and mErrorCode then decide whether to ask for a
 * password, show an error or report completion; mErrorCode is set on the task's background thread
 * by openHttpConnection and readHttpText. The shared ProgressDialog shows the current step and is
 * dismissed when the chain stops.
 */
package com.cyrero.httpconnect.content;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.utils.Utils;
import com.cyrero.allplay.musicbox.views.DialogPasswordAuth;
import com.cyrero.allplay.musicbox.views.DialogSingleButtonPrompt;
import com.cyrero.allplay.musicbox.views.MessageDialog;
import com.cyrero.httpconnect.wifimanager.IskWifiManager;
import com.github.snowdream.android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Every task is given this object as its Callable, so each HTTP result re-enters call.
 */
public class HttpConnectManager implements Callable{
    private static final String TAG = "HttpConnectManager";
    private static final String URL_ALLPLAY = "http://" + Utils.SPEAKER_SETUP_ADDRESS;
    /**
     * Target of the first GET; a 401 from it is what brings up the password prompt.
     */
    private static final String URL_ALLPLAY_BASE = "http://" + Utils.SPEAKER_SETUP_ADDRESS + "/cgi-bin/luci";
    private static final String URL_ALLPLAY_CONFIG = "http://" + Utils.SPEAKER_SETUP_ADDRESS + "/cgi-bin/luci/config";
    private static final String URL_ALLPLAY_SELECT = "http://" + Utils.SPEAKER_SETUP_ADDRESS + "/cgi-bin/luci/config/select";
    private static final String URL_ALLPLAY_CONNECT = "http://" + Utils.SPEAKER_SETUP_ADDRESS + "/cgi-bin/luci/config/connect";
    private static final String URL_ALLPLAY_VERIFY_CONNECT = "http://" + Utils.SPEAKER_SETUP_ADDRESS + "/cgi-bin/luci/config/verify_connect";
    private static final String URL_ALLPLAY_VERIFY_CONNECTING = "http://" + Utils.SPEAKER_SETUP_ADDRESS + "/cgi-bin/luci/config/verify_connecting";
    private static final String URL_ALLPLAY_CHECK_CONNECT = "http://" + Utils.SPEAKER_SETUP_ADDRESS + "/cgi-bin/luci/config/check_connect_status";
    private static final String URL_ALLPLAY_JOIN = "http://" + Utils.SPEAKER_SETUP_ADDRESS + "/cgi-bin/luci/config/join";
    private Context mContext;
    private HttpConnectManagerListener mHttpConnectManagerListener;
    private MessageDialog mMessageDialog;
    private Dialog mAlertDlg;
    private ProgressDialog mProgressDialog;
    /**
     * Complete Authorization header value, "Basic " plus Base64 text; it stays null until the
     * password dialog is confirmed, and then no header is sent. It is kept across restarts, so
     * every later step reuses it.
     */
    private String mAuth;
    private String mDeviceName;
    private ScanResult mNetwork;
    private String mKey;
    /**
     * Step whose request was last started; it begins as TAG_ERROR, and when a task fails it is the
     * only record of which step failed.
     */
    private ConnectTag mSchedule = ConnectTag.TAG_ERROR;
    private EditText mPwdEditText;
    /**
     * Cause of the latest failure, written on the task's background thread and read in call on the
     * UI thread; it stays null until some request fails.
     */
    private ErrorCode mErrorCode;
    
    /**
     * The caller owns the progress dialog; this constructor only sets its text, makes it
     * non-cancelable and adds a key filter.
     */
    public HttpConnectManager (Context context, ProgressDialog progressDialog) {
        mContext = context;
        mMessageDialog = new MessageDialog(context);
        mProgressDialog = progressDialog;
        mProgressDialog.setMessage(mContext.getString(R.string.conntec_dialog));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        // Returning true consumes the search key so it cannot act on the dialog; every
		        // other key gets default handling, and setCancelable(false) already keeps Back
		        // from closing it.
		        if (keyCode == KeyEvent.KEYCODE_SEARCH) {  
		            return true;  
		        }  
		        return false;  
			}
		});
    }
    
    private void setSchedule(ConnectTag connectTag) {
        mSchedule = connectTag;
    }
    
    private boolean equalSchedule(ConnectTag connectTag) {
        return mSchedule == connectTag;
    }
    
    private void setErrorCode(ErrorCode errorCode) {
        mErrorCode = errorCode;
    }
    
    private boolean equalErrorCode(ErrorCode errorCode) {
        return mErrorCode == errorCode;
    }
    
    /**
     * Failure causes recorded during a request. ResponseCode is set for any status other than 200
     * and 401, even though its code field is 200.
     */
    private enum ErrorCode {
        /**
         * 0:OK
         */
        OK("OK", 0),
        /**
         * 401:Unauthorized
         */
        Unauthorized("Unauthorized", 401),
        /**
         * 200:Response Code
         */
        ResponseCode("Response Code", 200),
        /**
         *5: Networking
         */
        Networking("Networking", 5),
        /**
         * 50:Connection
         */
        Connection("Connection", 50),
        /**
         * 11:Other
         */
        Other("Other", 11);
        
        private String name;
        private int code;
        
        ErrorCode(String name, int code) {
            this.name = name;
            this.code = code;
            
        }
        
        /**
         * Gives the code, then the name, e.g. Unauthorized prints as "401:Unauthorized".
         */
        @Override
        public String toString() {
            return code+":"+name;
        }
    }
    
    /**
     * Advances the chain: each success tag starts the next request and then moves mSchedule to it.
     * This runs on the UI thread, and the task reports back there too, so the new schedule is in
     * place before that request's result can arrive.
     */
    @Override
    public void call(ConnectTag tag, String result) {
        Log.d(TAG, "Schedule="+mSchedule+",tag="+tag);
        switch(tag) {
        case TAG_LUCI : {
            // mAuth is passed along so each later step carries the same header as the probe that
            // succeeded.
            httpConnSelect(mDeviceName, this, mAuth);
            setSchedule(ConnectTag.TAG_SELECT);
            mProgressDialog.setMessage(mContext.getString(R.string.conntec_dialog_setting_device_name));
            break;
        }
        case TAG_SELECT: {
            httpConnConnect(mNetwork, mKey, this, mAuth);
            setSchedule(ConnectTag.TAG_CONNET);
            mProgressDialog.setMessage(mContext.getString(R.string.conntec_dialog_connect_network));
            break;
        }
        case TAG_CONNET: {
            httpConnVerifyConnect(mNetwork, mKey, this, mAuth);
            setSchedule(ConnectTag.TAG_VERIFY_CONNET);
            mProgressDialog.setMessage(mContext.getString(R.string.conntec_dialog_verify_connect));
            break;
        }
        case TAG_VERIFY_CONNET: {
            httpConnCheckConnect(this, mAuth);
            setSchedule(ConnectTag.TAG_CHECK_CONNECT_STATUS);
            mProgressDialog.setMessage(mContext.getString(R.string.conntec_dialog_check_connect_status));
            break;
        }
        case TAG_CHECK_CONNECT_STATUS: {
            // True only for "[ 0 ]", after the join has been sent, so the dialog stays up; any
            // other reply ends the chain here.
            if (checkConnectStatus(result)) {
                mProgressDialog.setMessage(mContext.getString(R.string.conntec_dialog_wait_connect));
            } else {
                mProgressDialog.dismiss();
            }
            break;
        }
        case TAG_JOIN: {
            // A speaker that answers the join before it leaves its access point is done too.
            mProgressDialog.dismiss();
            if (mHttpConnectManagerListener != null) {
                mHttpConnectManagerListener.onHttpConnectComplete(mSchedule);
            }
            break;
        }
        case TAG_ERROR: {
            mProgressDialog.dismiss();
            // The failed step comes from mSchedule, because a failing task reports TAG_ERROR
            // instead of its own tag.
            if (equalSchedule(ConnectTag.TAG_LUCI)) {
                // A 401 on the probe means the speaker wants a password; once one is entered, the
                // whole chain restarts from the probe.
                if (equalErrorCode(ErrorCode.Unauthorized)) {
                    authorized();
                } else {
                    new DialogSingleButtonPrompt(
                            mContext, 
                            R.style.passwordAuthDialog,
                            mContext.getString(R.string.httpconnect_no_network_dialog_title), 
                            mContext.getString(R.string.httpconnect_no_network_dialog_message), 
                            mContext.getString(R.string.httpconnect_no_network_dialog_positive)).show();
                }
            } else if (equalSchedule(ConnectTag.TAG_JOIN)) {
                if (mHttpConnectManagerListener != null) {
                    mHttpConnectManagerListener.onHttpConnectComplete(mSchedule);
                }
            } else {
                String title = mContext.getString(R.string.alert_title_runoffboarding_error);
                String message = mContext.getString(R.string.alert_msg_runonboarding_invalid_state)+":"+String.valueOf(mSchedule);
                if (mErrorCode != null) {
                    // name() here gives the enum constant name, such as ResponseCode, not the
                    // code:name text of toString.
                    message += "\n "+mContext.getString(R.string.alert_msg_invalid_cause)+mErrorCode.name();
                }
                mMessageDialog.showErrorMessage(title, message);
            }
            break;
        }
        // Any tag without a case here, such as TAG_VERIFY_CONNECTING, is ignored and leaves the
        // dialog showing.
        default: {
            break;
        }
        }
}
    
    /**
     * Reads the status reply text. "[ 0 ]" sends the join and moves the schedule to TAG_JOIN, "[ 1
     * ]" shows the password error, and null or any other text returns false with no message.
     */
    private boolean checkConnectStatus(String result) {
        if (result != null) {
            Log.d(TAG, "at check connect status: result="+result);
            if (result.equals("[ 0 ]")) {
                httpConnJoin(mNetwork, mKey, this, mAuth);
                setSchedule(ConnectTag.TAG_JOIN);
                return true;
                
            } else if (result.equals("[ 1 ]")) {
                mMessageDialog.showErrorMessage(mContext.getString(R.string.alert_title_runoffboarding_error),  mContext.getString(R.string.alert_msg_password_error));
                return false;
            }
        }
        return false;
    }
    
    /**
     * Shows the password dialog. Confirming it builds a new mAuth and reruns the chain from the
     * probe; cancelling only closes the dialog, so the chain stays stopped.
     */
    private void authorized() {
        Log.d(TAG, "Authorized");
        mAlertDlg = new DialogPasswordAuth(mContext, R.style.passwordAuthDialog,
                mContext.getString(R.string.onboarding_authorized_allplayer_password));
        if (mAlertDlg instanceof DialogPasswordAuth) {
            
            ((DialogPasswordAuth)mAlertDlg).setOnClickListenerButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDlg.dismiss();
                    mPwdEditText = ((DialogPasswordAuth) mAlertDlg).getPasswordEditText();
                    // The username is fixed as admin and the typed password follows the colon,
                    // e.g. "abc" gives admin:abc before encoding.
                    String userAndPassword = "admin:"+mPwdEditText.getText().toString();
                    // NO_WRAP keeps the Base64 text on a single line, as a header value requires.
                    String auth = Base64.encodeToString(userAndPassword.getBytes(),Base64.NO_WRAP);
                    Log.d(TAG, "Authorization:Basic");
                    mAuth = "Basic "+auth;
                    // Restarts at the probe with the new header, reusing the device name, network
                    // and key stored by the public httpConn.
                    httpConn();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDlg.dismiss();
                }
            });
            mAlertDlg.show();
        }
    }
    
    /**
     * Entry point: stores the inputs every later step reads, then starts the chain. Any mAuth left
     * from an earlier password prompt is kept.
     */
    public void httpConn(String deviceName, ScanResult network, String key, HttpConnectManagerListener listener) {
        this.mDeviceName = deviceName;
        this.mNetwork = network;
        this.mKey = key;
        mHttpConnectManagerListener = listener;
        httpConn();
    }
    
    private void httpConn() {
         // On a first attempt mAuth is null, so the probe goes out with no Authorization header.
         httpConnLuci(this,mAuth);
         setSchedule(ConnectTag.TAG_LUCI);
         mProgressDialog.show();
    }
    
    private void httpConnLuci(Callable callable,String auth) {
        AsyncTask<String, Void, String> task = new HttpConnectTask(callable,ConnectTag.TAG_LUCI,auth);
        task.execute(URL_ALLPLAY_BASE, "GET");
    }
    
    /**
     * Sends the device name to the select page.
     * @param deviceName
     */
    private void httpConnSelect(String deviceName, Callable callable, String auth) {
        AsyncTask<String, Void, String> task = new HttpConnectTask(callable,ConnectTag.TAG_SELECT,auth);
        // Arguments after the URL and method go as name, value pairs; here friendly-name carries
        // the device name and security-pane is sent as No.
        task.execute(URL_ALLPLAY_SELECT, "POST", "friendly-name", deviceName, "security-pane", "No");
    }
    
    /**
     * Sends the network settings and key to the connect page.
     * @param scanResult
     * @param key
     */
    private void httpConnConnect(ScanResult scanResult, String key, Callable callable, String auth) {
        // The wep flag, WPA version and suites are taken from the scan result's capabilities text
        // and sent as form fields next to the SSID and key.
        boolean wep = IskWifiManager.getScanResultWep(scanResult.capabilities);
        int wpaVersion = IskWifiManager.getScanResultWpaVersion(scanResult.capabilities);
        String wpaSuites = IskWifiManager.getScanResultWpaSuites(scanResult.capabilities);
        AsyncTask<String, Void, String> task = new HttpConnectTask(callable,ConnectTag.TAG_CONNET,auth);
        // Only this step adds interface=wifi; the verify and join steps send the same fields
        // without it.
        task.execute(URL_ALLPLAY_CONNECT, "POST", "interface", "wifi",
                "device","radio0", "ssid",scanResult.SSID, "mode", "Master",
                "wep", wep ? "1":"0","wpa_version",String.valueOf(wpaVersion),
                "wpa_suites", wpaSuites,
                "key", key);
    } 

    private void httpConnVerifyConnect(ScanResult scanResult, String key, Callable callable, String auth) {
        boolean wep = IskWifiManager.getScanResultWep(scanResult.capabilities);
        int wpaVersion = IskWifiManager.getScanResultWpaVersion(scanResult.capabilities);
        String wpaSuites = IskWifiManager.getScanResultWpaSuites(scanResult.capabilities);
        AsyncTask<String, Void, String> task = new HttpConnectTask(callable,ConnectTag.TAG_VERIFY_CONNET,auth);
        task.execute(URL_ALLPLAY_VERIFY_CONNECT, "POST", 
                "device","radio0", "ssid",scanResult.SSID, "mode", "Master",
                "wep", wep ? "1":"0","wpa_version",String.valueOf(wpaVersion),
                "wpa_suites", wpaSuites,
                "key", key);
    }
    
    private void httpConnVerifyConnecting(Callable callable, String auth) {
        AsyncTask<String, Void, String> task = new HttpConnectTask(callable,ConnectTag.TAG_VERIFY_CONNECTING,auth);
        task.execute(URL_ALLPLAY_VERIFY_CONNECTING, "POST");
    }
    private void httpConnCheckConnect(Callable callable, String auth) {
        AsyncTask<String, Void, String> task = new HttpConnectTask(callable,ConnectTag.TAG_CHECK_CONNECT_STATUS,auth);
        task.execute(URL_ALLPLAY_CHECK_CONNECT, "POST");
    } 

    /**
     * Sends the same fields as the verify step, but its task makes a single try; see
     * doInBackground.
     */
    private void httpConnJoin(ScanResult scanResult, String key, Callable callable, String auth) {
        boolean wep = IskWifiManager.getScanResultWep(scanResult.capabilities);
        int wpaVersion = IskWifiManager.getScanResultWpaVersion(scanResult.capabilities);
        String wpaSuites = IskWifiManager.getScanResultWpaSuites(scanResult.capabilities);
        AsyncTask<String, Void, String> task = new HttpConnectTask(callable,ConnectTag.TAG_JOIN,auth);
        task.execute(URL_ALLPLAY_JOIN, "POST", 
                "device","radio0", "ssid",scanResult.SSID, "mode", "Master",
                "wep", wep ? "1":"0","wpa_version",String.valueOf(wpaVersion),
                "wpa_suites", wpaSuites,
                "key", key);
    }
    
    /**
     * Returns the response body as text, or "" for every failure, and onPostExecute turns "" into
     * TAG_ERROR.
     */
    private String readHttpText(String urlString, String method, Map<String, String> parameters, String auth, int maxTries) {
        InputStream in = null;
        int count = 0;
        try {
              // Retries only while the server answers with a status other than 200. An exception
              // from openHttpConnection ends the loop at once and yields "".
              do{
                  in = openHttpConnection(urlString, method, parameters, auth);
                  count++;
              }while(in == null && count < maxTries);
        } catch (IOException e1) {
            Log.e("Networking", e1.getLocalizedMessage());
            return "";
        }
        
        int charRead;
        String str = "";
        
        // All tries returned a status other than 200; mErrorCode already holds the cause from the
        // last one.
        if(in == null)
        {
            Log.e(TAG, "open http connection fail.");
            return str;
        }

        InputStreamReader isr = new InputStreamReader(in);
        char[] inputBuffer = new char[2000];
        try {
            // Reads up to 2000 chars at a time and appends each chunk until the reader reports end
            // of stream.
            while((charRead = isr.read(inputBuffer))>0)
            {
                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                str += readString;
                inputBuffer = new char[2000];
            }
            in.close();
        } catch (IOException e) {
            Log.e("Networking", e.getLocalizedMessage());
            // A read failure discards what was already read and returns "" after closing the
            // stream.
            setErrorCode(ErrorCode.Networking);
            try {
                in.close();
            } catch (IOException closeError) {
                Log.e("Networking", closeError.getLocalizedMessage());
            }
            return "";
        }
        
        return str;
    }
    
  /**
   * Sends one request and returns the body stream only for status 200; otherwise it returns null
   * or throws, setting mErrorCode on the way.
   */
  private InputStream openHttpConnection(String urlString, String method, Map<String, String> parameters, String auth) throws IOException
  {
          InputStream in = null;
          int response = -1;
          // Failures while building or opening the URL are thrown before the try below, so they
          // leave mErrorCode unchanged.
          URL url = new URL(urlString);
          URLConnection conn = url.openConnection();
          
          if (!(conn instanceof HttpURLConnection))
                  throw new IOException("Not an HTTP connection.");
          
          try{
                  HttpURLConnection httpConn = (HttpURLConnection) conn;
                  httpConn.setAllowUserInteraction(false);
                  httpConn.setInstanceFollowRedirects(true);
                  if (auth != null) {
                      Log.d(TAG, "Authorization header set");
                      httpConn.setRequestProperty("Authorization", auth);
                  }
                  httpConn.setRequestMethod(method);
                  // A GET sends no body; with output on, the client would turn it into a POST.
                  httpConn.setDoOutput(!"GET".equals(method));
                  httpConn.connect(); 
                  
                  
                  // The body is written after connect(). Values are URL-encoded as UTF-8 but names
                  // are not, and pairs with a null value are skipped, e.g. ssid "My Net" with key
                  // null gives ssid=My+Net and no key field.
                  if(parameters != null){
                      StringBuffer params = new StringBuffer();  
                      /** 
                       * 遍历map中所有参数拼接到params中 
                       */  
                      for (Map.Entry<String, String> element : parameters.entrySet()) {  
                          String field = element.getKey();
                          String v = element.getValue();
                          if (v != null) {
                              String value = URLEncoder.encode(v, "UTF-8");
                              params.append(field)
                                  .append("=") 
                                  .append(value)  
                                  .append("&");
                          }
                      }  
                      // Removes the trailing & left by the last appended pair.
                      params.deleteCharAt(params.length() - 1);
                      
                      /** 
                       * 字符串通过.getBytes()方法转换为byte[]数组 
                       */  
                      byte[] bytes = params.toString().getBytes();  
                      
                      /** 
                       * 将得到的参数通过conn.getOutputStream()方法来进行传递 
                       */  
                      httpConn.getOutputStream().write(bytes);  
                  }
                  
                  // Reading the status sends the request and waits for the reply. Other statuses
                  // close the connection and return null, so readHttpText may try again.
                  response = httpConn.getResponseCode();                   
                  if(response == HttpURLConnection.HTTP_OK) {
                          in = httpConn.getInputStream();            }
                  else {
                      Log.e(TAG, "httpConn Response Code is "+String.valueOf(response));
                      httpConn.disconnect();
                      if (response == HttpURLConnection.HTTP_UNAUTHORIZED) {
                          setErrorCode(ErrorCode.Unauthorized);
                      } else {
                          setErrorCode(ErrorCode.ResponseCode);
                      }
                  }
          }catch (Exception ex)
          {
              // Any failure while sending, such as a bad method or a write error, becomes a
              // Connection error and an IOException, which stops readHttpText's retries at once.
              Log.e("Networking", ex.getLocalizedMessage());
              setErrorCode(ErrorCode.Connection);
              throw new IOException("Error connectiong.");            
          }
          return in;

  }
  
  
  /**
   * Runs one HTTP request in the background and reports the result to the Callable.
   */
  private class HttpConnectTask extends AsyncTask<String, Void, String> {
      /*
       * params[0] : url
       * params[1] : GET or POST
       * params[2..] : name, value pairs
       */
      private Callable mCallable;
      private ConnectTag tag;
      private String auth;
      
      public HttpConnectTask(Callable callable,ConnectTag tag,String auth){
          super();
          this.mCallable = callable;
          this.tag = tag;
          this.auth = auth;
      }
      
      /**
       * Builds parameters only when name, value pairs follow the URL and method and the total
       * count is even; e.g. the select call's six strings give two entries, while the two-string
       * probe sends no body. Because a HashMap holds them, fields go out in its iteration order,
       * not argument order.
       */
      @Override
      protected String doInBackground(String... params) {
          Map<String, String> parameters = null;
          if (params.length > 2 && params.length%2 == 0) {
              parameters = new HashMap<String, String>();
              for (int i=2; i<params.length; i+=2) {
                  parameters.put(params[i], params[i+1]);
              }
          }
          // The join step gets one try and every other step gets three.
          int maxTries = (tag == ConnectTag.TAG_JOIN)? 1 : 3;
          return readHttpText(params[0], params[1], parameters, auth, maxTries);
      }
     
      @Override
      protected void onPostExecute(String result) {
          int i = 0;

          // Logs the body in 2000-char pieces; e.g. 4500 chars logs 0–2000 and 2000–4000 in the
          // loop, then 4000–4500 below.
          while (i*2000+2000 < result.length()) {
              Log.i(TAG, result.substring(i*2000, (i*2000)+2000));
              i++;
          }
          Log.i(TAG, result.substring((i*2000)));
          if (mCallable != null) {
              // An empty result, whether from any failure in readHttpText or from an empty 200
              // body, is reported as TAG_ERROR; any other text is reported under this task's own
              // tag.
              if(result.equals("")) {
                  mCallable.call(ConnectTag.TAG_ERROR, result);
              } else {
                  mCallable.call(tag, result);
              }
          }
      }
  }



}

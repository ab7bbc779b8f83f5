/*
 * Builds a title-less popup that shows a network SSID, a password field, a show-password checkbox
 * and Connect and Cancel actions. The constructor inflates and wires the whole view at once, so
 * showDialog can be called right after construction. Connect passes this dialog to
 * OnConnectListener.onConnect before dismissing it, and the callback reads the typed text through
 * getInputPassword. Touching outside the popup does not close it.
 */
package com.cyrero.allplay.musicbox.views;

import android.app.Dialog;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;

public class ConnectDialog implements View.OnClickListener {
	private Context mContext;

	private Dialog mDialog;
	private View mView;
	private TextView mSSIDTV;
	private String mSSID;
	private EditText mWifiPasswordET;
	private String mInputPassword;
	private TextView mConnectTV;
	private TextView mCancelTV;
	private CheckBox mShowPasswordCB;

	private OnConnectListener mConnectListener;

	public ConnectDialog(Context context, String ssid, OnConnectListener connectListener) {
		mContext = context;
		mSSID = ssid;
		mConnectListener = connectListener;
		createDialog();
	}

	// 创建一个dialog
	private void createDialog() {
		// 加载自定义dialog布局
		mView = LayoutInflater.from(mContext).inflate(R.layout.custom_connect_dialog_new, null);
		// 定义dialog
		mDialog = new Dialog(mContext, R.style.passwordAuthDialog);
		Window window = mDialog.getWindow();
		// Forces the dialog window out of fullscreen mode and sizes it to its content rather than
		// filling the screen.
		window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(false);

		// 获取布局中的控件
		mWifiPasswordET = (EditText) mView.findViewById(R.id.wifi_password);
		mSSIDTV = (TextView) mView.findViewById(R.id.wifi_ssid);
		mSSIDTV.setText(mSSID);
		mConnectTV = (TextView) mView.findViewById(R.id.connect);
		mConnectTV.setOnClickListener(this);
		mCancelTV = (TextView) mView.findViewById(R.id.cannel);
		mCancelTV.setOnClickListener(this);
		mShowPasswordCB = (CheckBox) mView.findViewById(R.id.show_password_check);
		mShowPasswordCB.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.show_password_check:
				// A checked box shows the password as plain text, and an unchecked box masks it
				// again.
				if (mShowPasswordCB.isChecked()) {
					mWifiPasswordET.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					mWifiPasswordET.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				break;

			case R.id.cannel:
				closeDialog();
				break;

			case R.id.connect:
				// The listener is optional; the dialog closes after Connect either way, and the
				// callback runs first.
				if (mConnectListener != null) {
					mConnectListener.onConnect(this);
				}
				closeDialog();
				break;

			default:
				break;
		}
	}

	public void showDialog() {
		// Both guards make show and close idempotent, so calling either twice has no further
		// effect.
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void closeDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public String getInputPassword() {
		// Reads the field's current text on every call and caches it in mInputPassword, so the
		// result reflects the latest edit.
		mInputPassword = mWifiPasswordET.getText().toString();
		return mInputPassword;
	}

	public interface OnConnectListener {
		void onConnect(ConnectDialog dialog);
	}

}

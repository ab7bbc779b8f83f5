/*
 * Builds and shows standard AlertDialogs with an error or success icon, a title and a message.
 * Each call creates a new dialog from the stored context. The listener overloads add an OK button
 * that calls the caller's listener, while Dismiss only closes the dialog.
 */
package com.cyrero.allplay.musicbox.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cyrero.allplay.musicbox.R;

public class MessageDialog {
	
	private Context mContext;
	
	public MessageDialog(Context context) {
		mContext = context;
	}
	
	public void showErrorMessage(String title, String message) {
		showMessage(title, message, R.drawable.error);
	}
	
	public void showErrorMessage(String title, String message,DialogInterface.OnClickListener listener) {
		showMessage(title, message, R.drawable.error,listener);
	}
	
	public void showSuccessMessage(String title, String message) {
		showMessage(title, message, R.drawable.success);
	}
	
	public void showSuccessMessage(String title, String message,DialogInterface.OnClickListener listener) {
		showMessage(title, message, R.drawable.success,listener);
	}
	
	/**
	 * The Dismiss button has a null listener, so tapping it just closes the dialog.
	 */
	private void showMessage(String title, String message, int resourceID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(resourceID);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.dismiss, null);
		builder.show();
	}
	
	/**
	 * The listener fires only for OK; closing through Dismiss never calls it, so callers cannot
	 * observe that choice.
	 */
	private void showMessage(String title, String message, int resourceID,DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(resourceID);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.dismiss, null);
		builder.setPositiveButton(R.string.alert_dialog_ok, listener);
		builder.show();
	}
}

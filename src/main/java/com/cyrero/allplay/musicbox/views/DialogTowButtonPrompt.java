/*
 * Shows a non-cancelable dialog with a custom layout: a title, a message and two buttons whose
 * labels and click handlers come from the caller. The constructors only store the strings and
 * listeners. onCreate inflates the layout and copies the stored values onto the views. Because of
 * that, listeners passed to setOnClickListenerButton reach the buttons only if set before the
 * dialog is first shown. A missing negative listener is replaced with one that just dismisses the
 * dialog.
 */
package com.cyrero.allplay.musicbox.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;

public class DialogTowButtonPrompt extends AlertDialog {
	
	@SuppressWarnings("unused")
	private static final String TAG = "DialogTowButtonPrompt";
	private String mTitle, mMessage, positiveStr, negativeStr;
	private TextView titleTextView;
	private TextView messageTextView;
	private Button positiveButton ;
	private Button negativeButton ;
	private View.OnClickListener mNegativeListener;
	private View.OnClickListener mPositiveListener;

	/**
	 * The one listener is given to both buttons, so its onClick must tell them apart by the
	 * clicked view, for example by its id.
	 */
	public DialogTowButtonPrompt(Context context,int theme,String title,String message,String positive,String negative,View.OnClickListener listener) {
		super(context,theme);
		// The back key and touches outside do not close the dialog, so a button handler has to
		// dismiss it.
		setCancelable(false);
		mTitle = title;
		mMessage = message;
		positiveStr = positive;
		negativeStr = negative;
		mNegativeListener = listener;
		mPositiveListener = listener;
	}

	/**
	 * With the null listener, onCreate gives the negative button a dismiss handler and the
	 * positive button has no click handler.
	 */
	public DialogTowButtonPrompt(Context context,int theme,String title,String message,String positive,String negative) {
		this(context, theme, title, message, positive, negative, null);
	}
	
	public DialogTowButtonPrompt(Context context, String title, String message,String positive,String negative) {
		// Uses R.style.passwordAuthDialog as the theme.
		this(context, R.style.passwordAuthDialog , title, message, positive, negative);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain the four ids looked up below, or findViewById returns null and
		// the setText calls throw.
		setContentView(R.layout.dialog_two_button_prompt);

		titleTextView = (TextView)findViewById(R.id.settings_detail_dialog_title);
		messageTextView = (TextView)findViewById(R.id.settings_detail_dialog_message);
		positiveButton = (Button)findViewById(R.id.settings_detail_password_auth_ok);
		negativeButton = (Button)findViewById(R.id.settings_detail_password_auth_cancel);
		
		positiveButton.setText(positiveStr);
		negativeButton.setText(negativeStr);
		
		// The fallback is stored in the field, so it is reused if onCreate runs again.
		if(mNegativeListener == null){
			mNegativeListener = new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			};
		}
		
		positiveButton.setOnClickListener(mPositiveListener);
		negativeButton.setOnClickListener(mNegativeListener);
		titleTextView.setText(mTitle);
		messageTextView.setText(mMessage);
	}
	/**
	 * Only affects the buttons if called before onCreate, which runs on first show; a null
	 * neListener set here still gets the dismiss fallback.
	 */
	public void setOnClickListenerButton(View.OnClickListener poListener ,View.OnClickListener neListener ){
		mNegativeListener = neListener;
		mPositiveListener = poListener;
	}

}

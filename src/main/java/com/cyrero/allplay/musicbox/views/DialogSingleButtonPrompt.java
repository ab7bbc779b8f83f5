/*
 * A non-cancelable alert with a custom layout that shows a title, a message and one button with
 * caller-given text. The constructors only store the strings and the listener, and onCreate fills
 * the views and binds the button. Neither the back key nor an outside tap closes it. The button's
 * listener therefore decides whether it closes, and the default listener simply dismisses.
 */
package com.cyrero.allplay.musicbox.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;

public class DialogSingleButtonPrompt extends AlertDialog{
	
	private final static String TAG = "DialogSingleButtonPrompt";

	private Button singleButton;
	private TextView titleTextView;
	private TextView messageTextView;
	
	private String mTitle;
	private String mMessage;

	private String singleStr;

	public DialogSingleButtonPrompt(Context context, int theme, String title,
			String message, String positiveText,View.OnClickListener listener) {
		super(context, theme);
		this.setCancelable(false);
		mTitle = title;
		mMessage = message;
		singleStr = positiveText;
		mSingleListener = listener;
	}
	
	public DialogSingleButtonPrompt(Context context, int theme, String title,
			String message, String positiveText){
		this(context, theme, title, message, positiveText, null);
	}

	public DialogSingleButtonPrompt(Context context, String title,
			String message, String positiveText){
		// The shorter constructors pass a null listener and the passwordAuthDialog style, so the
		// button just dismisses.
		this(context, R.style.passwordAuthDialog, title, message, positiveText);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dialog_single_button_prompt);
	    titleTextView = (TextView) findViewById(R.id.settings_detail_dialog_title);
	    messageTextView = (TextView) findViewById(R.id.settings_detail_dialog_message);
		singleButton = (Button) findViewById(R.id.settings_detail_password_dialog_single_button_ok);
		singleButton.setText(singleStr);
		titleTextView.setText(mTitle);
		messageTextView.setText(mMessage);
		// The default is applied only when no listener was stored before onCreate ran.
		if(mSingleListener==null){
			mSingleListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogSingleButtonPrompt.this.dismiss();
				}
			};
		}
		singleButton.setOnClickListener(mSingleListener);
	}

	private View.OnClickListener	mSingleListener;
	
	/**
	 * This is read only in onCreate, so it takes effect only if called before the dialog is first
	 * shown.
	 */
	public void setOnClickListenerButton(View.OnClickListener poListener){
		mSingleListener = poListener;
	}

	public View findViewByIdInDialog(int resId){
		return findViewById(resId);
	}
}

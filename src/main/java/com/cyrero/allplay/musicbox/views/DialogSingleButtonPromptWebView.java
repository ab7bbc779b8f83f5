/*
 * A non-cancelable single-button alert whose body is a WebView showing a bundled HTML asset
 * instead of a plain message. onCreate sets the title and button text, loads the page and binds
 * the button listener, dismissing by default. It then sizes the window to 80% of the display in
 * both directions. The listener must be set before the first show, because onCreate is the only
 * place it is bound.
 */
package com.cyrero.allplay.musicbox.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;

public class DialogSingleButtonPromptWebView extends AlertDialog{
	
	private final static String TAG = "DialogSingleButtonPrompt";

	private Button singleButton;
	private TextView titleTextView;
	private WebView messageWebView;

	private String mTitle;
	private String singleStr;

	public DialogSingleButtonPromptWebView(Context context, int theme, String title,
			String positiveText,View.OnClickListener listener) {
		super(context, theme);
		this.setCancelable(false);
		mTitle = title;
		singleStr = positiveText;
		mSingleListener = listener;
	}
	
	/**
	 * This constructor leaves the listener unset, so the button dismisses unless
	 * setOnClickListenerButton is called before showing.
	 */
	public DialogSingleButtonPromptWebView(Context context, int theme, String title,
			String message, String positiveText){
		super(context, theme);
		this.setCancelable(false);
		mTitle = title;
		singleStr = positiveText;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dialog_single_button_prompt_webview);
	    titleTextView = (TextView) findViewById(R.id.settings_detail_dialog_title);
	    messageWebView = (WebView) findViewById(R.id.settings_detail_dailog_webview);
		singleButton = (Button) findViewById(R.id.settings_detail_password_dialog_single_button_ok);
		singleButton.setText(singleStr);
		titleTextView.setText(mTitle);
		messageWebView.loadUrl("file:///android_asset/LegalNotices.html");
		if(mSingleListener==null){
			mSingleListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogSingleButtonPromptWebView.this.dismiss();
				}
			};
		}
		singleButton.setOnClickListener(mSingleListener);
		
		// This runs after setContentView, so the explicit size overrides the alert window's
		// default width and height.
		Window dialogWindow = getWindow();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// For example, a 1080 by 1920 display gives a window of 864 by 1536; the int cast drops
		// any fraction.
		p.height = (int) (d.getHeight()*0.8);
		p.width =(int) (d.getWidth()*0.8);
		dialogWindow.setAttributes(p);
	}

	private View.OnClickListener	mSingleListener;
	
	/**
	 * This only stores the listener, so it must be called before onCreate to take effect.
	 */
	public void setOnClickListenerButton(View.OnClickListener poListener){
		mSingleListener = poListener;
	}

	public View findViewByIdInDialog(int resId){
		return findViewById(resId);
	}
}

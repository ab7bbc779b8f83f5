/*
 * Shows the About settings screen: the app version, and a legal-notice link that opens a
 * single-button dialog. The dialog is held in mAlertDialog so a new one replaces the old and
 * onDestroy can close it. The waiting overlay in the layout is hidden at creation.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.utils.CustomUtils;
import com.cyrero.allplay.musicbox.utils.DensityUtil;
import com.cyrero.allplay.musicbox.views.DialogSingleButtonPrompt;

public class SettingsBarAboutFragment extends Fragment{
	public static final String TAG = "SETTINGSBARABOUTFRAGMENT";
	private TextView versionName;
	private TextView legalTextView;
	private Context mContext;
	private RelativeLayout mProgressBar;
	private AlertDialog mAlertDialog = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_settings_top_bar_right, container,false);
		// The root view's context is used later to build dialogs and to convert dp sizes, after
		// this method has returned.
		mContext = rootView.getContext();
		versionName = (TextView)rootView.findViewById(R.id.settings_bar_about_option_version);
		legalTextView = (TextView)rootView.findViewById(R.id.settings_bar_about_option_legal_notice);
		//for display current version
		versionName.setText(CustomUtils.getVersion(this.getActivity()));
		legalTextView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showCustomSingleButtonAlertDialog(
						getString(R.string.settings_bar_about_legal_notice),
						getString(R.string.settings_bar_about_legal_message), 
						getString(R.string.alert_dialog_ok), R.style.passwordAuthDialog, null);
			}
			
		});
		mProgressBar = (RelativeLayout) rootView.findViewById(R.id.settings_waiting_progressbar);
    	// Hidden at creation; nothing in this fragment shows it again.
    	mProgressBar.setVisibility(View.GONE);
	    
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		// The legal notice does not outlive this screen.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
		super.onDestroy();
	}

	@SuppressLint("RtlHardcoded")
	private void showCustomSingleButtonAlertDialog(String title, String message,String positiveText, int themeId,View.OnClickListener listener
		) {
		// A second tap closes the earlier dialog first, so at most one dialog is tracked and open.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		mAlertDialog = new DialogSingleButtonPrompt(mContext,themeId,title,message,positiveText,listener);
		// Touching outside does not close the dialog, so it closes from its button, from Back, or
		// in onDestroy.
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
		// long messages get left-aligned, smaller text in a fixed-height scroll area
		if(message.length() > 1000){
			TextView titleTextView = (TextView) ((DialogSingleButtonPrompt)mAlertDialog).
					findViewByIdInDialog(R.id.settings_detail_dialog_title);
			TextView messageTextView = (TextView) ((DialogSingleButtonPrompt)mAlertDialog)
	    			.findViewByIdInDialog(R.id.settings_detail_dialog_message);
			ScrollView messageScrollView = (ScrollView) ((DialogSingleButtonPrompt)mAlertDialog)
					.findViewByIdInDialog(R.id.settings_detail_dialog_message_scrollView);
			titleTextView.setGravity(Gravity.LEFT);
			messageTextView.setTextSize(12);
			messageTextView.setGravity(Gravity.LEFT);
			ViewGroup.LayoutParams layoutParams = messageScrollView.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// The scroll area fills the width, and its height is fixed at
			// DensityUtil.dip2px(mContext, 300). Long text then scrolls inside that box instead of
			// stretching the dialog.
			layoutParams.height = DensityUtil.dip2px(mContext, 300);
			messageScrollView.setLayoutParams(layoutParams);
		}
    }

}

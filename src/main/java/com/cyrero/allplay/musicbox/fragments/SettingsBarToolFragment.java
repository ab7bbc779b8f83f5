/*
 * Shows a tools page with a single reset option. Tapping it opens a two-button confirmation
 * dialog. Confirming sets a boolean under the preference_reset key in the "tools_preferences"
 * shared preferences, closes the dialog and restarts the app through its launch intent while
 * finishing the current activity. mAlertDialog links dialog creation to the confirm handler, which
 * dismisses it.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.views.DialogTowButtonPrompt;

public class SettingsBarToolFragment extends Fragment {

	public static final String TAG = "SETTINGSBARTOOLFRAGMENT";
	private Context mContext;
	private TextView resetTextView;
	private RelativeLayout mProgressBar;
	private AlertDialog mAlertDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(
				R.layout.fragment_settings_top_bar_middle, container, false);
		// The context is kept so that showCustomTwoButtonAlertDialog can build the dialog later.
		mContext = rootView.getContext();
		resetTextView = (TextView) rootView
				.findViewById(R.id.settings_bar_tools_option_tool);
		resetTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomTwoButtonAlertDialog(
						getString(R.string.settings_bar_tools_reset_allplay),
						getString(R.string.settings_bar_tools_reset_allplay_dialog_des),
						getString(R.string.alert_dialog_ok),
						getString(R.string.alert_dialog_cancel),
						R.style.passwordAuthDialog, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								SharedPreferences prefs = getActivity()
										.getSharedPreferences(
												"tools_preferences",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor prefsEditor = prefs
										.edit();
								String reskey = getString(R.string.preference_reset);
								// The flag is written only when it is not already true, so
								// repeated resets store nothing new; commit writes synchronously,
								// so the value is saved before the restart.
								if (!prefs.getBoolean(reskey, false)) {
									prefsEditor.putBoolean(reskey, true);
									prefsEditor.commit();
								}
								// The dialog is closed before its activity is finished by
								// restartApplication.
								mAlertDialog.dismiss();
								restartApplication();
							}
						});
			}
		});
		mProgressBar = (RelativeLayout) rootView
				.findViewById(R.id.settings_waiting_progressbar);
		mProgressBar.setVisibility(View.GONE);
		return rootView;
	}

	private void restartApplication() {
		// Starts this package's own launch activity; FLAG_ACTIVITY_CLEAR_TOP together with
		// finish() on the current activity makes the app open again from its entry screen.
		Intent intent = getActivity().getPackageManager()
				.getLaunchIntentForPackage(getActivity().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * 自定义二个按钮的对话框
	 * 
	 * @param title
	 * @param message
	 * @param positiveText
	 * @param negativeText
	 * @param themeId
	 * @param positiveListener
	 */
	private void showCustomTwoButtonAlertDialog(String title, String message,
			String positiveText, String negativeText, int themeId,
			final View.OnClickListener positiveListener) {
		// Any earlier dialog is dismissed and released first, so mAlertDialog holds only one
		// dialog at a time.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		mAlertDialog = new DialogTowButtonPrompt(mContext, themeId, title,
				message, positiveText, negativeText);
		// Touches outside the dialog do not close it, so the user has to pick one of its buttons.
		mAlertDialog.setCanceledOnTouchOutside(false);
		if (mAlertDialog instanceof DialogTowButtonPrompt) {
			((DialogTowButtonPrompt) mAlertDialog).setOnClickListenerButton(positiveListener,
					null);
		}
		mAlertDialog.show();
	}
}

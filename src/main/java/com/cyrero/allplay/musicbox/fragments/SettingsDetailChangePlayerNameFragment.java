/*
 * Lets the user rename an AllPlay player. The player comes from the "playerId" argument, and its
 * display name is placed in an edit box. An editor action checks the new name and starts a
 * background task that calls setDisplayName off the UI thread. While that call runs, the playback
 * manager may ask this fragment for credentials through onPasswordRequested, which hands back the
 * shared mUserPassword. An AUTHENTICATION_CANCELLED result leads to showInputDialog, which fills
 * that object and starts the rename again. A NONE result pops the back stack. The password
 * listener and any open dialogs follow onResume and onPause.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.adapters.FragmentSwitchAdapter;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.PlayBackManager;
import com.cyrero.allplay.musicbox.content.PlayBackManagerPlayer;
import com.cyrero.allplay.musicbox.utils.HttpAccessLog;
import com.cyrero.allplay.musicbox.views.CustiomViewActionBar;
import com.cyrero.allplay.musicbox.views.DialogPasswordAuth;
import com.cyrero.allplay.musicbox.views.DialogSingleButtonPrompt;
import com.github.snowdream.android.util.Log;
import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.UserPassword;

public class SettingsDetailChangePlayerNameFragment extends BaseFragment implements TextWatcher,
		PlayBackManager.OnPlayerPasswordRequestListener {
	public static final String TAG = "SETTINGSDETAILCHANGEPLAYERNAMEFRAGMENT";
	private String playerId;
	private Context mContext;
	private PlayBackManager mPlaybackManager;
	private EditText changePlayerNameEditText, passwordAuthEditText;
	private String changePlayerName;
	private TextView warnTextView;
	private Player mPlayer;
	/**
	 * The one credential object handed to the playback manager on every password request. The
	 * dialogs and the fallback path write into it before each retry, so the next setDisplayName
	 * call sees the new values.
	 */
	private UserPassword mUserPassword = new UserPassword();
	private RenameDeviceTask mRenameDeviceTask = null;
	private ProgressDialog mProgressDialog;
	private Dialog mAlertDialog = null;
	private PlayBackManagerPlayer currentGroupManagerPlayer;
	private boolean isPasswordSet;
	/**
	 * Stays true until the first AUTHENTICATION_CANCELLED of a submission. That first cancel opens
	 * the password dialog at once, and later cancels show an error prompt before asking again.
	 * Each editor submission sets it back to true.
	 */
	private boolean isFirstPasswordVerification = true;
	private RelativeLayout mProgressBar;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(
				R.layout.fragment_settings_detail_change_player_name,
				container, false);
		changePlayerNameEditText = (EditText) rootView
				.findViewById(R.id.setting_detail_option_change_playerName);
		warnTextView = (TextView) rootView
				.findViewById(R.id.settings_detail_change_playerName_warn_des);
		mContext = rootView.getContext();
		// The fragment must be created with an arguments Bundle, because getArguments() is
		// dereferenced directly here.
		playerId = getArguments().getString("playerId");
		Log.d(TAG, "playerId:" + playerId);

		mPlaybackManager = MusicBoxControllerApplication.getPlayerManager();
		currentGroupManagerPlayer = mPlaybackManager.getCurrentSelectedPlayer();
		mPlayer = mPlaybackManager.getPlayer(playerId);
		if (mPlayer != null) {
			changePlayerName = mPlayer.getDisplayName();
			// A null display name falls back to "device", and so does a missing player in the else
			// branch, so changePlayerName is non-null when its length is read below and in
			// onResume.
			changePlayerName = changePlayerName == null ? "device"
					: changePlayerName;
			isPasswordSet = mPlayer.isPasswordSet();
		} else {
			changePlayerName = "device";
			isPasswordSet = false;
		}
		changePlayerNameEditText.setText(changePlayerName);
		// Puts the cursor at the end of the text, but no further than 16, the same limit the
		// validation uses. For example, a 20-character name gets its cursor at 16.
		changePlayerNameEditText
				.setSelection((changePlayerName.length() > 16 ? 16
						: changePlayerName.length()));
		changePlayerNameEditText.addTextChangedListener(this);

		changePlayerNameEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						Log.d(TAG, "actionId:" + actionId);
						String newPlayerName;
						// Done, Go and IME_NULL (hardware Enter) trigger a rename. Any other
						// action returns true without doing anything.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_GO
								|| actionId == EditorInfo.IME_NULL) {
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

							newPlayerName = v.getText().toString().trim();
							Log.d(TAG, "tmpPassword:" + newPlayerName);
							// "".endsWith(x) is true only when x is empty, so this rejects a name
							// that is blank after trimming or longer than 16 characters. Returning
							// false leaves the event unconsumed, and the warning stays visible
							// until the next edit hides it in afterTextChanged.
							if (newPlayerName == null
									|| "".endsWith(newPlayerName)
									|| newPlayerName.length() > 16) {
								warnTextView.setVisibility(View.VISIBLE);
								return false;
							}
							changePlayerName = newPlayerName;
							// Either way, a fresh submission restarts the password flow, so the
							// first authentication cancel goes straight to the dialog.
							if(isPasswordSet){
								isFirstPasswordVerification = true;
								doRename();
							}else{
								isFirstPasswordVerification = true;
								doRename();
							}
						}
						return true;
					}
				});
		mProgressBar = (RelativeLayout) rootView.findViewById(R.id.settings_waiting_progressbar);
		
		// This layout spinner is hidden; the task shows its progress through a ProgressDialog
		// instead.
		mProgressBar.setVisibility(View.GONE);
		return rootView;
	}

	/**
	 * Builds a new task on every call because an AsyncTask can run only once. The task captures
	 * the current changePlayerName, so retries after a password entry reuse the last name that
	 * passed validation.
	 */
	public void doRename() {
		mRenameDeviceTask = new RenameDeviceTask(getActivity(),
				getString(R.string.renaming_device),
				getString(R.string.error_dialog_title),
				getString(R.string.preference_device_set_display_name_error),
				getString(R.string.alert_dialog_ok), null, changePlayerName);
		executeAsyncTask(mRenameDeviceTask);
	}

	/**
	 * Shared UI shell for player-setting tasks. onPreExecute shows a progress dialog, and
	 * onPostExecute removes it and sends the Error result to the right dialog. Subclasses do the
	 * SDK work in doInBackground and handle the result in postExecuteViewUpdate, which runs after
	 * those dialogs are shown.
	 */
	private abstract class DeviceSettingsTask extends
			AsyncTask<Void, Void, Error> {
		private static final String TAG = "DeviceSettingsTask";
		protected String mProgressDialogMessage;
		protected String mErrorDialogTitle;
		protected String mErrorDialogMessage;
		protected String mErrorDialogButtonText;
		protected OnClickListener mErrorDialogClickListener;

		protected DeviceSettingsTask(Context applicationContext,
				String pdMessage, String edTitle, String edMessage,
				String edButtonTitle, OnClickListener edClickListener) {
			mProgressDialogMessage = pdMessage;
			mErrorDialogTitle = edTitle;
			mErrorDialogMessage = edMessage;
			mErrorDialogButtonText = edButtonTitle;
			mErrorDialogClickListener = edClickListener;
		}

		protected void onPostExecute(Error result) {
			Log.v(TAG, "onPostExecute()");
			stopProgressAnimationDialog();
			// passwordAuthState is reset both before the task starts and after it ends, so each
			// attempt begins from the same manager state.
			mPlaybackManager.passwordAuthState=0;

			// The first authentication cancel opens the password dialog directly. Later cancels
			// show a prompt whose button closes it and then reopens the password dialog.
			if (result == Error.AUTHENTICATION_CANCELLED) {
				if (isFirstPasswordVerification) {
					isFirstPasswordVerification = false;
					showInputDialog();
				} else {
					showCustomSingleButtonAlertDialog(mErrorDialogTitle, getString(R.string.setting_detail_change_password_rule4), mErrorDialogButtonText, R.style.passwordAuthDialog,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									mAlertDialog.dismiss();
									showInputDialog();
								}
							});
				}

			} else if (result != Error.NONE) {
				// Any other non-NONE result shows the generic rename error. NONE shows no dialog.
				showCustomSingleButtonAlertDialog(mErrorDialogTitle,
						mErrorDialogMessage, mErrorDialogButtonText,
						R.style.passwordAuthDialog, mErrorDialogClickListener);
			}
			// Runs for every result, including cancels and errors; only RenameDeviceTask acts, and
			// only on NONE.
			postExecuteViewUpdate(result);
		}

		protected void onPreExecute() {
			Log.v(TAG, "onPreExecute()");
			showProgressAnimationDialog("", mProgressDialogMessage);
			mPlaybackManager.passwordAuthState =0;
		}

		protected abstract void postExecuteViewUpdate(Error result);
	}

	private class RenameDeviceTask extends DeviceSettingsTask {
		private static final String TAG = "RenameDeviceTask";
		private String mDisplayName = null;

		public RenameDeviceTask(Context appContext, String pdMessage,
				String edTitle, String edMessage, String edButtonTitle,
				OnClickListener edClickListener, String displayName) {
			super(appContext, pdMessage, edTitle, edMessage, edButtonTitle,
					edClickListener);
			mDisplayName = displayName;
		}

		protected Error doInBackground(Void[] params) {
			Log.d(TAG, "doInBackground(Void... params)");
			// With no player, INVALID_PLAYER is returned without calling the SDK. Otherwise the
			// blocking SDK call runs on a worker thread.
			return (mPlayer == null) ? Error.INVALID_PLAYER : mPlayer.setDisplayName(mDisplayName);
		}

		protected void postExecuteViewUpdate(Error result) {
			Log.v(TAG, "postExecuteViewUpdate()");
			if (result == Error.NONE) {
				// On success the screen closes by popping the back stack.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		CustiomViewActionBar custiomActionBar = getCustiomViewActionBar();
		FragmentSwitchAdapter fragmentSwitchAdapter = getFragmentSwitchAdapter();

		if (custiomActionBar != null && fragmentSwitchAdapter != null) {
			customViewActionBarTitleShowPlayerName();
			custiomActionBar.showLeftSide(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});
			custiomActionBar.showLeftIcon();
			// Names longer than 7 characters are shortened to their first 7 plus "...". For
			// example, "LivingRoomSpeaker" becomes "LivingR...".
			custiomActionBar
					.showLeftText(changePlayerName.length() > 7 ? new StringBuilder(
							changePlayerName.substring(0, 7)).append("...")
							.toString() : changePlayerName);
			custiomActionBar.noShowRightSide();
			custiomActionBar.showBottomPlayerControlBar();
		}
		// The listener is registered here and removed in onPause, so password requests reach this
		// fragment only while it is resumed.
		mPlaybackManager.addOnPlayerPasswordRequestListener(this);
		showKeyboard();
	}

	@Override
	public void onPause() {
		super.onPause();
		mPlaybackManager.removeOnPlayerPasswordRequestListener(this);
		hideKeyboard();
		// Dialogs are dismissed on pause so none stays up once the fragment is no longer in front.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (warnTextView.getVisibility() == View.VISIBLE) {
			warnTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the same object every time. It starts as a fresh UserPassword, then holds whatever
	 * the last dialog or fallback stored.
	 */
	@Override
	public UserPassword onPasswordRequested(Player player) {
		return mUserPassword;
	}

	private void showInputDialog() {
		// If the player doesn't support passwords or has none set, no dialog appears. A fixed
		// password is stored, the cancel flag is cleared and the rename runs again at once.
		if(mPlayer!=null && (!mPlayer.isPasswordSupported()||!mPlayer.isPasswordSet())){
			Log.d(TAG, "We should remove password first."+"--isEnablePassword:"+mPlayer.isPasswordSupported()+"--isPasswordSet:"+mPlayer.isPasswordSet());
			HttpAccessLog.getInstance().writeLogToFile("We should remove password first."+"--isEnablePassword:"+mPlayer.isPasswordSupported()+"--isPasswordSet:"+mPlayer.isPasswordSet());
			mUserPassword.setPassword("000000");
			mUserPassword.setUserCancelAuth(false);
			doRename();
		}else{
			// Otherwise the password dialog asks for the password and names the player. The
			// positive button stores the typed text and retries the rename; the negative button
			// only closes the dialog, so the rename is dropped.
			mAlertDialog = new DialogPasswordAuth(
					mContext,
					R.style.passwordAuthDialog,
					getString(R.string.settings_detail_password_auth_des,mPlayer.getDisplayName()));
			((DialogPasswordAuth) mAlertDialog)
					.setOnClickListenerButton(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d(TAG, "positiveButton is click");

							mAlertDialog.dismiss();
							passwordAuthEditText = ((DialogPasswordAuth) mAlertDialog)
									.getPasswordEditText();
							String pwd = passwordAuthEditText.getText().toString();
							mUserPassword.setPassword(pwd);
							mUserPassword.setUserCancelAuth(false);
							hideKeyboard();
							doRename();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d(TAG, "negativeButton is click");
							hideKeyboard();
							mAlertDialog.dismiss();
						}
					});

			mAlertDialog.show();
		}
	}

	private void showKeyboard() {
		// Runs 100 ms later on the main looper. toggleSoftInput switches the keyboard's current
		// state rather than forcing it to show.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) changePlayerNameEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				changePlayerNameEditText.requestFocus();
			}
		}, 100);
	}

	@SuppressLint("NewApi")
	private void executeAsyncTask(
			AsyncTask<Void, Void, com.qualcomm.qce.allplay.controllersdk.Error> task) {
		// Starts only a PENDING task. On Honeycomb and later it uses the thread-pool executor
		// instead of the default serial one.
		if ((task != null)
				&& (task.getStatus() == AsyncTask.Status.PENDING)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[0]);
			else
				task.execute(new Void[0]);
		}
	}

	/**
	 * Show animating progress dialog. It will stop and dismiss current progress
	 * dialog firstly.
	 */
	private void showProgressAnimationDialog(String title, String messageBody) {
		stopProgressAnimationDialog();
		mProgressDialog = ProgressDialog.show(mContext, title, messageBody);
		// Not cancelable, so Back can't dismiss it while the SDK call is still running.
		mProgressDialog.setCancelable(false);
	}

	/**
	 * Stop progress animation dialog.
	 */
	private void stopProgressAnimationDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Setting the field to null marks that no progress dialog exists, so the next show or
			// stop call skips the dismiss.
			mProgressDialog = null;
		}
	}

	private void showCustomSingleButtonAlertDialog(String title,
			String messageBody, String buttonText, int themeId,
			OnClickListener listener) {
		// Any existing dialog is replaced, so mAlertDialog always refers to the dialog on screen.
		// onPause and hideKeyboard read that field.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		mAlertDialog = new DialogSingleButtonPrompt(mContext, themeId, title,
				messageBody, buttonText, listener);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
	}

	private void goSettingsDetailFragment() {
		SettingsDetailFragment settingsDetailFragment = new SettingsDetailFragment();
		Bundle bundle = new Bundle();
		// Passes playerId under the same key this fragment reads in onCreateView.
		bundle.putString("playerId", playerId);
		settingsDetailFragment.setArguments(bundle);
		goFragment(settingsDetailFragment, "SETTINGSDETAILFRAGMENT");
	}

	private void hideKeyboard() {
		// After 100 ms, hides the keyboard from the password field if the current dialog is a
		// password dialog, then from the name field.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (mAlertDialog != null
						&& mAlertDialog instanceof DialogPasswordAuth) {
					passwordAuthEditText = ((DialogPasswordAuth) mAlertDialog)
							.getPasswordEditText();
					imm.hideSoftInputFromWindow(
							passwordAuthEditText.getWindowToken(), 0);
				}
				imm.hideSoftInputFromWindow(
						changePlayerNameEditText.getWindowToken(), 0);
			}
		}, 100);

	}
}

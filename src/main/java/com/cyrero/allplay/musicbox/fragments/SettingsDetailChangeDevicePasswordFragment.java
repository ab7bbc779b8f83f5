/*
 * Lets the user change an AllPlay player's password from two text fields, checked when the confirm
 * field fires its editor action, then sent through a background task that calls
 * Player.setPassword. While resumed, the fragment is registered with the PlaybackManager as its
 * password-request listener and answers every request with the shared mUserPassword, which holds
 * the current password to authenticate with. If a run ends in AUTHENTICATION_CANCELLED,
 * showInputDialog fills mUserPassword and starts a new task. It uses either a fixed value, when
 * the player has no password or does not support one, or what the user types. On success the
 * application is flagged to restart its service and the view switches to the player list.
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;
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

public class SettingsDetailChangeDevicePasswordFragment extends BaseFragment implements PlayBackManager.OnPlayerPasswordRequestListener, TextWatcher {

    /**
     * Log tag for the fragment's own messages; the nested task classes declare their own TAG,
     * which shadows this one inside them.
     */
    public final static String TAG = "SETTINGSDETAILCHANGEDEVICEPASSWORDFRAGMENT";
    private Context mContext;
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;
    private EditText passwordAuthEditText;
    private TextView passwordWarnTextView;

    private String newPassword;
    private String confirmPassword;

    /**
     * Single instance handed back by onPasswordRequested; showInputDialog rewrites its password
     * and cancel flag before each retry, so a retry authenticates with the latest value.
     */
    private UserPassword mUserPassword = new UserPassword();

    // 是否设置了用户密码
    private boolean isPasswordSet = false;
    private String playerId;
    private Player mPlayer;
    private PlayBackManager mPlaybackManager;
    /**
     * A new task is built for every attempt, because an AsyncTask can run only once.
     */
    private SetPasswordDeviceTask mPasswordDeviceTask = null;
    /**
     * Shared by the password prompt and the single-button error dialog; hideKeyboard, onPause and
     * both dialog paths read or replace whichever one is current.
     */
    private Dialog mAlertDialog = null;
    private ProgressDialog mProgressDialog;

    private PlayBackManagerPlayer currentGroupManagerPlayer;
    private OnChangePasswordListener mListener = null;
    private RelativeLayout mProgressBar;
    /**
     * Decides how the first AUTHENTICATION_CANCELLED is handled: while true, the prompt opens
     * directly; afterwards, the rule4 error dialog is shown first. It is set back to true on each
     * submit of a previously set password.
     */
    private boolean isFirstPasswordVerification = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater
                .inflate(R.layout.fragment_settings_detail_change_device_password,
                        container, false);
        mContext = rootView.getContext();

        passwordWarnTextView = (TextView) rootView
                .findViewById(R.id.settings_detail_change_password_warn_des);
        newPasswordEditText = (EditText) rootView
                .findViewById(R.id.settings_detail_change_password_new_password);
        confirmPasswordEditText = (EditText) rootView
                .findViewById(R.id.settings_detail_change_password_confirm_password);
        mListener = new OnChangePasswordListener();

        newPasswordEditText.setOnEditorActionListener(mListener);
        confirmPasswordEditText.setOnEditorActionListener(mListener);

        newPasswordEditText.addTextChangedListener(this);
        confirmPasswordEditText.addTextChangedListener(this);

        // The fragment must be created with an arguments Bundle that holds "playerId"; the player
        // looked up from it is dereferenced on the next lines with no null check.
        playerId = getArguments().getString("playerId");
        Log.d(TAG, "playerId:" + playerId);
        mPlaybackManager = MusicBoxControllerApplication.getPlayerManager();
        currentGroupManagerPlayer = mPlaybackManager.getCurrentSelectedPlayer();
        mPlayer = mPlaybackManager.getPlayer(playerId);
        // Read once at view creation; later changes on the device are not seen here.
        isPasswordSet = mPlayer.isPasswordSet();

        mProgressBar = (RelativeLayout) rootView
                .findViewById(R.id.settings_waiting_progressbar);
        // Stays hidden; progress is shown with a ProgressDialog instead.
        mProgressBar.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so password requests reach this fragment only
        // while it is in the foreground.
        mPlaybackManager.removeOnPlayerPasswordRequestListener(this);
        hideKeyboard();
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    // 进行修改密码操作
    public void doChangePassword() {
        // Sends confirmPassword, which validation has already made equal to newPassword; the error
        // dialog gets a null click listener.
        mPasswordDeviceTask = new SetPasswordDeviceTask(getActivity(),
                getString(R.string.dialog_progress_grouping_players),
                getString(R.string.error_dialog_title),
                getString(R.string.settings_detail_change_password_set_password_error),
                getString(R.string.alert_dialog_ok), null, confirmPassword);

        // Runs the task only if it is still pending, which a freshly built task always is.
        executeAsyncTask(mPasswordDeviceTask);
    }

    private void showInputDialog() {
        // No prompt is needed when the player has no password or does not support one: the fixed
        // value is placed in mUserPassword and the change is retried at once.
        if (mPlayer != null
                && (mPlayer.isPasswordSupported() == false || mPlayer
                        .isPasswordSet() == false)) {
            Log.d(TAG,"We should remove password first.--isEnablePassword:" + mPlayer.isPasswordSupported() + "--isPasswordSet:"+ mPlayer.isPasswordSet());
            HttpAccessLog.getInstance().writeLogToFile(
                    "We should remove password first.--isEnablePassword:"
                            + mPlayer.isPasswordSupported() + "--isPasswordSet:"
                            + mPlayer.isPasswordSet());
            // 如果密码没有启用或者以前没有设置过密码，那么首先设置用户设置新的密码
            mUserPassword.setPassword("000000");
            mUserPassword.setUserCancelAuth(false);
            hideKeyboard();
            doChangePassword();
        } else {
            // Otherwise the user is asked for the current password in a dialog that names the
            // player.
            mAlertDialog = new DialogPasswordAuth(mContext,
                    R.style.passwordAuthDialog, getString(
                            R.string.settings_detail_password_auth_des,
                            mPlayer.getDisplayName()));
            
			if (mAlertDialog instanceof DialogPasswordAuth) {
				((DialogPasswordAuth) mAlertDialog)
						.setOnClickListenerButton(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Log.d(TAG, "positiveButton is click");
								// The dialog is dismissed before its field is read; the dialog
								// object keeps its views, so the text is still there.
								mAlertDialog.dismiss();
								passwordAuthEditText = ((DialogPasswordAuth) mAlertDialog)
										.getPasswordEditText();
								String pwd = passwordAuthEditText.getText().toString();
								mUserPassword.setPassword(pwd);
								mUserPassword.setUserCancelAuth(false);
								hideKeyboard();
								// Retry with the typed password; isFirstPasswordVerification is
								// already false here, so another cancellation shows the rule4
								// error before prompting again.
								doChangePassword();
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Log.d(TAG, "negativeButton is click");
								// Cancel only closes the prompt; no task is started and the form
								// stays as it was.
								mAlertDialog.dismiss();
								hideKeyboard();
							}
						});
				mAlertDialog.show();
			}

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CustiomViewActionBar custiomActionBar = getCustiomViewActionBar();
        FragmentSwitchAdapter fragmentSwitchAdapter = getFragmentSwitchAdapter();
        if (custiomActionBar != null && fragmentSwitchAdapter != null) {
            // Action bar setup is skipped when either the bar or the switch adapter is missing,
            // but listener registration and the keyboard below still run.
            this.customViewActionBarTitleShowPlayerName();
            custiomActionBar.showLeftSide(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            custiomActionBar.showLeftIcon();
            String changePlayerName = mPlayer.getDisplayName();
            // Names longer than 7 characters are cut to their first 7 plus "...", e.g. "Living
            // Room Speaker" becomes "Living ..."; a 7-character name is shown whole.
            custiomActionBar
                    .showLeftText(changePlayerName.length() > 7 ? changePlayerName
                            .substring(0, 7) + "..." : changePlayerName);
            custiomActionBar.noShowRightSide();
            custiomActionBar.showBottomPlayerControlBar();
        }
        // Must happen before any task runs, so that password requests raised during setPassword
        // are answered with mUserPassword.
        mPlaybackManager.addOnPlayerPasswordRequestListener(this);
        showKeyboard();
    }

    private void showKeyboard() {
        Handler handler = new Handler();
        // Delayed 200 ms on the main-thread Handler to give the view time to be attached before
        // focus and input are requested.
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) newPasswordEditText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's current state rather than forcing it open.
                inputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                newPasswordEditText.requestFocus();
            }
        }, 200);

    }

    private void hideKeyboard() {

        // 隐藏输入法键盘
        Handler handler = new Handler();
        // Delayed 100 ms so that a dialog dismissed just before has settled; every window that may
        // own the keyboard is then told to hide it.
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm;
                imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Only the password prompt has an input field; a DialogSingleButtonPrompt fails
                // this check and is skipped.
                if (mAlertDialog != null
                        && mAlertDialog instanceof DialogPasswordAuth) {
                    passwordAuthEditText = ((DialogPasswordAuth) mAlertDialog)
                            .getPasswordEditText();
                    imm.hideSoftInputFromWindow(
                            passwordAuthEditText.getWindowToken(), 0);
                }
                imm.hideSoftInputFromWindow(
                        newPasswordEditText.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(
                        confirmPasswordEditText.getWindowToken(), 0);
            }
        }, 100);
    }

    @SuppressLint("NewApi")
    private void executeAsyncTask(
            AsyncTask<Void, Void, Error> task) {
        // A running or finished task is ignored, because executing an AsyncTask a second time
        // throws IllegalStateException.
        if ((task != null) && (task.getStatus() == AsyncTask.Status.PENDING)) {
            // If we have at least API 11, we can choose the executor to use. We
            // choose to run all tasks in parallel, not serially, if possible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Otherwise we'll have to settle for serial execution.
                task.execute();
            }
        }
    }

    private void showProgressAnimationDialog(String title, String message) {
        // Closes any earlier dialog first, so at most one progress dialog is tracked in
        // mProgressDialog.
        stopProgressAnimationDialog();

        mProgressDialog = ProgressDialog.show(mContext, title, message);
        // The user cannot back out while the device call is in flight; only onPostExecute or
        // onPause closes it.
        mProgressDialog.setCancelable(false);
    }

    /**
     * 关闭进度动画对话框（如果存在）
     */
    private void stopProgressAnimationDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    /**
     * 显示具有单个按钮的自定义警告对话框
     */
    private void showCustomSingleButtonAlertDialog(String title,
            String message, String positiveButtonText, int themeId,
            android.view.View.OnClickListener onClickListener) {
        // Close alert dialog if it exists
        if (mAlertDialog != null) {
            // An existing dialog, whether the prompt or an earlier error, is replaced so that
            // mAlertDialog always refers to the one on screen.
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        // Show custom alert dialog
        mAlertDialog = new DialogSingleButtonPrompt(this.mContext, themeId,
                title, message, positiveButtonText, onClickListener);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
    }

    private void showGoToOnPlayerListFragment() {
        // Navigation happens only when the host is a MusicBoxActivity; otherwise success leaves
        // the user on this screen.
        if (this.getActivity() instanceof MusicBoxActivity) {
            MusicBoxActivity activity = (MusicBoxActivity) getActivity();
            Log.d(TAG, "change fragment to plyerlist form showGoToOnPlayerListFragment");
            activity.getFragmentSwitchAdapter().change("PlayerListFragment");
        }
    }

    // 设置密码的异步任务
    private abstract class DeviceSettingsTask extends
            AsyncTask<Void, Void, Error> {
        private final static String TAG = "DeviceSettingsTask";

        protected String mProgressDialogMessage;

        protected String mErrorDialogTitle;

        protected String mErrorDialogMessage;

        protected String mErrorDialogButtonText;

        protected android.view.View.OnClickListener mErrorDialogClickListener;

        protected DeviceSettingsTask(Context context,
                String progressDialogMessage, String errorDialogTitle,
                String errorDialogMessage, String errorDialogButtonText,
                View.OnClickListener errorDialogClickListener) {
            this.mProgressDialogMessage = progressDialogMessage;
            this.mErrorDialogTitle = errorDialogTitle;
            this.mErrorDialogMessage = errorDialogMessage;
            this.mErrorDialogButtonText = errorDialogButtonText;
            this.mErrorDialogClickListener = errorDialogClickListener;
        }

        /**
         * Subclass hook, run by onPostExecute after the shared error handling and given the same
         * result.
         */
        protected abstract void postExecuteViewUpdate(Error error);

        @Override
        protected void onPostExecute(Error error) {
            Log.v(TAG, "onPostExecute()");
            // Steps run in this order: close the progress dialog, reset the manager's auth state,
            // show any error or prompt, then run the subclass hook.
            stopProgressAnimationDialog();
            // passwordAuthState is set to 0 both before the task starts and after it ends.
            mPlaybackManager.passwordAuthState = 0;
            // A cancelled authentication is not treated as a failure: it leads to the password
            // prompt, either directly or after the rule4 error dialog.
            if (error == Error.AUTHENTICATION_CANCELLED) {
                if (isFirstPasswordVerification) {
                    isFirstPasswordVerification = false;
                    showInputDialog();
                } else {
                    showCustomSingleButtonAlertDialog(mErrorDialogTitle,
                            getString(R.string.setting_detail_change_password_rule4), mErrorDialogButtonText,
                            R.style.passwordAuthDialog,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mAlertDialog.dismiss();
                                    showInputDialog();
                                }
                            });
                }
            } else if (error != Error.NONE) {
                showCustomSingleButtonAlertDialog(mErrorDialogTitle,
                        mErrorDialogMessage, mErrorDialogButtonText,
                        R.style.passwordAuthDialog, mErrorDialogClickListener);
            }
            // Called for every result, including cancellation; the subclass decides what to do
            // with each.
            postExecuteViewUpdate(error);
        }

        @Override
        protected void onPreExecute() {
            Log.v(TAG, "onPreExecute()");
            // Shown with an empty title and the message passed in through the constructor.
            showProgressAnimationDialog("", mProgressDialogMessage);
            mPlaybackManager.passwordAuthState = 0;
        }
    }

    // 设置密码异步任务
    private class SetPasswordDeviceTask extends DeviceSettingsTask {
        private final static String TAG = "RenameDeviceTask";
        /**
         * Value to send as the new password, fixed when the task is built.
         */
        private String mPassword = null;

        public SetPasswordDeviceTask(Context context,
                String progressDialogMessage, String errorDialogTitle,
                String errorDialogMessage, String errorDialogButtonText,
                View.OnClickListener errorDialogClickListener, String password) {

            super(context, progressDialogMessage, errorDialogTitle,
                    errorDialogMessage, errorDialogButtonText,
                    errorDialogClickListener);
            mPassword = password;
        }

        @Override
        protected Error doInBackground(Void... params) {
            Log.d(TAG, "doInBackground(Void... params)");
            // Runs on a worker thread; the returned Error drives onPostExecute on the main thread.
            return mPlayer.setPassword(mPassword);
        }

        @Override
        protected void postExecuteViewUpdate(Error error) {
            Log.v(TAG, "postExecuteViewUpdate()");
            // Only a full success flags the service restart and leaves this screen; failures stay
            // here with the dialogs that onPostExecute shows.
            if (error == Error.NONE) {
                MusicBoxControllerApplication.getInstance()
                        .setmNeedRestartService(true);
                showGoToOnPlayerListFragment();
            }
        }
    }

    @Override
    public UserPassword onPasswordRequested(Player player) {
        // Always the same object, so its contents are whatever showInputDialog last set, or the
        // initial state before any prompt.
        return mUserPassword;
    }

    /**
     * Handles the keyboard action key for both fields: on the first field it moves focus, on the
     * second it validates and submits.
     */
    class OnChangePasswordListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.d(TAG, "actionId:" + actionId);
            boolean isContinue = true;
            // Other action ids fall through and return true without doing anything.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_NULL
                    || actionId == EditorInfo.IME_ACTION_NEXT) {
                // Views are told apart by id, so the two fields must have distinct ids in the
                // layout.
                long vId = v.getId();
               
                if (vId == newPasswordEditText.getId()) {//如果点下一个
                    // Pressing next on the new-password field only moves focus to the confirm
                    // field.
                    confirmPasswordEditText.requestFocus();
                } else if (vId == confirmPasswordEditText.getId()) {//如果点go或者right
                    // 隐藏输入法键盘
                    InputMethodManager imm;
                    imm = (InputMethodManager) confirmPasswordEditText
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            confirmPasswordEditText.getWindowToken(), 0);

                    // 进行相应的判定

                    newPassword = newPasswordEditText.getText().toString();
                    confirmPassword = confirmPasswordEditText.getText()
                            .toString();

                    // 检验是否符合规范
                    if (newPassword.length() < 4 || newPassword.length() > 16
                            || confirmPassword.length() < 4
                            || confirmPassword.length() > 16) {
                        passwordWarnTextView.setVisibility(View.VISIBLE);
                        passwordWarnTextView
                                .setText(R.string.setting_detail_change_password_rule1);
                        isContinue = false;
                        return isContinue;
                    }
                    // Both entries must be 4 to 16 characters taken from digits, ASCII letters and
                    // - + ! @ $ # ^ *, and the new value may not equal the fixed value sent for
                    // players without a password. For example, "pass word" fails on its space and
                    // shows rule3.
                    if (confirmPassword.equals("000000")
                            || !newPassword
                                    .matches("^[\\dA-Za-z\\-\\+!@\\$#\\^\\*]{4,16}$")
                            || !confirmPassword
                                    .matches("^[\\dA-Za-z\\-\\+!@\\$#\\^\\*]{4,16}$")) {
                        passwordWarnTextView.setVisibility(View.VISIBLE);
                        passwordWarnTextView
                                .setText(R.string.setting_detail_change_password_rule3);
                        isContinue = false;
                        return isContinue;
                    }

                    // 检测两次输入密码是否相同
                    if (!newPassword.equals(confirmPassword)) {
                        passwordWarnTextView.setVisibility(View.VISIBLE);
                        passwordWarnTextView
                                .setText(R.string.setting_detail_change_password_rule2);
                        isContinue = false;
                        return isContinue;
                    }

                    // When a password was already set, the flag is reset so that a cancelled first
                    // authentication opens the prompt without an error dialog.
                    if (isPasswordSet != true) {

                        doChangePassword();
                    } else {
                        // 提示输入密码，进行验证
                        isFirstPasswordVerification = true;
                        doChangePassword();
                    }
                }
            }
            // Returning true consumes the key action; validation failures return false instead.
            return isContinue;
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
        // Any edit in either field hides a shown warning, so a message stays visible only until
        // the user types again.
        if (passwordWarnTextView.getVisibility() == View.VISIBLE) {
            passwordWarnTextView.setVisibility(View.GONE);
        }
    }
}

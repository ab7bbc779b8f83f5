/*
 * A password prompt dialog. The OK button starts disabled and grey, and afterTextChanged enables
 * it only while the text is 4 to 16 ASCII letters or digits. Every edit also hides the warning
 * text. onCreate binds the button listeners from fields, so setOnClickListenerButton must be
 * called before the dialog is first shown. setTitleText works only after onCreate has found the
 * title view.
 */
package com.cyrero.allplay.musicbox.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;

public class DialogPasswordAuth extends Dialog implements TextWatcher{
	
	private final static String TAG = "DialogPasswordAuth";

	private Button positiveButton;
	private Button negativeButton;
	private EditText passwordEditText;
	private TextView titleTextView;
	private TextView warnTextView;
	
	private String title;

	public DialogPasswordAuth(Context context, int theme, String title) {
        super(context, theme);
        this.title = title;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_password_auth);
        positiveButton = (Button) findViewById(R.id.settings_detail_password_auth_ok);
        negativeButton = (Button) findViewById(R.id.settings_detail_password_auth_cancel);
        passwordEditText = (EditText) findViewById(R.id.setting_detail_option_password_auth);
        titleTextView = (TextView) findViewById(R.id.settings_detail_change_password_dialog_title);
        warnTextView = (TextView) findViewById(R.id.settings_detail_change_password_warn_des);
        // With no negative listener supplied, Cancel simply dismisses the dialog.
        if(mNegativeListener==null){
        	mNegativeListener = new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				DialogPasswordAuth.this.dismiss();
    			}
    		};
        }
        titleTextView.setText(title);
        positiveButton.setEnabled(false);
        positiveButton.setTextColor(this.getContext().getResources().getColor(R.color.dialog_option_text_diabled_grey));
        // A null positive listener leaves OK with no action even once it is enabled.
        positiveButton.setOnClickListener(mPositiveListener);

        
        negativeButton.setOnClickListener(mNegativeListener);
        passwordEditText.addTextChangedListener(DialogPasswordAuth.this);
    }
    
    private View.OnClickListener	mPositiveListener;
    private View.OnClickListener	mNegativeListener;
    /**
     * This only stores the listeners; a call made after onCreate does not rebind the buttons.
     */
    public void setOnClickListenerButton( View.OnClickListener poListener,	View.OnClickListener neListener){
    			mNegativeListener = neListener;
    			mPositiveListener = poListener;
    }
    
    public void setTitleText(String title){
    	titleTextView.setText(title);
    }
    
    /**
     * The view is looked up again rather than read from the field, so the result depends only on
     * the content view being set.
     */
    public EditText getPasswordEditText(){
    	return (EditText) findViewById(R.id.setting_detail_option_password_auth);
    }
    
    public View findViewByIdInDialog(int resId){
    	return findViewById(resId);
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit hides the warning, so it stays hidden until something shows it again.
		warnTextView.setVisibility(View.GONE);
		// For example, "abcd" and "Pass1234" enable OK, while "abc", "pass word" (space) or 17
		// characters disable it.
		if(s.toString().matches("^[0-9a-zA-Z]{4,16}$")){
			positiveButton.setEnabled(true);
			positiveButton.setTextColor(this.getContext().getResources().getColor(R.color.settings_detail_content_color));
		}else{
			positiveButton.setEnabled(false);
			positiveButton.setTextColor(this.getContext().getResources().getColor(R.color.dialog_option_text_diabled_grey));
		}
	}
}

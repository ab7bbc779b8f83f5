/*
 * Shows a welcome screen with the app version and then routes the user. On the first launch, the
 * reset flag in the "tools_preferences" file is still unset. In that case the flag is cleared and
 * an onboarding button is shown that opens HttpConnectActivity. On later launches,
 * MusicBoxActivity opens after a delay. The isEnterMusicBoxActivity flag and mHandler together
 * control whether that delayed launch still runs.
 */
package com.cyrero.allplay.musicbox.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.utils.CustomUtils;
import com.cyrero.httpconnect.ui.HttpConnectActivity;

public class StartActivity extends Activity{

	/**
	 * Cleared only by the onboarding click; the delayed runnable checks it and skips the launch
	 * once it is false.
	 */
	private boolean isEnterMusicBoxActivity = true;
	/** Holds the delayed launch, which onDestroy cancels. */
	private Handler mHandler = new Handler();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
        
        setContentView(R.layout.activity_start);	
        findViewById(R.id.start_content).setBackgroundResource(R.drawable.welcome);
        
        enterFirstPage();
    }		
	
   
    private void enterFirstPage() {
    	findViewById(R.id.start_content).setBackgroundResource(R.drawable.welcome);
    	TextView versionName = (TextView) findViewById(R.id.app_version);
    	versionName.setText(getString(R.string.appversion_info, CustomUtils.getVersion(this)));

        SharedPreferences prefs = getSharedPreferences("tools_preferences", 0);
        SharedPreferences.Editor prefsEditor = prefs.edit(); 
        String reskey = getString(R.string.preference_reset);
        // A fresh install has no stored key, so the default true selects onboarding. commit writes
        // false synchronously, so every later launch takes the else branch.
        if (prefs.getBoolean(reskey, true)) {
    		prefsEditor.putBoolean(reskey, false);
            prefsEditor.commit();
            
            // Onboarding waits for a tap, so the connecting indicator is hidden and replaced by
            // the button.
            findViewById(R.id.connecting).setVisibility(View.GONE);    
            View buttonOnboarding = findViewById(R.id.button_onboarding);
            buttonOnboarding.setVisibility(View.VISIBLE);
            buttonOnboarding.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the flag stops any pending delayed launch from also opening
					// MusicBoxActivity.
					isEnterMusicBoxActivity = false;
					Intent mainIntent = new Intent(StartActivity.this, HttpConnectActivity.class);
		        	StartActivity.this.startActivity(mainIntent);
		        	StartActivity.this.finish();
				}
			});
        } else {
        	enterMusicBoxActivity();
        }
        
    }
    
    /**
     * Keeps the welcome screen up for 4000 ms, then opens MusicBoxActivity and finishes this one
     * so Back does not return here. Leaving the screen first cancels it.
     */
    private void enterMusicBoxActivity() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if (isEnterMusicBoxActivity) {
	            	Intent mainIntent = new Intent(StartActivity.this, MusicBoxActivity.class);
	            	StartActivity.this.startActivity(mainIntent);
	            	StartActivity.this.finish();
            	}
            }
        }, 4000);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, so the delayed launch cannot
        // run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}

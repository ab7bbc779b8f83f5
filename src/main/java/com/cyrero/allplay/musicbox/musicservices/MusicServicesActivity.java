/*
 * Opens a chosen music service app, or the store page for it when no launch intent is found. The
 * object keeps the Context given to its constructor and does every package lookup and activity
 * start through that Context rather than through itself, which is how the fragments use it after
 * creating it with new. Of the OnBrowseListener callbacks, only onMusicServiceSelected has a body;
 * the rest are empty.
 */
package com.cyrero.allplay.musicbox.musicservices;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.cyrero.allplay.musicbox.model.ContentListItem;
import com.cyrero.allplay.musicbox.model.EditServicesRequest;
import com.cyrero.allplay.musicbox.model.IContentModel;
import com.cyrero.allplay.musicbox.model.OrbjetCategory;
import com.cyrero.allplay.musicbox.model.OrbjetContentForm;
import com.cyrero.allplay.musicbox.model.OrbjetContentMessage;
import com.cyrero.allplay.musicbox.model.OrbjetContentRequest;
import com.cyrero.allplay.musicbox.model.ServicesRequest;
import com.github.snowdream.android.util.Log;

public class MusicServicesActivity extends FragmentActivity {
	private pubLog logger = new pubLog();
	/**
	 * Context supplied by the caller; every PackageManager call and startActivity in this class
	 * goes through it.
	 */
	private Context mContext;
	public MusicServicesActivity(Context context) {
		mContext = context;
		logger.setTag("MusicServices");
		pubLog.setDebug(true);
	}
	public OnBrowseListener getBrowseListener(){
		return browseListener;
	}
	public OnBrowseListener browseListener = new OnBrowseListener(){

		@Override
		public void onBrowseListItemClicked(ContentListItem item, String menu,
				OrbjetCategory site, boolean isFromSearch) {
			
		}

		@Override
		public void onBrowseListItemClicked(ContentListItem item,
				boolean isFromSearch) {
			
		}

		@Override
		public void cancelBrowser() {
			
		}

		@Override
		public void onEditOrbjetButtonClicked(ServicesRequest request) {
			
		}

		@Override
		public void onAddOrbjetButtonClicked(ServicesRequest request,
				String orbjetSiteCode) {
			
		}

		@Override
		public void showOrbjetForm(OrbjetContentForm form,
				OrbjetCategory category) {
			
		}

		@Override
		public void showOrbjetMessage(OrbjetContentMessage message,
				OrbjetCategory category) {
			
		}

		@Override
		public void handleOrbjetFormResult(IContentModel model,
				OrbjetCategory category) {
			
		}

		@Override
		public void onOrbjetDialogClick(OrbjetContentRequest request,
				OrbjetCategory category, boolean isFromSearch) {
			
		}

		@Override
		public void onAppSettingsClicked() {
			
		}

		@Override
		public void onDoneEditOrbjets(EditServicesRequest request) {
			
		}

		@Override
		public void onSearchButtonClicked(String strQuery, IContentModel site) {
			
		}

		@Override
		public void onMusicServiceSelected(String packageName) {
			Log.d("MainActivity", "onMusicServiceSelected - packageName:"+packageName);
			// getLaunchIntentForPackage returns null when the package is not installed or has no
			// launcher entry, which sends control to the store branch below.
			Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);

			// FLAG_ACTIVITY_NEW_TASK is added so the app can be started from a Context that is not
			// an Activity.
			if (intent != null) {  
			    // We found the activity now start the activity
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			    mContext.startActivity(intent); 
			} else {  
				Uri uri = Uri.parse(getMarketURI(mContext,"details?id="+packageName));
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}  
			
		}
		
	};
	// Uses the market:// scheme when a store app can handle it, otherwise the web store URL
	private String getMarketURI(Context context, String marketURL){
		PackageManager manager = context.getPackageManager();

		// This market URI is built only to ask whether any installed activity can view it;
		// resolveActivity returns null when none can, and then the https form is returned instead.
		Uri marketUri = Uri.parse("market://"+marketURL);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
		if(marketIntent.resolveActivity(manager)!=null)
			return "market://"+marketURL;
		else
			return "https://play.google.com/store/apps/"+marketURL;
	}
}

/*
 * Shows the playback manager's players as a list, leaving out the manager's first entry, and lets
 * the user select one, pause every player, or open grouping for a speaker. updatePlayerList
 * rebuilds the adapter from getData each time it runs. An empty result shows a wait dialog and
 * arms a 10-second runnable that swaps in the empty-list text; a later non-empty rebuild cancels
 * both. List positions run one below manager indexes because getData drops entry 0 and getIndex
 * adds it back, and onItemClick and the adapter's highlighting both depend on that offset.
 * onResume can stop the controller and schedule a stop-then-start two seconds later on a
 * background thread.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.CurrentTrackInfo;
import com.cyrero.allplay.musicbox.content.PlayBackManager;
import com.cyrero.allplay.musicbox.content.PlayBackManagerControllerPlayer;
import com.cyrero.allplay.musicbox.content.PlayBackManagerNativePlayer;
import com.cyrero.allplay.musicbox.content.PlayBackManagerPlayer;
import com.cyrero.allplay.musicbox.utils.ControllerUtils;
import com.cyrero.allplay.musicbox.utils.HttpAccessLog;
import com.cyrero.allplay.musicbox.views.CustiomViewActionBar;
import com.cyrero.allplay.musicbox.views.DialogSingleButtonPrompt;
import com.cyrero.allplay.musicbox.views.TransparentWaitDialog;
import com.cyrero.httpconnect.ui.HttpConnectActivity;
import com.github.snowdream.android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PlayerListFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	public static final String PLAYERLISTFRAGMENTNAME = "playerlistfragment";
    public static final String TAG = "PlayerListFragment";
    private ListView mListview;
    private Button pauseallButton;
    private LinearLayout mLinearLayout;
    private PlayBackManager mPlaybackManager;
    private TextView noPlayersView;
    private TransparentWaitDialog waitDialog;
    private Handler handler;
    /**
     * Fires on the thread that created handler, 10 seconds after an empty rebuild unless a
     * non-empty rebuild removes it first. getActivity() is null once the fragment is no longer
     * attached, so the views are left alone then.
     */
    private Runnable runnable = new Runnable(){
        public void run() {
            final Activity activity=getActivity();
            if(activity!=null)
            {
                		if(waitDialog!=null)
                		{
                			waitDialog.dismiss();
                    		waitDialog=null;
                		}
                		
                		// Only this timer makes the empty-list text visible; each updatePlayerList
                		// hides it again first.
                		noPlayersView.setVisibility(View.VISIBLE);

            			mListview.setVisibility(View.GONE);
        	}
   		}
	};
	
    @Override
    public void onAttach(Activity activity) {
                
        super.onAttach(activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // Every other method reads this field, so none of them may run before onCreateView.
        mPlaybackManager = MusicBoxControllerApplication.getPlayerManager();
        
        View v = inflater.inflate(R.layout.fragment_playerlist, container, false);
        // Passing a null listener still makes the root view clickable, so taps on empty areas are
        // consumed here rather than reaching views behind the fragment.
        v.setOnClickListener(null);
        
        mListview = (ListView) v.findViewById(R.id.fragment_playerlist_view);
        mLinearLayout = (LinearLayout)v.findViewById(R.id.fragment_playerlist_ll);
        pauseallButton=(Button)v.findViewById(R.id.players_pause_all);
        
        noPlayersView = (TextView) v.findViewById(R.id.fragment_playerlist_emptylist);

        mListview.setOnItemClickListener(this);
        mListview.setSelection(0);
        
        // refreshTheList posts the rebuild to the UI thread, so the list is filled only after this
        // method returns.
        refreshTheList();

        pauseallButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	// Pauses every player the manager holds, including entry 0, which the list does
            	// not show. The grey colour set below holds until the next rebuild recomputes it
            	// in pauseallTextColor.
            	for(PlayBackManagerPlayer player:mPlaybackManager.getPlayers())
            	{
            		player.pausePlayback();
            	}
            	pauseallButton.setTextColor(getResources().getColor(R.color.clearall_grey));
            }
        });
        
        // custom action bar
        CustiomViewActionBar custiomActionBar = getCustiomViewActionBar();
        // The action bar may be absent, and then the title and side controls are simply not
        // configured.
        if( custiomActionBar != null ) {
        	
        	custiomActionBar.showTitleSelectPlayer();
        	this.showAddMoreOrNo(true);
        	custiomActionBar.noShowRightSide();
        	custiomActionBar.noShowBottom();
        	
        }
        
        return v;
    }
    
    /**
     * Whether need return left side of the action bar 
     * 
     * @param isShow
     */
    private void showAddMoreOrNo(boolean isShow) {
    	CustiomViewActionBar custiomActionBar = getCustiomViewActionBar();
    	if( custiomActionBar != null ) {
    		if( isShow ) {
	    		custiomActionBar.showLeftSide(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens the connection screen and finishes the hosting activity, so the
						// user does not come back to this list with Back.
						startActivity(new Intent(PlayerListFragment.this.getActivity(), HttpConnectActivity.class));

						PlayerListFragment.this.getActivity().finish();
					}
				});
	    		
	    		custiomActionBar.noShowLeftIcon();
	    		custiomActionBar.showLeftText(R.string.playerlistfragment_add_more);
    		}else {
    			custiomActionBar.noShowLeftSide();
    		}
    	}
    }
    
    @Override
    public void onDetach() {
        // Closes the wait dialog before the fragment leaves its activity. The pending runnable
        // does its own getActivity() check, so it is not removed here.
        if(waitDialog!=null)
        {
            waitDialog.dismiss();
            waitDialog=null;
        }
        super.onDetach();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        this.updatePlayerList();
        
        // The flag is reset before acting, so one request causes exactly one stop here and one
        // later stop-then-start from refreshPlayerBackManager.
        boolean isNeedRestart = MusicBoxControllerApplication.getInstance().ismNeedRestartService();
        if( isNeedRestart ) {
        	MusicBoxControllerApplication.getInstance().setmNeedRestartService(false);
        	shutdownControllerSDK(true);
        	refreshPlayerBackManager();
        	
        	Log.i(TAG, "shut dwon controller sdk.");
        }
        
        Log.d(TAG,"onResume finish");
    }
    
    /**
     * Click the list item
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
    	// Get the cache current selected index and modify it the list background color. 
    	int curSelIndex = mPlaybackManager.getCurrentSelectedPlayerIndex() - 1;
    	// The manager index is one above the list position, so subtracting 1 gives the old row.
    	// getChildAt takes an on-screen offset: with index 5 and first visible position 2, the old
    	// row is child 2. A row scrolled off-screen gives null, and getView colours it correctly
    	// when it is bound again.
    	if (curSelIndex < parent.getCount()) {
    		View v = parent.getChildAt(curSelIndex - parent.getFirstVisiblePosition());
    		if (v != null) {
    			v.setBackgroundColor( this.getResources().getColor(R.color.backcolor_grey) );
    		}
    	}
    	
    	// Set the selected player index
    	mPlaybackManager.setSelectedPlayer( getIndex(position) );
    	
    	// Set the selection color
    	view.setBackgroundResource(R.color.selected_brown);

        // The player is wired to the activity as its monitor before switching to the music screen.
        // In any other host activity only the selection and colours change.
        if (getActivity() instanceof MusicBoxActivity){
        	
        	MusicBoxActivity activity =(MusicBoxActivity ) getActivity();
				        	
        	final PlayBackManagerPlayer player = mPlaybackManager.getCurrentSelectedPlayer();
        	
        	if (player == null){
        		Log.e(TAG, "[NowPlayingFragment::setupInformation] No current player!");
        	} else {
        
        		player.setPlayerMonitor(activity);
        	
        		activity.getFragmentSwitchAdapter().change("MUSICFRAGMENT");
        	}
       }

    }
    
    /**
     * Can be called from any thread. isRemoving is checked again inside the posted runnable
     * because removal can begin between posting and running.
     */
    public void refreshTheList(){
    	
    	if(!isRemoving())
        {
        	Activity activity=getActivity();
        	if(activity!=null)
        	{
        		activity.runOnUiThread(new Runnable() {
            		@Override
                	public void run() {
                		if(!isRemoving())
                		    updatePlayerList();
                		}
            	});
        		
        	}
        }
    }
    
    private void updatePlayerList(){
    	// Before onCreateView has run there is nothing to fill, so the rebuild is skipped.
    	if(mListview==null)
    	{
    		Log.d(TAG, "list view is null.");
    		return;
    	}
    	
    	Log.d(TAG, "updata player list.");

        final List<PlayBackManagerPlayer> players = getData();
        // A fresh adapter over a fresh copy each time, so every row is rebound from current player
        // state.
        ArrayAdapter<PlayBackManagerPlayer> adapter = new PlayerListArrayAdapter(getActivity(), players);
        mListview.setAdapter(adapter);
    	noPlayersView.setVisibility(View.GONE);

    	if(players.size()==0)
    	{

    			mListview.setVisibility(View.GONE);
    			mLinearLayout.setVisibility(View.GONE);
    			pauseallButton.setVisibility(View.GONE);

    		// A timer left by an earlier empty rebuild is dropped, so only this one runs.
    		if(handler!=null)
    			handler.removeCallbacks(runnable);
    		// new Handler() binds to the current thread's looper. That is the UI thread, because
    		// this method runs from onResume or from the runOnUiThread post.
    		handler=new Handler();
 	        handler.postDelayed(runnable, 10000);//no player found after 10 seconds, show the empty view
 	        // Repeated empty rebuilds reuse the dialog already showing instead of stacking
 	        // another.
 	        if(waitDialog==null)
            {
	            waitDialog=new TransparentWaitDialog(getActivity());
	            waitDialog.show();
            }
    	}
    	else{
    		mListview.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.VISIBLE);
			pauseallButton.setVisibility(View.VISIBLE);

			pauseallTextColor(players);
            // Players have appeared, so the pending empty-view timer and the wait dialog are
            // cleared. The empty text was already hidden above.
            if(handler!=null)
            {
            	handler.removeCallbacks(runnable);
            	handler=null;
            }
	        if(waitDialog!=null)
	        {
	        	waitDialog.dismiss();
		    	waitDialog = null;
	        }
    	}
    }
    
    private void pauseallTextColor(List<PlayBackManagerPlayer> players)
    {
    	// Grey by default. It turns orange as soon as one player reports isPlaying, and the loop
    	// stops at that first match.
    	pauseallButton.setTextColor(getResources().getColor(R.color.clearall_grey));
    	for(PlayBackManagerPlayer p: players){
    		if(p.isPlaying())
    		{
    			pauseallButton.setTextColor(getResources().getColor(R.color.touchable_orange));
    			break;
    		}
    	}
    }
    
    private List<PlayBackManagerPlayer> getData() {
    	List<PlayBackManagerPlayer> players = new ArrayList<PlayBackManagerPlayer>();
    	// The copy keeps the removal below from altering the manager's own list. The manager must
    	// hold at least one entry, because remove(0) on an empty list throws
    	// IndexOutOfBoundsException.
    	players.addAll( mPlaybackManager.getPlayers() );
    	
    	// Remove MPC player
    	players.remove(0);
    	
        return players;
    }
    
    // Warning: Index info between manager.getPlayers() and Listview should be combine as one.
    // Or capture the event to fix it.
    private int getIndex(int position) {
    	
    	// Removed MPC, so increased by one.
			return position + 1;
    }
    
    
    
    /**
     * the Adapte of list for display player state 
     */
    private class PlayerListArrayAdapter extends ArrayAdapter<PlayBackManagerPlayer> {
	    /**
	     * Kept as a FragmentActivity for its layout inflater and its support fragment manager,
	     * which the group button uses.
	     */
	    private final FragmentActivity context;
	    
	    public PlayerListArrayAdapter(FragmentActivity context,List<PlayBackManagerPlayer> list) {
	        super(context, R.layout.player_list_element, list);
	        this.context = context;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	       View view = convertView;
	       // The holder and the group-button listener are created only for new rows. Recycled rows
	       // keep their listener, which reads the player id from the button's tag, so it follows
	       // whichever player the row is bound to now.
	       if (view == null) {
		      LayoutInflater inflater = context.getLayoutInflater();
		      view = inflater.inflate(R.layout.player_list_element, null);
		      
	          ViewHolder viewHolder = new ViewHolder();
	          viewHolder.playerImage = (ImageView) view.findViewById(R.id.icon);
	          viewHolder.titleText = (TextView) view.findViewById(R.id.firstLine);
	          viewHolder.subText = (TextView) view.findViewById(R.id.secondLine);
	          viewHolder.groupButton = (Button) view.findViewById(R.id.group_button);
	          viewHolder.groupButton.setOnClickListener(
	        		  new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// The tag is set during binding below. It stays null on a row that was
							// never bound to a player, and then the tap does nothing.
							String playerID = (String)v.getTag();
							if(playerID != null) {
								
								// Grouping opens only when more than one party-mode player exists.
								// With one or none, a single-button dialog explains why instead.
								if(mPlaybackManager.getAllPlayPartyModePlayers().size()>1){
									FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
							    	Fragment newFragment = GroupPlayersFragment.newInstance(playerID);
							    	// Added to the back stack so Back returns to this list.
							    	ft.replace(R.id.musicbox_content, newFragment, "groupplayers").addToBackStack(null).commit();
								}else{
									String dialogTitle=getString(R.string.groupplayersdialog_nopartymodeplayers_diaog_title);
									String dialogMessage=getString(R.string.groupplayersdialog_nopartymodeplayers_diaog_body);
									String buttonlabel=getString(R.string.groupplayersdialog_nopartymodeplayers_diaog_button);
									DialogSingleButtonPrompt dialogSingleButtonPrompt=new DialogSingleButtonPrompt(context, dialogTitle,		dialogMessage,	buttonlabel);
									dialogSingleButtonPrompt.show();
								}
							}
						}
	        		  }
	          );
	          view.setTag(viewHolder);
	       }
	       
	       ViewHolder holder = (ViewHolder) view.getTag();
	       PlayBackManagerPlayer player = getItem(position);
	       
	       // A null item leaves the previous contents on a recycled row, but the background below
	       // is still recomputed.
	       if (player != null) {
	    	   
	    	   // Setting the title and sub-text
	    	   holder.titleText.setText( player.getZoneName() );
	    	   holder.titleText.setSelected(true);
	    	   
	    	   // the group button carries the player id
	    	   holder.groupButton.setTag( player.getPlayerID() );
	    	   
		    	// setting the image
			    if (player.getPlayerType().equals(PlayBackManagerNativePlayer.PLAYERTYPE)){
			    	
			    	// The native player is this device, so it gets a phone or tablet icon and no
			    	// group button.
			    	if ( ControllerUtils.isThisATablet( context.getApplicationContext() )) {
			    		holder.playerImage.setImageResource(R.drawable.icon_android_tablet);      	
			    	} else {
			    		holder.playerImage.setImageResource(R.drawable.icon_android_phone);
			    	}
			    	holder.groupButton.setVisibility(View.GONE);
	    	    	
			    } else {

			    	// Every player that is not native is cast here, so any other player type must
			    	// be a PlayBackManagerControllerPlayer.
			    	if ( ((PlayBackManagerControllerPlayer)player).isGrouped() ){
			    		holder.playerImage.setImageResource(R.drawable.icon_speaker_group);
			    	} else {
			    		holder.playerImage.setImageResource(R.drawable.icon_speaker);
			    	}
			    	
			    	holder.groupButton.setVisibility(View.VISIBLE);
		    	}
			    
			    CurrentTrackInfo content = player.getCurrentTrackInfo();
			    if( content != null ) {
		    		String artistName = content.mArtistName;
		    		String trackName = content.mTrackTitle;
		                		
		    		// Both fields are needed: title "A" and artist "B" give "A - B". If either is
		    		// missing, the row shows the nothing-playing text.
		    		if ( artistName != null && trackName != null ) {
		    			holder.subText.setText( trackName + " - " + artistName );
		    			
		    		} else {
		    			
		    			holder.subText.setText( PlayerListFragment.this.getText(R.string.playerlistdialogfragment_nothingplaying) );
		    		}
		    		
		    		holder.subText.setSelected(true);
			    } else {
			    	holder.subText.setText( PlayerListFragment.this.getText(R.string.playerlistdialogfragment_nothingplaying) );
			    }
	       }
	       
	       // If the item takes the current selected index, then change the background color.
	       if( getIndex(position) ==  mPlaybackManager.getCurrentSelectedPlayerIndex()) {
	    	   // Uses the same plus-one offset: position 2 is highlighted when the manager's
	    	   // selected index is 3.
	    	   view.setBackgroundResource(R.color.selected_brown);
	       } else {
	    	   view.setBackgroundResource(R.color.player_listitem_dark);
	       }
	 
	       return view;
	    }
  }
    
    /**
     * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private class ViewHolder {
        public TextView titleText;
        public TextView subText;
        public ImageView playerImage;
        public Button groupButton;
    }
    
    /**
     * Resource management.
     */
    private void refreshPlayerBackManager(){
	    	// A new single-thread scheduler is created on each call. After 2 seconds it stops and
	    	// restarts the controller off the UI thread.
	    	ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
	    	HttpAccessLog.getInstance().writeLogToFile("into -- refreshPlayerBackManager:" + System.currentTimeMillis() + "\n");
	        service.schedule(new Runnable(){
	    		public void run() {
	            	shutdownControllerSDK(false);
	    		}
	        }, 2, TimeUnit.SECONDS);
	        // The scheduled stop-and-start still runs; the thread ends after it.
	        service.shutdown();
    }
    
    /**
     * Stop the controller, and restart it unless only a stop is asked for.
     */
    private void shutdownControllerSDK( boolean justStop ) {
    	HttpAccessLog.getInstance().writeLogToFile("playerList -- shutdownControllerSDK:" + System.currentTimeMillis() + "\n");
    	// Re-reads the manager from the application instead of using mPlaybackManager, and does
    	// nothing if it is null.
    	PlayBackManager pm = MusicBoxControllerApplication.getPlayerManager();
        if (pm != null) {
    			// onResume passes true for an immediate stop. The scheduled task passes false, and
    			// that second stop before start is the actual restart.
    			if( justStop ) {
    				pm.stopController();
    				HttpAccessLog.getInstance().writeLogToFile("playerList--shutdownControllerSDK--stop\n");
		    	} else {
		    		pm.stopController();
		    		pm.startController();
		    		HttpAccessLog.getInstance().writeLogToFile("playerList--shutdownControllerSDK--stop->start\n");
		    	}
	    }
	}
}

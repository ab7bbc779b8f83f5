/*
 * Lets the user pick which party-mode players are grouped with the zone of one parent player, then
 * applies that choice as a single zone change. Ticked boxes are not sent as they change: the
 * adapter records them as pending add and remove lists on top of the parent's current group list.
 * Done runs GroupPlayersTask, which merges those lists into a player set, passes it to the
 * playback manager and then switches to the player list. Cancel pops the back stack without
 * contacting the manager. Refresh and zone-replacement calls may come from other threads, so they
 * are posted to the UI thread, where they reload the party-mode players into the adapter.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.CurrentTrackInfo;
import com.cyrero.allplay.musicbox.content.PlayBackManager;
import com.cyrero.allplay.musicbox.content.PlayBackManagerControllerPlayer;
import com.cyrero.allplay.musicbox.content.PlayBackManagerPlayer;
import com.cyrero.allplay.musicbox.views.CustiomViewActionBar;
import com.github.snowdream.android.util.Log;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * GroupPlayersFragment - Lets the user choose which players are grouped with a zone.
 */
public class GroupPlayersFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "GroupPlayersFragment";

    /**
     * ID of the player whose zone is being edited. It is looked up in the playback manager each
     * time it is needed, so a parent that has gone away shows up as a null lookup.
     */
    private String mParentZoneID;

    private ListView mListview;
    private Button mSelectButton;
    private Button mCancelButton;

    /**
     * Latest party-mode player list from the manager. The adapter keeps the list it was built
     * with, so refreshTheList copies this list's contents into the adapter rather than handing it
     * over.
     */
    private List<Player> mPlayers;

    private PlayBackManager mPlaybackManager;
    /**
     * Zone handed to manipulateZone on Done. It stays null when the parent is not a
     * controller-type player, and in that case Done sends nothing.
     */
    private Zone mSelectedZone;
    private CustiomViewActionBar mCustiomActionBar;

    /**
     * The ID is stored under "PLAYERID", the same key onCreate reads back, so both must change
     * together.
     */
    public static GroupPlayersFragment newInstance(String leadZoneID) {
        GroupPlayersFragment frag = new GroupPlayersFragment();
        Bundle args = new Bundle();
        args.putString("PLAYERID", leadZoneID);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();

        // This can change later: ZoneReplacedRunnable swaps it when the parent zone is replaced.
        mParentZoneID = args.getString("PLAYERID");
        mPlaybackManager = MusicBoxControllerApplication.getPlayerManager();
       mPlayers = new ArrayList<Player>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_groupplayer_list, null, false);

        mListview = (ListView) v.findViewById(R.id.activity_groupplayers_list);
        mSelectButton = (Button)v.findViewById(R.id.grouping_select_button);
        mSelectButton.setOnClickListener(this);
        mCancelButton = (Button)v.findViewById(R.id.grouping_clear_button);
        mCancelButton.setOnClickListener(this);

        TextView subTitle = (TextView)v.findViewById(R.id.dialogfragment_grouplist_subtitle);

        // Only a controller-type parent yields a zone and track info. For any other parent, or a
        // missing one, mSelectedZone stays null and the subtitle keeps the layout's own text.
        PlayBackManagerPlayer player = mPlaybackManager.getPlayerWithID(mParentZoneID);

        if(player != null && player.getPlayerType().equals(PlayBackManagerControllerPlayer.PLAYERTYPE)){
            PlayBackManagerControllerPlayer controllerPlayer = (PlayBackManagerControllerPlayer)player;
            mSelectedZone = controllerPlayer.getZone();

            CurrentTrackInfo info = controllerPlayer.getCurrentTrackInfo();

            if(info!=null){
                String trackTitle = info.mTrackTitle;
                String artistName = info.mArtistName;

                // The track-specific wording needs both title and artist. If either is null, the
                // generic "group with zone" text is used instead; if info itself is null, the
                // subtitle is left unchanged.
                if(trackTitle != null && artistName != null){
                    String subTitleText = String.format(getString(R.string.groupplayersdialog_group_players_to_play_track), trackTitle, artistName);
                    subTitle.setText(subTitleText);
                }
                else{
                    subTitle.setText(getString(R.string.groupplayersdialog_group_players_with_zone));
                }

            }

        }

        // No choices are pending yet, so the first Select all / Clear all colours come only from
        // current group membership.
        mPlayers = mPlaybackManager.getAllPlayPartyModePlayers();
        PlayerGroupingAdapter adapter = new PlayerGroupingAdapter(getActivity(), mPlayers);
        mListview.setAdapter(adapter);
        clearShow(adapter);
        selectShow(adapter);


        mCustiomActionBar =this.getCustiomViewActionBar();

        if(null != mCustiomActionBar){
            mCustiomActionBar.showTitleGroup();

            // Left side works as Cancel: it pops the back stack, dropping any pending add or
            // remove choices without sending them.
            mCustiomActionBar.showLeftSide(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            mCustiomActionBar.noShowLeftIcon();
            mCustiomActionBar.showLeftText(R.string.select_device_title_cancel_button);

            // Right side works as Done. A new task is created on each tap, because an AsyncTask
            // can only be executed once.
            mCustiomActionBar.showRightSide(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    new GroupPlayersTask().execute();
                }
            });
            mCustiomActionBar.noShowRightIcon();
            mCustiomActionBar.resizeRightText(CustiomViewActionBar.SIZE_DEFAULT);
            mCustiomActionBar.showRightText(R.string.select_device_title_done_button);
            mCustiomActionBar.noShowBottom();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on each resume, so players that joined or left while the fragment was hidden
        // show up.
        refreshTheList();

    }

    @Override
    public void onPause() {

        super.onPause();


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * May be called off the UI thread. The reload touches the list adapter, so it is posted to the
     * UI thread, and it is dropped if the fragment is no longer attached to an activity.
     */
    public void refreshGroupPlayers() {

        FragmentActivity activity = getActivity();

        if (activity != null)
        {

            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshTheList();
                }
            });

        }
    }

    /**
     * Same posting rule as refreshGroupPlayers. The IDs are handed to a ZoneReplacedRunnable,
     * which updates the parent ID on the UI thread before reloading.
     */
    public void refreshZoneReplaced(String oldID, String replacementID){

        FragmentActivity activity = getActivity();

        if (activity != null)
        {

            activity.runOnUiThread(new ZoneReplacedRunnable(oldID, replacementID));

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.grouping_clear_button:
                clearAllPlayer();
                break;
            case R.id.grouping_select_button:
                selectAllPlayer();
                break;

        }
    }

    private class ZoneReplacedRunnable implements Runnable{

        private String mNewID;
        private String mOldID;

        public ZoneReplacedRunnable(String originalID, String newID){
            mNewID = newID;
            mOldID = originalID;
        }

        public void run(){

            // Only a replacement of this fragment's parent zone changes mParentZoneID, and the
            // zone that Done regroups with it. Any other replacement just refreshes the list.
            if(mOldID.equals(mParentZoneID)){
                mParentZoneID = mNewID;
                PlayBackManagerPlayer player = mPlaybackManager.getPlayerWithID(mParentZoneID);
                if (player instanceof PlayBackManagerControllerPlayer) {
                    mSelectedZone = ((PlayBackManagerControllerPlayer) player).getZone();
                }
            }
            refreshTheList();
        }
    }

    /**
     * If the parent has gone, or fewer than two party-mode players remain, the list is left as it
     * is and only a log line is written. Otherwise the adapter's rows are replaced. Its
     * notifyDataSetChanged re-reads the group, while the pending add and remove lists survive, so
     * ticks the user made are kept across refreshes.
     */
    private void refreshTheList() {

        updatePlayers();

        if(null == mPlaybackManager.getPlayerWithID(mParentZoneID) || (mPlayers.size() < 2)){
            Log.d(TAG, "Dismiss the group dialog");

        }else{
            PlayerGroupingAdapter adapter = (PlayerGroupingAdapter)mListview.getAdapter();
            adapter.clear();

            // ArrayAdapter.addAll exists only from API 11 (Honeycomb), so older versions add the
            // players one at a time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                adapter.addAll(mPlayers);
            }
            else
            {
                for (int i = 0; i < mPlayers.size(); i++)
                {
                    adapter.add(mPlayers.get(i));
                }
            }
            adapter.notifyDataSetChanged();

        }

    }

    private void updatePlayers(){
        mPlayers = mPlaybackManager.getAllPlayPartyModePlayers();
    }
    
    /**
     * Orange when at least one row currently shows as checked, meaning there is something to
     * clear; grey otherwise. An empty list gives grey.
     */
    private void clearShow(PlayerGroupingAdapter adapter){
        if(adapter.isClearShow()){
            mCancelButton.setTextColor(getResources().getColor(R.color.touchable_orange));
        }else{
            mCancelButton.setTextColor(getResources().getColor(R.color.clearall_grey));
        }
    }

    /**
     * Orange when at least one row shows as unchecked; grey when every row is checked or the list
     * is empty.
     */
    private void selectShow(PlayerGroupingAdapter adapter){
        if(adapter.isSelectShow()){
            mSelectButton.setTextColor(getResources().getColor(R.color.touchable_orange));
        }else{
            mSelectButton.setTextColor(getResources().getColor(R.color.clearall_grey));
        }
    }
    
    /**
     * Marks every listed player for removal. Redrawing then unticks all rows, because the remove
     * list takes precedence in isPlayerMemberOfThisZone. Both button colours are recomputed after
     * the change.
     */
    private void clearAllPlayer(){
        PlayerGroupingAdapter adapter = (PlayerGroupingAdapter)mListview.getAdapter();
        adapter.addAllPlayersToRemoveList();
        adapter.notifyDataSetChanged();
        clearShow(adapter);
        selectShow(adapter);
    }
    
    /**
     * Marks every listed player for adding, which also takes each one out of the remove list, so
     * the redraw ticks all rows.
     */
    private void selectAllPlayer(){
        PlayerGroupingAdapter adapter = (PlayerGroupingAdapter)mListview.getAdapter();
        adapter.addAllPlayersToAddList();
        adapter.notifyDataSetChanged();
        clearShow(adapter);
        selectShow(adapter);
    }

    /**
     * Applies the grouping changes off the UI thread.
     */
    private class GroupPlayersTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task object is created on the UI thread, so getActivity() must still be
         * non-null at the moment Done is tapped.
         */
        ProgressDialog mProgressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getActivity().getString(R.string.groupingplayersdialog_progress_message));
            mProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            PlayerGroupingAdapter adapter = (PlayerGroupingAdapter)mListview.getAdapter();
            // Null means no checkbox was ever changed, and in that case no zone change is sent;
            // nor is one without a parent zone.
            Set<Player> playerList = adapter.getUpdatedZonePlayerList();

            if ((playerList != null) && (mSelectedZone != null))
            {

                PlayBackManager manager = MusicBoxControllerApplication.getPlayerManager();
                // The third argument is whether the zone had more than one player at the moment
                // Done ran, counted before the change is applied.
                manager.manipulateZone(mSelectedZone, playerList ,(mSelectedZone.getPlayers().size() > 1));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mProgressDialog.cancel();

            Log.d("BaseFragment", "change fragment to plyerlist form GroupPlayersTask");
           // Runs after the dialog is cancelled, whether or not a zone change was sent.
           getFragmentSwitchAdapter().change("PlayerListFragment");

        }
    }

    /**
     * Rows show one checkbox per party-mode player. A row's checked state is derived from the
     * cached group list plus the pending mPlayersToAdd and mPlayersToRemove lists. The helper
     * methods keep those two lists disjoint, and a player appears at most once in each.
     */
    private class PlayerGroupingAdapter extends ArrayAdapter<Player>{

        private final Activity mContext;
        private List<Player> mPlayers;
        /**
         * Both pending lists stay null until the first change. getUpdatedZonePlayerList relies on
         * that null to tell "nothing touched" apart from "touched".
         */
        private List<Player> mPlayersToAdd;
        private List<Player> mPlayersToRemove;
        private List<Player> mPlayersInGroup;


        public PlayerGroupingAdapter(Activity context, List<Player> list) {
            super(context, R.layout.fragment_groupplayer_list_element, list);
            mContext = context;
            mPlayers = list;
            // Caches the group when the adapter is built. notifyDataSetChanged re-caches it on
            // each data change.
            mPlayersInGroup = getCurrentPlayersInGroup();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){

            ViewHolder viewHolder;
            Player player = mPlayers.get(position);

            // Reuses a row only if it carries a ViewHolder tag; any other view is inflated afresh.
            if(convertView != null && convertView.getTag() instanceof ViewHolder){
                viewHolder = (ViewHolder)convertView.getTag();
            }else{

                convertView = mContext.getLayoutInflater().inflate(R.layout.fragment_groupplayer_list_element, null);
                // The holder's player is fixed when the row is first inflated. Because rows are
                // recycled for other positions, the listeners below read the current player from
                // the checkbox tag instead.
                viewHolder = new ViewHolder(player);
                viewHolder.setTextView((TextView)convertView.findViewById(R.id.playername));
                viewHolder.setCheckBox((CheckBox)convertView.findViewById(R.id.checkbox));
                convertView.setTag(viewHolder);

            }

            viewHolder.getTextView().setText(player.getDisplayName());

            final ViewHolder holder = viewHolder;
            // Tapping the name flips the checkbox. setChecked also fires the checkbox listener, so
            // the player is recorded there too; the second add or remove here finds it already
            // listed and changes nothing.
            viewHolder.getTextView().setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    boolean checked = holder.getCheckBox().isChecked();
                    holder.getCheckBox().setChecked(!checked);

                    Player playerAtPositionTapped = (Player) holder.getCheckBox().getTag();

                    if(holder.getCheckBox().isChecked()){
                        addPlayerToAddList(playerAtPositionTapped);
                    }else{
                        addPlayerToRemoveList(playerAtPositionTapped);
                    }

                }
            });

            // Re-tagged on every bind so both listeners act on the player now shown in this row.
            viewHolder.getCheckBox().setTag(player);
            // The old listener is detached before restoring the checked state. Otherwise redrawing
            // a recycled row would fire it and record an add or remove the user never made.
            viewHolder.getCheckBox().setOnCheckedChangeListener(null);
            viewHolder.getCheckBox().setChecked(isPlayerMemberOfThisZone(player.getID()));

            viewHolder.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    Player playerAtPositionTapped = (Player)buttonView.getTag();

                    if(isChecked){
                        addPlayerToAddList(playerAtPositionTapped);
                    }else{
                        addPlayerToRemoveList(playerAtPositionTapped);
                    }

                    // Same colour rules as clearShow and selectShow, applied directly because
                    // those methods belong to the fragment.
                    if(isClearShow()){
                        mCancelButton.setTextColor(getResources().getColor(R.color.touchable_orange));
                    }else{
                        mCancelButton.setTextColor(getResources().getColor(R.color.clearall_grey));
                    }
                    if(isSelectShow()){
                        mSelectButton.setTextColor(getResources().getColor(R.color.touchable_orange));
                    }else{
                        mSelectButton.setTextColor(getResources().getColor(R.color.clearall_grey));
                    }

                }
            });


            return convertView;
        }


        @Override
        public void notifyDataSetChanged() {

            //When the zone data set changes, there will be some new players in the zone. Cache the new zone player list to be compared with added and removed players when the check boxes are used.
            mPlayersInGroup = getCurrentPlayersInGroup();
            super.notifyDataSetChanged();
        }

        /**
         * Returns null when neither pending list exists. Otherwise it starts from a fresh read of
         * the group, takes out removals and puts in additions. For example, a group {A, B} with
         * remove [B] and add [C] gives {A, C}. If the group cannot be read, the result is an empty
         * set, not null.
         */
        public Set<Player> getUpdatedZonePlayerList(){
            Set<Player> playerList = null;

            if(mPlayersToAdd != null || mPlayersToRemove != null){

                playerList = new HashSet<Player>();
                List<Player> currentPlayers = getCurrentPlayersInGroup();

                if(currentPlayers != null){


                    for(int i = 0; i < currentPlayers.size(); i++){
                        playerList.add(currentPlayers.get(i));
                    }

                    if(mPlayersToRemove != null){
                        for(int i = 0; i < mPlayersToRemove.size(); i++){
                            if(playerList.contains(mPlayersToRemove.get(i))){
                                playerList.remove(mPlayersToRemove.get(i));
                            }
                        }
                    }

                    if(mPlayersToAdd != null){
                        for(int i = 0; i < mPlayersToAdd.size(); i++){
                            playerList.add(mPlayersToAdd.get(i));
                        }
                    }
                }

            }
            return playerList;
        }

        /**
         * Read fresh from the manager on each call. Returns null when the parent is missing or is
         * not a controller-type player.
         */
        private List<Player> getCurrentPlayersInGroup(){
            List<Player> groupedPlayerList = null;
            PlayBackManagerPlayer parentPlayer = MusicBoxControllerApplication.getPlayerManager().getPlayerWithID(mParentZoneID);

            if(parentPlayer != null && parentPlayer.getPlayerType().equals(PlayBackManagerControllerPlayer.PLAYERTYPE)){

                PlayBackManagerControllerPlayer allPlayPlayerParent = (PlayBackManagerControllerPlayer)parentPlayer;
                groupedPlayerList = allPlayPlayerParent.getGroupedPlayerList();
            }

            return groupedPlayerList;
        }

        /**
         * Order of precedence: a player in the remove list counts as not a member; otherwise one
         * in the add list counts as a member; otherwise the cached group decides. Matching is by
         * ID. If no group is cached, the result is false even for players in the add list.
         */
        private boolean isPlayerMemberOfThisZone(String playerID){
            boolean retVal = false;
            boolean shouldContinue = true;

            if(mPlayersInGroup != null){

                if(mPlayersToRemove != null){

                    for(int i = 0; i < mPlayersToRemove.size(); i++){
                        if(mPlayersToRemove.get(i).getID().equals(playerID)){
                            shouldContinue = false;
                            break;
                        }
                    }

                }

                if(shouldContinue && mPlayersToAdd != null){
                    for(int i = 0; i < mPlayersToAdd.size(); i++){
                        if(mPlayersToAdd.get(i).getID().equals (playerID)){
                            retVal = true;
                            shouldContinue = false;
                            break;
                        }
                    }

                }

                if(shouldContinue && mPlayersInGroup != null){
                    for(int i = 0; i < mPlayersInGroup.size(); i++){
                        if(mPlayersInGroup.get(i).getID().equals(playerID)){
                            retVal = true;
                            break;
                        }
                    }
                }
            }
            return retVal;
        }

        /**
         * Takes the player out of the remove list first, so a player is never pending in both
         * lists at once; the contains check stops duplicates in the add list.
         */
        private void addPlayerToAddList(Player player){
            int i = 0;

            if(mPlayersToRemove != null){
                for(i = 0; i < mPlayersToRemove.size(); i++){
                    if(mPlayersToRemove.get(i).equals(player)){
                        mPlayersToRemove.remove(i);
                        break;
                    }
                }
            }

            if(mPlayersToAdd == null){
               mPlayersToAdd = new ArrayList<Player>();
            }

            if(!mPlayersToAdd.contains(player)){
                mPlayersToAdd.add(player);
            }



        }

        /**
         * Mirror of addPlayerToAddList: it leaves the add list first, then joins the remove list
         * once.
         */
        private void addPlayerToRemoveList(Player player){

            int i = 0;

            if(mPlayersToAdd != null){
                for(i = 0; i < mPlayersToAdd.size(); i++){
                    if(mPlayersToAdd.get(i).equals(player)){
                        mPlayersToAdd.remove(i);
                        break;
                    }
                }
            }

            if(mPlayersToRemove == null){
               mPlayersToRemove = new ArrayList<Player>();
            }

            if(!mPlayersToRemove.contains(player)){
                mPlayersToRemove.add(player);
            }

            Log.d(TAG, "add player to remove list.");
            Log.d(TAG,mPlayersToRemove.toString());

        }
        
        public void addAllPlayersToRemoveList(){

        	if (mPlayers != null) {
        		for(Player player:mPlayers){
        			addPlayerToRemoveList(player);
        		}
        	}

        }
        
        public void addAllPlayersToAddList(){

        	if (mPlayers != null) {
        		for(Player player:mPlayers){
        			addPlayerToAddList(player);
        		}
        	}

        }
        
        /**
         * Stops at the first row that shows as checked. The check after the loop is true only when
         * the loop stopped early, so it gives the same result. An empty list gives false.
         */
        public boolean isClearShow(){
            boolean isClearShow = false;
            int i;
            
            for (i = 0; i < mPlayers.size(); i++) {
                isClearShow = isPlayerMemberOfThisZone(mPlayers.get(i).getID());
                if (isClearShow) {
                    break;
                }
            } 
            
            if(i < mPlayers.size()){
                isClearShow = true;
            }
                return isClearShow;
            
        }

        /**
         * Stops at the first row that shows as unchecked. An empty list, or one where every row is
         * checked, gives false.
         */
        public boolean isSelectShow(){
            boolean isSelectShow = false;
            int i;
            
            for (i = 0; i < mPlayers.size(); i++) {
                isSelectShow = !isPlayerMemberOfThisZone(mPlayers.get(i).getID());
                if (isSelectShow) {
                    break;
                }
            } 
            
            if(i < mPlayers.size()){
                isSelectShow = true;
            }
            
                return isSelectShow;
            
        }
    }

    /**
     * Holds one row's name and checkbox views so a recycled row does not need findViewById again.
     */
    private class ViewHolder{
        private Player mPlayer;
        private TextView mPlayerName;
        private CheckBox mCheckbox;

        public ViewHolder(Player player){
            this.mPlayer = player;
        }

        public CheckBox getCheckBox(){
            return mCheckbox;
        }

        public TextView getTextView(){

            return mPlayerName;
        }

        public Player getPlayer(){
            return mPlayer;
        }

        public void setTextView(TextView playerName){
            mPlayerName = playerName;
        }

        public void setCheckBox(CheckBox checkbox){
            mCheckbox = checkbox;
        }

    }
}

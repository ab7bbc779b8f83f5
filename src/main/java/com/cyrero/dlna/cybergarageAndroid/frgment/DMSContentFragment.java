/*
 * Shows the folder tree of the selected DLNA media server as a drill-down list. After the view is
 * built, a delayed task asks BrowseDMSProxy for the root directory. Each answer arrives in
 * onGetItems, is pushed onto the shared ContentManager stack and is shown; tapping a folder
 * requests its children, and back pops one level. Audio items open a SongsListDialog one at a
 * time, and a play-all bar appears whenever the current level holds audio. A device listener,
 * registered between onResume and onPause, removes the fragment once the selected server changes.
 */
package com.cyrero.dlna.cybergarageAndroid.frgment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.adapters.FragmentSwitchAdapter;
import com.cyrero.allplay.musicbox.content.MediaContent;
import com.cyrero.allplay.musicbox.fragments.BaseFragment;
import com.cyrero.allplay.musicbox.views.CustiomViewActionBar;
import com.cyrero.allplay.musicbox.views.SongsListDialog;
import com.cyrero.allplay.musicbox.views.SongsPlayAllView;
import com.cyrero.dlna.cybergarageAndroid.adapter.ContentAdapter;
import com.cyrero.dlna.cybergarageAndroid.adapter.ContentManager;
import com.cyrero.dlna.cybergarageAndroid.center.DlnaMediaContent;
import com.cyrero.dlna.cybergarageAndroid.proxy.AllShareProxy;
import com.cyrero.dlna.cybergarageAndroid.proxy.BrowseDMSProxy;
import com.cyrero.dlna.cybergarageAndroid.proxy.IDeviceChangeListener;
import com.cyrero.dlna.cybergarageAndroid.upnp.DMSDeviceBrocastFactory;
import com.cyrero.dlna.cybergarageAndroid.upnp.MediaItem;
import com.cyrero.dlna.cybergarageAndroid.upnp.UpnpUtil;
import com.cyrero.dlna.cybergarageAndroid.util.CommonUtil;
import com.github.snowdream.android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * DMS设备的媒体浏览
 *         DLNA MEDIA BROWSER
 */
public class DMSContentFragment extends BaseFragment implements View.OnClickListener ,AdapterView.OnItemClickListener,BrowseDMSProxy.BrowseRequestCallback,IDeviceChangeListener{

    /**
     * Doubles as the log tag and the fragment manager tag that fragmentFinish looks up.
     */
    public static final String TAG = "DMSContentFragment";
    private AllShareProxy mAllShareProxy;
    private Handler mHandler;
    private Button mBtnBack;
    private TextView mTVSelDev;
    private ListView mContentListView;
    /**
     * Shared singleton stack of listings, one entry per opened folder level; its top entry is what
     * the list shows.
     */
    private ContentManager mContentManager;
    /**
     * Holds the list last handed to setContentList; the adapter starts out on this empty list.
     */
    private List<MediaItem> mCurItems;
    private ContentAdapter mContentAdapter;
    private SongsPlayAllView mSongsPlayAllView;
    private DMSDeviceBrocastFactory mBrocastFactory;
    private ProgressDialog mProgressDialog;

    /**
     * OnAttach to activity
     * @param activity
     */
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    /**
     * 创建视图
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_dlna_dms_content, container, false);
        mTVSelDev = (TextView)v.findViewById(R.id.tv_selDev);
        mContentListView = (ListView)v.findViewById(R.id.content_list);
        mContentListView.setOnItemClickListener(this);
        //返回按钮点击事件
        mBtnBack = (Button)v.findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Loading...");
        mAllShareProxy = AllShareProxy.getInstance(getActivity());
        mContentManager = ContentManager.getInstance(); //维护当前路径下的目录。
        mCurItems = new ArrayList<MediaItem>();
        mContentAdapter = new ContentAdapter(getActivity(),mCurItems);
        mContentListView.setAdapter(mContentAdapter);
        mSongsPlayAllView = (SongsPlayAllView)v.findViewById(R.id.view_songs_play_all);
        mBrocastFactory =
                new DMSDeviceBrocastFactory(getActivity());
        // Fills the header from the currently selected server before any browse starts.
        updateSelDev();
        mHandler = new Handler();
        // The root request runs about 100 ms later on the main thread, after onCreateView has
        // returned the view.
        mHandler.postDelayed(new RequestDirectoryRunnable(), 100);

        CustiomViewActionBar customViewActionBar = getCustiomViewActionBar();
        FragmentSwitchAdapter fragmentSwitchAdapter = getFragmentSwitchAdapter();
        // The action bar is set up only when both the bar and the switch adapter exist. Its left
        // side goes through back(), the same path as the in-layout back button.
        if(customViewActionBar!=null&&fragmentSwitchAdapter!=null){
            customViewActionBarTitleShowPlayerName();
            customViewActionBar.showLeftSide(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
            customViewActionBar.showLeftIcon();
            customViewActionBar.showLeftText(R.string.actionbar_back);

            customViewActionBarRightShowNowPlaying();
            customViewActionBar.showBottomPlayerControlBar();
        }

        return v;
    }

    /**
     * 注册一个监听
     */
    @Override
    public void onResume() {
        super.onResume();
        // Device changes are heard only while resumed; onPause drops the listener, so a loss
        // during pause is not reported here.
        mBrocastFactory.registerListener(this);
    }

    /**
     * 取消注册一个监听
     */
    @Override
    public void onPause() {
        mBrocastFactory.unRegisterListener();
        super.onPause();
    }

    /**
     * 处理按钮点击
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                back();
            }
            default:
                break;
        }
    }

    /**
     * 点击目录遍历
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Items come from the adapter, which holds the current level's list.
        MediaItem item = (MediaItem) parent.getItemAtPosition(position);
        Log.d(TAG, "item = " + item.getShowString());
        //点击播放音乐
        if(UpnpUtil.isAudioItem(item)){
             // Only audio items play. Video and picture taps do nothing, and anything else is
             // treated as a folder to open.
             MediaContent media =  new DlnaMediaContent(item);
             Log.d(TAG, media.toString());
            if(media!=null){
                SongsListDialog dialog = new SongsListDialog(getActivity(),media);
                dialog.showDialog();
            }
        }
        else if(UpnpUtil.isVideoItem(item)){

            //TODO play video

        }
        else if(UpnpUtil.isPictureItem(item)){
            //TODO play pic

        }
        else{//分组
            // Children are requested by the folder's id and land in onGetItems, which pushes them
            // as a new level.
            BrowseDMSProxy.syncGetItems(getActivity(), item.getStringId(), this);
            showProgress(true);

        }

    }

    @Override
    public void onDeviceChange(final boolean isSelDeviceChange) {
        // Only a change to the selected server matters; other devices appearing or leaving are
        // ignored.
        if(!isRemoving()&&isSelDeviceChange){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This is checked again on the main thread because the fragment may have
                    // started leaving between posting and running.
                    if(!isRemoving()){
                        CommonUtil.showToast(getActivity(), "current device has been drop...");
                        fragmentFinish();
                    }
                }
            });
        }
    }

    /**
     * fragment finish 直接推出当前fragment
     */
    private void fragmentFinish(){
        // Removes whatever fragment carries TAG from the activity's support manager; the
        // transaction is committed even when none is found.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = getActivity().getSupportFragmentManager().
                findFragmentByTag(DMSContentFragment.TAG);
        if(fragment!=null){
            ft.remove(fragment);
        }
        ft.commit();
    }

    /**
     * clean and update view
     * @param list
     */
    @Override
    public void onGetItems(final List<MediaItem> list) {

        // The browse callback may come off the main thread, so all UI work is moved to it. An
        // answer that comes after the screen has left is dropped.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is hidden for both outcomes, so a failed browse does not leave it
                // showing.
                showProgress(false);
                if(list==null){
                    CommonUtil.showToast(getActivity(), "can't get folder...");
                }else{
                    // Pushing makes this list the new top level, which back() later pops. A null
                    // result pushes nothing, so the stack stays at the previous folder.
                    mContentManager.pushListItem(list);

                    setContentList(list);
                    showSongsPlayAllView(list);
                }
            }
        });

    }

    /**
     * 后退
     */
    private void back(){
        // Example: after the root and one folder, the stack holds two lists, and popping the
        // folder leaves the root on top to redisplay. When peek returns null, the press is handed
        // to the activity.
        mContentManager.popListItem();
        List<MediaItem> list = mContentManager.peekListItem();
        if(list==null){
            getActivity().onBackPressed();
        } else{
            setContentList(list);
            showSongsPlayAllView(list);
        }
    }

    /**
     * setContentList
     * @param list
     */
    private void setContentList(List<MediaItem> list){
        // mCurItems is reassigned to the caller's list reference, the same object pushed onto the
        // stack.
        mCurItems = list;
        if(list==null){
            mContentAdapter.clear();
        }else{
            mContentAdapter.refreshData(list);
        }

    }

    /**
     * 有音频时显示“全部播放”视图
     * @param list
     */
    private void showSongsPlayAllView(List<MediaItem> list){
        // Example: a level with three audio tracks and two folders gives count 3, a bar reading 3
        // and a play-all list of three MediaContent objects. A level with no audio hides the bar.
        boolean canShow = false;
        int count = 0;
        final List<MediaContent> listMediaContent = new ArrayList<MediaContent>();
        if(list!=null){
           for(MediaItem item:list){
               if(UpnpUtil.isAudioItem(item)){
                  count++;
                  MediaContent media =  new DlnaMediaContent(item);
                  listMediaContent.add(media);
                  canShow = true;
               }
           }
        }
        if(canShow){
            mSongsPlayAllView.setVisibility(View.VISIBLE);
            mSongsPlayAllView.setSongsNumber(count);
            mSongsPlayAllView.setOnClickListener(new SongsPlayAllView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener keeps the list built for this level; each later call installs a
                    // new listener with its own list.
                    SongsListDialog dialog = new SongsListDialog(getActivity(),listMediaContent);
                    dialog.showDialog();
                }
            });
        }else{
            mSongsPlayAllView.setVisibility(View.GONE);
        }
    }

    /**
     * setTextView
     */
    private void updateSelDev(){
        setSelDevUI(mAllShareProxy.getDMSSelectedDevice());
    }

    /**
     * 设置TextView
     * @param device
     */
    private void setSelDevUI(final Device device){
                // With no selected device, the header shows a fixed placeholder instead of a
                // friendly name.
                if(device==null){
                    mTVSelDev.setText("no select device");
                }else{
                    mTVSelDev.setText(device.getFriendlyName());
                }

    }

    private void requestDirectory(){
        Device device = mAllShareProxy.getDMSSelectedDevice();
        // With no selected server there is nothing to browse, so the user is told and the fragment
        // removes itself.
        if(device==null){
            CommonUtil.showToast(getActivity(), "can't select any devices...");
            fragmentFinish();
        }else{
            // The root listing also returns through onGetItems and becomes the stack's first
            // level.
            BrowseDMSProxy.syncGetDirectory(getActivity(),this);
            showProgress(true);
        }
    }

    /**
     * Dismissing first means repeated show requests reuse the one dialog; passing false only hides
     * it.
     */
    private void showProgress(boolean bShow){
        mProgressDialog.dismiss();
        if(bShow){
            mProgressDialog.show();
        }
    }

    /**
     * Wraps requestDirectory so that onCreateView can post it to mHandler with a delay.
     */
    private class RequestDirectoryRunnable implements Runnable {
        @Override
        public void run() {
            requestDirectory();
        }
    }

}

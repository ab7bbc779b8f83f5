/*
 * Builds a three-page settings screen: a ViewPager holding player, tools and about child
 * fragments, with three tab text views above it that select a page and are restyled to mark the
 * current one. A tab click only moves the pager, and the page-change listener then highlights the
 * tab and records currIndex, so swipes and clicks both end in showBarCurrentPage. While resumed,
 * the fragment is registered with the playback manager for player and zone events. Each such event
 * swaps page 0 for a new player fragment on the UI thread and notifies the adapter.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.adapters.MyFragmentPagerAdapter;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.PlayBackManager;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;

public class SettingsBarFragment extends BaseFragment implements PlayBackManager.OnPlayersListChangedListener{

	/**
	 * The three tabs are indexes 0, 1 and 2 in their click listeners and in showBarCurrentPage,
	 * matching the order in which pages are added to fragmentList.
	 */
	private TextView settingsBarPlayTextView;
	private TextView settingsBarToolsTextView;
	private TextView settingsBarAboutTextView;
	
	private RelativeLayout mProgressBar;
	
	private ViewPager mPager;// 页卡内容
	/**
	 * Order matters: 0 is the player page, 1 tools, 2 about; refreshUiList replaces index 0 on the
	 * assumption that it is the player page.
	 */
	private ArrayList<Fragment> fragmentList;

	private MyFragmentPagerAdapter myFragmentPagerAdapter;
	/**
	 * Reset to 0 whenever the view is created, so a recreated view opens on the players page
	 * instead of the last one viewed.
	 */
	private int currIndex = 0;// 当前页卡编号
	private PlayBackManager mPlaybackManager;	

	public static final String TAG = "SETTINGSBARFRAGMENT";

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_settings_top_bar,
				container, false);
		settingsBarPlayTextView = (TextView) rootView.findViewById(R.id.settings_bar_menu_players);
		settingsBarToolsTextView = (TextView) rootView.findViewById(R.id.settings_bar_menu_tools);
		settingsBarAboutTextView = (TextView) rootView.findViewById(R.id.settings_bar_menu_about);
		
		// Fetched here so that onResume, which runs after view creation, can register this
		// fragment; if it is null, no player events are handled.
		mPlaybackManager = MusicBoxControllerApplication.getPlayerManager();
		
		settingsBarPlayTextView.setOnClickListener(new MyOnClickListener(0));
		settingsBarToolsTextView.setOnClickListener(new MyOnClickListener(1));
		settingsBarAboutTextView.setOnClickListener(new MyOnClickListener(2));
		// Set before initViewPager because that method uses it for both the first highlight and
		// the pager's starting item.
		currIndex = 0;
		// Must run after the three tab views are found, because showBarCurrentPage inside it
		// restyles them.
		initViewPager(rootView, inflater);
		
		mProgressBar = (RelativeLayout) rootView.findViewById(R.id.settings_waiting_progressbar);
		mProgressBar.setVisibility(View.GONE);
		customViewActionBarInMusic();
		return rootView;
	}

	/**
	 *initView and Init viewpage
	 *
	 */
	private void initViewPager(View rootView, LayoutInflater inflater) {
		mPager = (ViewPager) rootView.findViewById(R.id.settings_bar_viewpage);
		fragmentList = new ArrayList<Fragment>();
		SettingsBarPlayerFragment settingsBarPlayerFragment = new SettingsBarPlayerFragment();
		SettingsBarToolFragment settingsBarToolFragment = new SettingsBarToolFragment();
		SettingsBarAboutFragment settingsBarAboutFragment  = new SettingsBarAboutFragment();
		fragmentList.add(settingsBarPlayerFragment);
		fragmentList.add(settingsBarToolFragment);
		fragmentList.add(settingsBarAboutFragment);
		// The child fragment manager is used because the pages are nested inside this fragment
		// rather than the activity.
		myFragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
		mPager.setAdapter(myFragmentPagerAdapter);
		// The highlight is applied by hand because the page-change listener is only attached
		// below, so this first selection never reaches it.
		showBarCurrentPage(currIndex);
		mPager.setCurrentItem(currIndex);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 *viewpage change listener
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Swipes and tab clicks both arrive here, since onClick only calls setCurrentItem;
			// this is where the tab highlight is kept in step with the page.
			showBarCurrentPage(position);
			currIndex = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 *click button list to switch viewpage fragment
	 *
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		/**
		 *set current item
		 */
		@Override
		public void onClick(View v) {
			// The tabs are not restyled here; that happens in onPageSelected once the pager has
			// switched to the page.
			mPager.setCurrentItem(index);
		}
	};
	
	/**
	 *highlight the tab button of the given page
	 *
	 */
	public void showBarCurrentPage(int id)
	{
		// The selected tab gets white text and its "_current" background, while the other two get
		// the detail color and their plain backgrounds; an id outside 0 to 2 leaves every tab
		// unchanged.
		switch (id) {
		case 0:
			settingsBarPlayTextView.setTextColor(getResources().getColor(R.color.white));
			settingsBarToolsTextView.setTextColor(getResources().getColor(R.color.settings_detail_content_color));
			settingsBarAboutTextView.setTextColor(getResources().getColor(R.color.settings_detail_content_color));
			settingsBarPlayTextView.setBackgroundResource(R.drawable.settings_bar_left_button_current);
			settingsBarToolsTextView.setBackgroundResource(R.drawable.settings_bar_middle_button);
			settingsBarAboutTextView.setBackgroundResource(R.drawable.settings_bar_right_button);
			break;
		case 1:
			settingsBarPlayTextView.setTextColor(getResources().getColor(R.color.settings_detail_content_color));
			settingsBarToolsTextView.setTextColor(getResources().getColor(R.color.white));
			settingsBarAboutTextView.setTextColor(getResources().getColor(R.color.settings_detail_content_color));
			settingsBarPlayTextView.setBackgroundResource(R.drawable.settings_bar_left_button);
			settingsBarToolsTextView.setBackgroundResource(R.drawable.settings_bar_middle_button_current);
			settingsBarAboutTextView.setBackgroundResource(R.drawable.settings_bar_right_button);
			break;
		case 2:
			settingsBarPlayTextView.setTextColor(getResources().getColor(R.color.settings_detail_content_color));
			settingsBarToolsTextView.setTextColor(getResources().getColor(R.color.settings_detail_content_color));
			settingsBarAboutTextView.setTextColor(getResources().getColor(R.color.white));
			settingsBarPlayTextView.setBackgroundResource(R.drawable.settings_bar_left_button);
			settingsBarToolsTextView.setBackgroundResource(R.drawable.settings_bar_middle_button);
			settingsBarAboutTextView.setBackgroundResource(R.drawable.settings_bar_right_button_current);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mPlaybackManager != null) {
			// Pairs with the registration in onResume, so events are handled only while the
			// fragment is resumed.
			mPlaybackManager.removeOnPlayersListChangedListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mPlaybackManager != null) {
			mPlaybackManager.addOnPlayersListChangedListener(this);
		}
	}

	/**
	 * Update UI from newest players list
	 *
	 */
	public void refreshUiList(final Zone zone){
		// Posted to the UI thread because the fragment list and the adapter are changed here.
		getActivity().runOnUiThread(new Runnable(){
			public void run(){
				// Fetched again so the latest manager from the application is used.
				mPlaybackManager = MusicBoxControllerApplication.getPlayerManager();	
				// A new instance replaces the old page 0 rather than updating it, so the player
				// page is built again from current data.
				SettingsBarPlayerFragment settingsBarPlayerFragment = new SettingsBarPlayerFragment();
				fragmentList.set(0, settingsBarPlayerFragment);
				myFragmentPagerAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onPlayersListChanged(Zone zone) {
		// All five callbacks lead to the same rebuild of page 0, whatever the event was.
		refreshUiList(zone);
	}

	@Override
	public void onZoneAdded(Zone zone) {
		refreshUiList(zone);
	}

	@Override
	public void onZoneDisplayNameChanged(Zone zone) {
		refreshUiList(zone);
	}

	@Override
	public void onZoneRemoved(Zone zone) {
		refreshUiList(zone);
	}

	@Override
	public void onZoneSelected(Zone zone) {
		refreshUiList(zone);
	}
}

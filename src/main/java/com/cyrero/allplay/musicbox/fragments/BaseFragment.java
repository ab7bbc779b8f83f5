/*
 * Base class for the music screens that hands them the host activity's custom action bar and
 * fragment switcher, keeps the switcher told which fragment is resumed, and offers helpers to lay
 * out the action bar and open another fragment. Both collaborators are fetched once in onAttach
 * and stay null when the activity lacks the matching interface. Every action-bar helper checks
 * both and does nothing if either is missing. AlbumFragment and ArtistFragment call
 * customViewActionBarOnMusic from onCreateView and navigate with goFragment.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.adapters.FragmentSwitchAdapter;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.PlayBackManager;
import com.cyrero.allplay.musicbox.views.CustiomViewActionBar;
import com.github.snowdream.android.util.Log;

public class BaseFragment extends Fragment implements CustiomViewActionBar.ICustiomViewActionBar,
    FragmentSwitchAdapter.IFragmentSwitchAdapter {
  private CustiomViewActionBar mCustiomViewActionBar;
  private FragmentSwitchAdapter mFragmentSwitchAdapter;

  @Override
  public CustiomViewActionBar getCustiomViewActionBar() {
    return mCustiomViewActionBar;
  }

  @Override
  public FragmentSwitchAdapter getFragmentSwitchAdapter() {
    return mFragmentSwitchAdapter;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The activity may implement either interface, both or neither; each reference is taken only
    // when its interface is present.
    if (activity instanceof CustiomViewActionBar.ICustiomViewActionBar) {
      CustiomViewActionBar.ICustiomViewActionBar customActionBarHost = (CustiomViewActionBar.ICustiomViewActionBar) activity;
      this.mCustiomViewActionBar = customActionBarHost
          .getCustiomViewActionBar();
    }
    if (activity instanceof FragmentSwitchAdapter.IFragmentSwitchAdapter) {
      FragmentSwitchAdapter.IFragmentSwitchAdapter switchAdapterHost = (FragmentSwitchAdapter.IFragmentSwitchAdapter) activity;
      mFragmentSwitchAdapter = switchAdapterHost.getFragmentSwitchAdapter();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    FragmentSwitchAdapter fragmentSwitchAdapter = getFragmentSwitchAdapter();
    if (fragmentSwitchAdapter != null) {
      // Clearing the current fragment on pause and setting it on resume means the switcher points
      // at this fragment only while it is resumed.
      fragmentSwitchAdapter.setCurFragment(null);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    FragmentSwitchAdapter fragmentSwitchAdapter = getFragmentSwitchAdapter();
    if (fragmentSwitchAdapter != null) {
      fragmentSwitchAdapter.setCurFragment(this);
    }
  }

  protected void customViewActionBarTitleShowPlayerName() {
    final CustiomViewActionBar custiomActionBar = getCustiomViewActionBar();
    final FragmentSwitchAdapter fragmentSwitchAdapter = getFragmentSwitchAdapter();
    if (custiomActionBar != null && fragmentSwitchAdapter != null) {

      // The title shows the selected player's display name, so a player must already be selected
      // when this runs; tapping the title switches to "PlayerListFragment".
      PlayBackManager playbackManager = MusicBoxControllerApplication
          .getPlayerManager();
      custiomActionBar.showTitlePlayerName(playbackManager
          .getCurrentSelectedPlayer().getDisplayName(),
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Log.d("BaseFragment",
                  "change fragment to plyerlist form customViewActionBarTitleShowPlayerName");
              fragmentSwitchAdapter.change("PlayerListFragment");
            }
          });

    }
  }

  protected void customViewActionBarRightShowNowPlaying() {
    final CustiomViewActionBar custiomActionBar = getCustiomViewActionBar();
    final FragmentSwitchAdapter fragmentSwitchAdapter = getFragmentSwitchAdapter();
    if (custiomActionBar != null && fragmentSwitchAdapter != null) {
      // Tapping the right side goes into "MUSICPLAYING"; that side shows the direction icon and
      // the now-playing text at the now-playing size.
      custiomActionBar.showRightSide(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          fragmentSwitchAdapter
              .into("MUSICPLAYING");
        }
      });
      custiomActionBar.showRightIconForDirectionIcon();
      custiomActionBar.resizeRightText(CustiomViewActionBar.SIZE_NOW_PLAYING);
      custiomActionBar
          .showRightText(R.string.nowplayingfragment_action_bar_title);
    }
  }

  protected void customViewActionBarInMusic() {
    final CustiomViewActionBar custiomActionBar = getCustiomViewActionBar();
    final FragmentSwitchAdapter fragmentSwitchAdapter = getFragmentSwitchAdapter();
    if (custiomActionBar != null && fragmentSwitchAdapter != null) {
      // The title is set first, then the left, right and bottom parts; the left side returns to
      // "MUSICFRAGMENT".
      customViewActionBarTitleShowPlayerName();

      // left
      custiomActionBar.showLeftSide(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          fragmentSwitchAdapter
              .change("MUSICFRAGMENT");
        }
      });
      custiomActionBar.showLeftIcon();
      custiomActionBar.showLeftText(R.string.musicfragment_music);

      customViewActionBarRightShowNowPlaying();

      // bottom
      custiomActionBar.showBottomPlayerControlBar();
    }
  }

  protected void customViewActionBarOnSettingsDetail() {
    final CustiomViewActionBar custiomActionBar = getCustiomViewActionBar();
    final FragmentSwitchAdapter fragmentSwitchAdapter = getFragmentSwitchAdapter();
    if (custiomActionBar != null && fragmentSwitchAdapter != null) {
      // Same layout as the in-music bar, except that the left side switches to
      // "SETTINGSBARFRAGMENT" and the right side is hidden.
      customViewActionBarTitleShowPlayerName();

      // left
      custiomActionBar.showLeftSide(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mFragmentSwitchAdapter
              .change("SETTINGSBARFRAGMENT");
        }
      });
      custiomActionBar.showLeftIcon();
      custiomActionBar.showLeftText(R.string.menu_settings);

      custiomActionBar.noShowRightSide();

      // bottom
      custiomActionBar.showBottomPlayerControlBar();
    }
  }

  protected void customViewActionBarOnMusic() {
    final CustiomViewActionBar custiomActionBar = getCustiomViewActionBar();
    final FragmentSwitchAdapter fragmentSwitchAdapter = getFragmentSwitchAdapter();
    if (custiomActionBar != null && fragmentSwitchAdapter != null) {
      customViewActionBarTitleShowPlayerName();

      // left
      custiomActionBar.showLeftSide(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The click can arrive after the fragment is detached, when getActivity returns null, so
          // the back action is skipped then.
          if (getActivity() != null) {
            // The left side acts as Back; for a fragment opened through goFragment this pops its
            // back-stack entry and restores the previous screen.
            getActivity().onBackPressed();
          }
        }
      });
      custiomActionBar.showLeftIcon();
      custiomActionBar.showLeftText(R.string.actionbar_back);

      customViewActionBarRightShowNowPlaying();

      // bottom
      custiomActionBar.showBottomPlayerControlBar();
    }
  }

  protected void goFragment(Fragment fragment, String tag) {
    // Replaces whatever is in musicbox_content and records the transaction on the back stack under
    // the tag, so Back undoes it; AlbumFragment and ArtistFragment pass an empty tag. commit
    // schedules the change rather than running it at once, and the fragment must be attached
    // because getActivity is used directly.
    getActivity()
        .getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.musicbox_content, fragment, tag)
        .addToBackStack(tag).commit();
  }
}

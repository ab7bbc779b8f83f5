/*
 * Shows what the currently selected player is playing and forwards the user's seek, shuffle and
 * loop choices to that player. onCreateView inflates the view, finds the PlayerStateView and
 * TrackDescriptionView, registers this fragment as the state listener and sets up the action bar.
 * Each resume, or a call to setupInformation, runs setPlayerInfo. That method posts work to the UI
 * thread, where the current player's shuffle and loop mode, track position and count, and track
 * details are copied into the two views. The application-wide PlayBackManager is the shared source
 * of player state, and the view fields must be set by onCreateView before any refresh or callback
 * runs.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.adapters.FragmentSwitchAdapter;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.CurrentTrackInfo;
import com.cyrero.allplay.musicbox.content.PlayBackManager;
import com.cyrero.allplay.musicbox.content.PlayBackManagerControllerPlayer;
import com.cyrero.allplay.musicbox.content.PlayBackManagerPlayer;
import com.cyrero.allplay.musicbox.views.CustiomViewActionBar;
import com.cyrero.allplay.musicbox.views.PlayerStateView;
import com.cyrero.allplay.musicbox.views.TrackDescriptionView;
import com.github.snowdream.android.util.Log;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Zone;

public class NowPlayingFragment extends BaseFragment implements PlayerStateView.OnPlayerStateListener {

    public static final String TAG="MUSICPLAYING";

    /**
     * Both views are assigned only in onCreateView; setPlayerInfo, updateTrackInfo and
     * setAllDisplayFieldsToDefault dereference them without a null check.
     */
    private PlayerStateView mPlayerStateView;
    private TrackDescriptionView mTrackDescriptionView;

    /**
     * Cached in onCreateView and used by the listener callbacks and updateTrackInfo.
     */
    private PlayBackManager mPlayerManager;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_musicplaying, container, false);
        v.setOnClickListener(null); //deal with the child control clicks effect
        mPlayerManager = MusicBoxControllerApplication.getPlayerManager();

        mPlayerStateView = (PlayerStateView) v.findViewById(R.id.player_state_view);
        mTrackDescriptionView = (TrackDescriptionView) v.findViewById(R.id.track_description_view);


        // Registering here routes PlayerStateView's seek, shuffle and loop events to
        // onStopTrackingTouch, onClickShuffle and onClickLoop below.
        mPlayerStateView.setOnPlayerStateListener(this);


        CustiomViewActionBar custiomActionBar = getCustiomViewActionBar();
        final FragmentSwitchAdapter fragmentSwitchAdapter = getFragmentSwitchAdapter();
        // The action bar is configured only when both helpers are available; otherwise the view is
        // returned with the bar left as it was.
        if (custiomActionBar != null && fragmentSwitchAdapter != null) {
            customViewActionBarTitleShowPlayerName();
            custiomActionBar.showLeftSide(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap can arrive after the fragment is detached, when getActivity returns
                    // null, so the back press is skipped in that case.
                    if(getActivity()!=null)
                        getActivity().onBackPressed();
                }
            });
            custiomActionBar.showLeftIcon();
            custiomActionBar.showLeftText(R.string.actionbar_back);
            custiomActionBar.showRightSide(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches to the fragment registered under the key "PlayMusicListFrgment",
                    // using the tip and retip animations for entering and leaving.
                    fragmentSwitchAdapter.into("PlayMusicListFrgment", R.anim.tip, R.anim.retip);
                }
            });
            custiomActionBar.showRightIconForMenusIcon();
            custiomActionBar.noShowRightText();
            custiomActionBar.showBottomPlayerControlBar();
        }


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The display is refreshed on every resume, so returning to this screen picks up changes
        // made while it was hidden.
        setPlayerInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Seeks the selected player to the position chosen on the track-time bar. The request is
     * dropped when no player is selected.
     */
    @Override
    public void onStopTrackingTouch(int milliseconds) {
        Log.d(TAG, "on stop tracking touch.");

        PlayBackManagerPlayer currentPlayer = mPlayerManager.getCurrentSelectedPlayer();
        if (currentPlayer != null) {
            currentPlayer.seekTo(milliseconds);
        }
    }

    /**
     * A zone counts as preparing while buffering or transitioning. setPlayerInfo uses this to turn
     * off seeking on the track-time bar during those states.
     */
    private boolean isPreparing(Zone zone) {
        return zone.getPlayerState() == PlayerState.BUFFERING ||
                zone.getPlayerState() == PlayerState.TRANSITIONING;
    }

    @Override
    public void onClickShuffle(boolean isShuffle) {
        PlayBackManagerPlayer currentPlayer = mPlayerManager.getCurrentSelectedPlayer();
        if (currentPlayer != null) {
            currentPlayer.setShuffleMode(isShuffle);
        }
    }

    @Override
    public void onClickLoop(LoopMode mode) {
        PlayBackManagerPlayer currentPlayer = mPlayerManager.getCurrentSelectedPlayer();
        if (currentPlayer != null) {
            currentPlayer.setLoopMode(mode);
        }
    }

    /**
     * Skips the refresh when the fragment is being removed. Otherwise it posts the update through
     * runOnUiThread, which runs at once when already on the UI thread and is queued from any other
     * thread.
     */
    private void setPlayerInfo() {
        if (!isRemoving()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because queued work can run after removal has started.
                        if (isRemoving()) {
                            return;
                        }

                        PlayBackManager mgr = MusicBoxControllerApplication.getPlayerManager();
                        PlayBackManagerPlayer currentPlayer = mgr.getCurrentSelectedPlayer();
                        Log.i(TAG, "current selected player id : " + mgr.getCurrentSelectedPlayerIndex());

                        try {
                            if (currentPlayer != null) {


                                mPlayerStateView.setPlayStateShuffle(currentPlayer.isShuffleMode());
                                mPlayerStateView.setPlayStateRepeat(currentPlayer.getLoopMode());

                                // With no track list the position display depends on the track
                                // index alone: index 1 shows 1 of 1 and loads the track details;
                                // any other index shows 0 of 0 and clears every field.
                                if (currentPlayer.getCurrentTracksList() == null ||
                                        currentPlayer.getCurrentTracksList().getSize() == 0) {
                                    if (currentPlayer.getCurrentTrackIndex() == 1) {
                                        mPlayerStateView.setItemNumber(1, 1);
                                        updateTrackInfo();
                                    } else {
                                        mPlayerStateView.setItemNumber(0, 0);
                                        setAllDisplayFieldsToDefault();
                                    }
                                } else {
                                    // The index is zero-based, so index 2 in a list of 10 is
                                    // passed as 3 and 10.
                                    mPlayerStateView.setItemNumber(1 + currentPlayer.getCurrentTrackIndex(), currentPlayer.getCurrentTracksList().getSize());
                                    updateTrackInfo();
                                }

                                // Only controller players expose a zone; for other players, or a
                                // null zone, seek enabling is left as it was.
                                if (currentPlayer instanceof PlayBackManagerControllerPlayer) {
                                    PlayBackManagerControllerPlayer allplayer = (PlayBackManagerControllerPlayer)currentPlayer;
                                    Zone zone = allplayer.getZone();
                                    if (zone != null) {
                                        mPlayerStateView.setTrackTimeTouchEnabled(!isPreparing(zone));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    }

    /**
     * Assumes a player is selected; it is called only from setPlayerInfo after that player was
     * found non-null. A missing title, artist or album falls back to a placeholder string, and a
     * null track clears everything.
     */
    private void updateTrackInfo() {
        final CurrentTrackInfo track = mPlayerManager.getCurrentSelectedPlayer().getCurrentTrackInfo();

        if (track != null) {
            if (track.mTrackTitle != null) {
                mTrackDescriptionView.setSongName(track.mTrackTitle);
            } else {
                mTrackDescriptionView.setSongName(R.string.nowplayingfragment_nothingplaying);
            }

            if (track.mArtistName != null) {
                mTrackDescriptionView.setArtistName(track.mArtistName);
            } else {
                mTrackDescriptionView.setArtistName(R.string.nowplayingfragment_unknown);
            }

            if (track.mAlbumName != null) {
                mTrackDescriptionView.setAlbumName(track.mAlbumName);
            } else {
                mTrackDescriptionView.setAlbumName(R.string.nowplayingfragment_unknown);
            }

            // Passes the duration and the current position in milliseconds, the same unit
            // onStopTrackingTouch receives when the user seeks.
            mPlayerStateView.setTrackMilliseconds(track.getTrackDurationMilliseconds(), track.getTrackPositionMilliseconds());

            mTrackDescriptionView.showAlbumCoverImage(track.mThumbnailURL);
            mTrackDescriptionView.showPlayerIconImage(track.mContentSource);
        } else {
            setAllDisplayFieldsToDefault();
        }
    }

    private void setAllDisplayFieldsToDefault() {
        mPlayerStateView.setFieldsToDefault();
        mTrackDescriptionView.setFieldsToDefault();
    }

    /**
     * Logs an error and leaves the display unchanged when no player is selected; otherwise it runs
     * the same refresh as onResume.
     */
    public void setupInformation() {
        PlayBackManager mgr = MusicBoxControllerApplication.getPlayerManager();
        PlayBackManagerPlayer currentPlayer = mgr.getCurrentSelectedPlayer();

        if (currentPlayer == null) {
            Log.e(TAG, "[NowPlayingFragment::setupInformation] No current player!");
        } else {
            setPlayerInfo();
        }
    }
}

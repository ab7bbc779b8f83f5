/*
 * Shows the titles of a list of tracks with buttons to add, clear or play them. The list is the
 * caller's own object, not a copy, so the clear and play buttons empty it for the caller too. Play
 * hands a copy to the selected controller player and then opens the now-playing screen.
 */
package com.cyrero.allplay.musicbox.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.MediaContent;
import com.cyrero.allplay.musicbox.content.PlayBackManagerControllerPlayer;
import com.cyrero.allplay.musicbox.content.PlayBackManagerPlayer;

import java.util.ArrayList;
import java.util.List;

public class TracktileDialog {

    private Context mContext;

    private List<MediaContent> mMediaList;

    public TracktileDialog(Context context, List<MediaContent> medialist) {
        mContext = context;
        mMediaList = medialist;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.trackslistactivity_name);

        int i = 0;
        // Titles are gathered in list order, one per track.
        String titles[] = new String[mMediaList.size()];
        for (MediaContent m : mMediaList) {
            titles[i++] = m.mTrackTitle;
        }
        // A null listener means tapping a title runs no code of this class.
        builder.setItems(titles, null);
        builder.setPositiveButton(R.string.playlist_button_add,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setNegativeButton(R.string.playlist_button_clear,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMediaList.clear();
                    }
                });
        builder.setNeutralButton(R.string.playlist_button_play,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        List<MediaContent> playlist = new ArrayList<MediaContent>();
                        // The player gets a separate copy, so the clear below empties only the
                        // shared list and not the songs just queued.
                        playlist.addAll(mMediaList);
                        PlayBackManagerPlayer currentSelectedPlayer = MusicBoxControllerApplication
                                .getPlayerManager().getCurrentSelectedPlayer();
                        // Playback and the jump to the now-playing screen only happen for a
                        // controller player, but the list is cleared in every case.
                        if (currentSelectedPlayer instanceof PlayBackManagerControllerPlayer) {
                            currentSelectedPlayer.playNewMedia(playlist);

                            // jump to playing view
                            if (mContext instanceof MusicBoxActivity) {
                                MusicBoxActivity activity = (MusicBoxActivity) mContext;
                                // Dialog button handlers run on the UI thread, so the fragment
                                // switch is called directly here.
                                activity.getFragmentSwitchAdapter().into("MUSICPLAYING");
                            }
                        }
                        
                        mMediaList.clear();
                    }
                });
        builder.show();
    }

}

/*
 * Shows a menu for one or more songs offering play now, play next, play last or cancel, and
 * applies the choice to the playlist of the zone behind the currently selected controller player.
 * The constructors fill the song list and the option labels, and showDialog builds the titled
 * menu. A tap goes through the click listener to playNewMedia, which turns each song into a
 * controller media item and inserts the items by the chosen position. It then pushes the playlist
 * back asynchronously and, for play now, starts playback and switches the activity to the
 * now-playing screen.
 */
package com.cyrero.allplay.musicbox.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;
import com.cyrero.allplay.musicbox.content.MediaContent;
import com.cyrero.allplay.musicbox.content.PlayBackManagerControllerPlayer;
import com.cyrero.allplay.musicbox.content.PlayBackManagerPlayer;
import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.IControllerCallback;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;
import java.util.List;

public class SongsListDialog {
    /**
     * These values are both positions in mList and the index the dialog reports for a tapped item,
     * so the label order and the switch in the click listener stay in step.
     */
    private static final int WHICH_PLAY_NOW = 0;
    private static final int WHICH_PLAY_NEXT = 1;
    private static final int WHICH_PLAY_LAST = 2;
    private static final int WHICH_CANCEL = 3;
    private Context mContext;
    private List<MediaContent> listMedias = new ArrayList<MediaContent>();
    private String[] mList;
    
    /**
     * Wraps a single song in a one-element list so the rest of the class handles one song and many
     * the same way.
     */
    public SongsListDialog(Context context ,MediaContent media) {
        this.mContext = context;
        listMedias = new ArrayList<MediaContent>();
        listMedias.add(media);
        initListString();
    }
    
    public SongsListDialog(Context context,List<MediaContent> list) {
        this.mContext = context;
        // Copies the caller's list, so later changes to that list do not alter which songs this
        // dialog adds.
        this.listMedias = new ArrayList<MediaContent>(list);
        initListString();
    }
    
    private void initListString() {
        // Labels are only filled when a context is present; otherwise mList stays null.
        if (null != mContext) {
            mList = new String[4];
            mList[WHICH_PLAY_NOW] = mContext.getString(R.string.dialog_play_now);
            mList[WHICH_PLAY_NEXT] = mContext.getString(R.string.dialog_play_next);
            mList[WHICH_PLAY_LAST] = mContext.getString(R.string.dialog_play_last);
            mList[WHICH_CANCEL] = mContext.getString(R.string.dialog_cancel);
        }
    }
    
    public void showDialog() {
        View customTitleView = LayoutInflater.from(mContext).inflate(
                R.layout.custom_songs_list_dialog_title, null);
        TextView songTitle = (TextView) customTitleView.findViewById(R.id.song_title);
        AlertDialog.Builder listDialog = new AlertDialog.Builder(mContext);
        listDialog.setCustomTitle(customTitleView);
        // A single song is titled "track-artist", for example "Song-Artist"; if either part is
        // null the generic song label is used, and several songs get the all-songs label.
        if (listMedias.size() == 1) {
            String trackName = listMedias.get(0).mTrackTitle;
            String artistName = listMedias.get(0).mArtistName;
            if (null == artistName || null == trackName) {
                songTitle.setText(R.string.audio_player_song);
            } else {
                songTitle.setText(new StringBuilder(trackName).append("-")
                        .append(artistName).toString());
            }
        } else {
            songTitle.setText(R.string.categories_allSongs);
        }
        // Marking the title selected is what lets a TextView set to marquee ellipsizing scroll
        // long text.
        songTitle.setSelected(true);
        listDialog.setItems(mList, mOnClickListener);
        listDialog.create().show();
    }
    
    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener(){

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancel, like any index outside the three play options, leaves the playlist
            // untouched.
            switch (which) {
            case WHICH_PLAY_NOW:
            case WHICH_PLAY_NEXT:
            case WHICH_PLAY_LAST:
                playNewMedia(which);
                break;
            case WHICH_CANCEL:
                return;
            }
        }
        
    };
    
    private void playNewMedia(int which) {
        // Only a controller-backed player with a zone is handled; any other player or a missing
        // zone leaves the tap with no effect.
        PlayBackManagerPlayer currentSelectedPlayer = MusicBoxControllerApplication
                .getPlayerManager().getCurrentSelectedPlayer();
        if (currentSelectedPlayer instanceof PlayBackManagerControllerPlayer){
            final PlayBackManagerControllerPlayer p = (PlayBackManagerControllerPlayer)currentSelectedPlayer;
            final Zone zone = p.getZone();
            if (null != zone) {
                final Playlist plist = zone.getPlaylist();
                // An empty playlist counts as nothing playing, and then every song is simply
                // appended whatever option was chosen.
                boolean isPlaying = plist.getSize() > 0;
                int index = zone.getIndexPlaying();
                // A negative playing index is treated as 0, so insertions start at the head of the
                // list.
                if (index < 0) {
                    index = 0;
                }
                // Kept as a fixed copy because index moves during insertion and the callbacks need
                // the starting position.
                final int indexPlaying = index;
                
                for (MediaContent media : listMedias) {
                    MediaItem itemToPlay = convertMediaContentToControllerFormat(media);
                    if (!isPlaying) {
                        plist.addItem(itemToPlay);
                        continue;
                    }
                    // Each item goes in after the one inserted before it, so several items keep
                    // their order. For example, A then B at index 2 leaves A at 2 and B at 3. Play
                    // next does the same from index + 1.
                    if (which == WHICH_PLAY_NOW) {
                        plist.addItem(index++, itemToPlay);
                    }
                    if (which == WHICH_PLAY_NEXT) {
                        plist.addItem(++index, itemToPlay);
                    }
                    if (which == WHICH_PLAY_LAST) {
                        plist.addItem(plist.getSize(), itemToPlay);
                    }
                }
                // The index sent with the playlist is the starting one: with index 3, play next
                // puts the new songs at 4 and up and 3 still marks the current track, while play
                // now puts the first new song at 3, so the later playAsync(3) starts it.
                zone.updatePlaylistAsync(plist, indexPlaying, new IControllerCallback(){

                    @Override
                    public void call(Error error) {
                        if (error == Error.NONE) {
                            // Only play now starts playback and opens the now-playing screen; next
                            // and last just update the queue.
                            if (which == WHICH_PLAY_NOW) {
                                zone.playAsync(indexPlaying,new IControllerCallback() {
                                    
                                    @Override
                                    public void call(Error error) {
                                        // Navigation happens once playAsync reports back, whatever
                                        // error it carries.
                                        gotoNowPlayingFragment();
                                    }
                                    
                                });
                            }
                        }
                    }
                    
                });
            }
        }
    }
    
    /**
     * Copies title, stream path as a string, album, artist, thumbnail URL and duration from the
     * app's song record into the controller's media item.
     */
    private MediaItem convertMediaContentToControllerFormat(MediaContent newMedia) {

        MediaItem retVal = new MediaItem(newMedia.mTrackTitle, newMedia.mStreamPath.toString());
        retVal.setAlbum(newMedia.mAlbumTitle);
        retVal.setArtist(newMedia.mArtistName);
        retVal.setThumbnailUrl(newMedia.getThumbnailURL());
        retVal.setDuration(newMedia.mDurationMilliseconds);
        return retVal;
    }

    private void gotoNowPlayingFragment() {
        // Only this app's activity can switch fragments; runOnUiThread puts the switch on its UI
        // thread whatever thread delivered the callback.
        if (mContext instanceof MusicBoxActivity) {
            final MusicBoxActivity activity = (MusicBoxActivity)mContext;
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    activity.getFragmentSwitchAdapter().into("MUSICPLAYING");
                }
                
            });
        }
    }
}

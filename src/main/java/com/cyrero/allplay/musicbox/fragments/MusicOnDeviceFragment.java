/*
 * Shows a fixed three-row menu of on-device music categories (albums, artists, songs) plus a
 * search icon, and opens the matching list screen when one is chosen. A row tap is matched by its
 * displayed text to an into...Fragment method. That method builds a MediaListLoader describing a
 * MediaStore query on external storage, puts it in the new fragment's arguments under the key
 * "LOADER", and hands the fragment to goFragment. The search icon opens SongsSearchFragment with
 * no loader argument.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.content.MediaListLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Music on device ui, to show albums, artists, songs.
 * And to switch to SongsSearchFragment after clicking magnifier icon.
 */
public class MusicOnDeviceFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG="MUSICONLOCALFRAGMENT";

    /**
     * The three external-storage MediaStore tables queried here: the albums table for the album
     * list, the media table for both track and song lists, and the artists table for the artist
     * list.
     */
    private static final Uri ALBUM_URI =                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    private static final Uri MEDIA_URI =                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final Uri ARTIST_URI =               MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_music_on_local, container, false);
        // Setting a listener, even a null one, marks the root view clickable, so taps on empty
        // areas are consumed by this view.
        v.setOnClickListener(null); //deal with the child control clicks effect
        ListView list = (ListView) v.findViewById(R.id.list_music_type);
        // Each label from getData is bound to the R.id.type TextView of one list_item_music_type
        // row, so the list order is the order in which getData adds the labels.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.list_item_music_type,R.id.type, getData());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        View searchView = v.findViewById(R.id.image_icon_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intoSongsSearchFragment();
            }
        });
        customViewActionBarInMusic();
        return v;
    }

    /**
     * Builds the row labels in display order (albums, artists, songs) from the same string
     * resources that onItemClick compares against, so changing one of those strings changes both
     * the label and its match.
     */
    private List<String> getData() {
        List<String> data = new ArrayList<String>();
        data.add(getString(R.string.mainactivity_tab2name));
        data.add(getString(R.string.mainactivity_tab3name));
        data.add(getString(R.string.mainactivity_tabSongs));
        return data;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The screen is chosen by comparing the row's text with string resources, not by position,
        // so reordering getData does not change which screen a label opens. Only the first
        // matching branch runs, and a row with no R.id.type view does nothing.
        TextView v = (TextView) view.findViewById(R.id.type);

        if(v!=null){

    	if(v.getText().toString().equals(getString(R.string.mainactivity_tab1name))){
    		intoTracksFragment();
    	}
    	else if(v.getText().toString().equals(getString(R.string.mainactivity_tab2name))){
            intoAlbumFragment();
    	}
    	else if(v.getText().toString().equals(getString(R.string.mainactivity_tab3name))){
            intoArtistsFragment();
    	}
        else if(v.getText().toString().equals(getString(R.string.mainactivity_tabSongs))){
            intoSongsFragment();
        }
        }
    }

    /**
     * Builds an album-list loader and opens AlbumFragment with it; the title shown by the loader
     * is the same string as the menu label.
     */
    private void intoAlbumFragment(){
        String title = getString(R.string.mainactivity_tab2name);
        AlbumFragment f = new AlbumFragment();
        MediaListLoader loader = new MediaListLoader();
        loader.setLoaderTitle(title);
        // Album ID, name, artist and cover-art path are the columns passed on to AlbumFragment.
        String[] projection = new String[] {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART
        };
        // No selection or selection arguments are given, so every album on external storage is
        // included; the album column is passed as the last argument.
        loader.setArgsToCreateCursorLoader(ALBUM_URI, projection, null, null, MediaStore.Audio.Albums.ALBUM);
        Bundle bun = new Bundle();
        bun.putParcelable("LOADER", loader);
        f.setArguments(bun);
        goFragment(f,"");
    }

    /**
     * Same steps as intoAlbumFragment, but with the artists table and the per-artist album and
     * track counts as columns.
     */
    private void intoArtistsFragment(){
        String title = getString(R.string.mainactivity_tab3name);
        ArtistFragment f = new ArtistFragment();
        MediaListLoader loader = new MediaListLoader();
        loader.setLoaderTitle(title);
        String[] projection = new String[] {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS
        };
        loader.setArgsToCreateCursorLoader(ARTIST_URI, projection, null, null, MediaStore.Audio.Artists.ARTIST);
        Bundle bun = new Bundle();
        bun.putParcelable("LOADER", loader);
        f.setArguments(bun);
        goFragment(f,"");
    }

    /**
     * Queries the media table for music rows with title, IDs, album, artist, duration and file
     * display name, then opens TracksFragment.
     */
    private void  intoTracksFragment(){
        String title = getString(R.string.mainactivity_tab1name);
        TracksFragment f = new TracksFragment();
        MediaListLoader loader = new MediaListLoader();
        loader.setLoaderTitle(title);
        String[] projection = new String[] {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ALBUM_ID
        };
        // Evaluates to a selection on the IS_MUSIC column equal to 1, which excludes audio rows
        // not flagged as music.
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";
        loader.setArgsToCreateCursorLoader(MEDIA_URI, projection, selection, null, MediaStore.Audio.Media.TITLE);
        Bundle bun = new Bundle();
        bun.putParcelable("LOADER", loader);
        f.setArguments(bun);
        goFragment(f,"");
    }

    /**
     * Uses the same query as intoTracksFragment; only the title string and the fragment class
     * (SongsFragment) differ.
     */
    private void intoSongsFragment(){
        String title = getString(R.string.mainactivity_tabSongs);
        SongsFragment f = new SongsFragment();
        MediaListLoader loader = new MediaListLoader();
        loader.setLoaderTitle(title);
        String[] projection = new String[] {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ALBUM_ID
        };
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";
        loader.setArgsToCreateCursorLoader(MEDIA_URI, projection, selection, null, MediaStore.Audio.Media.TITLE);
        Bundle bun = new Bundle();
        bun.putParcelable("LOADER", loader);
        f.setArguments(bun);
        goFragment(f,"");
    }

    /**
     * The search screen receives no arguments, unlike the other screens opened here.
     */
    private void intoSongsSearchFragment(){
        SongsSearchFragment f = new SongsSearchFragment();
        goFragment(f,"");
    }
}

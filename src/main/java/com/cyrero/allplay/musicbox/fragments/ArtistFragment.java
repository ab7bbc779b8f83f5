/*
 * Lists artists from a cursor described by the MediaListLoader in the fragment arguments, and on a
 * tap opens an AlbumFragment showing that artist's albums. A SimpleCursorAdapter binds the list,
 * and loader 3 fills it through the same create, finish and reset callbacks that AlbumFragment
 * uses. The click handler builds the album query and tags it with the artist id, so the later song
 * list can also filter by artist.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.content.Consts;
import com.cyrero.allplay.musicbox.content.MediaListLoader;

public class ArtistFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener{

    private SimpleCursorAdapter mAdapter;
    private static final int ARTIST_LIST_LOADER = 3;
    private MediaListLoader mTrackLoader;

    public ArtistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_music_artists, container, false);
        v.setOnClickListener(null);
        ListView listView = (ListView) v.findViewById(R.id.list_music_type);
        listView.setOnItemClickListener(this);
        TextView title = (TextView) v.findViewById(R.id.list_music_title);
        // Requires a "LOADER" parcelable in the arguments; its title is shown only when the loader
        // is not a target fragment.
        mTrackLoader = getArguments().getParcelable("LOADER");
        if (!mTrackLoader.isTargetFragment()) {
            title.setText(mTrackLoader.getLoaderTitle());
        }
        // The artist name fills R.id.title and the album count fills R.id.subtitle, so the cursor
        // must contain both columns.
        String[] uiBindFrom = { MediaStore.Audio.ArtistColumns.ARTIST, MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS };
        mAdapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.fragment_artist_list_item, null,
                uiBindFrom,
                new int[] { R.id.title, R.id.subtitle }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        listView.setAdapter(mAdapter);
        getLoaderManager().initLoader(ARTIST_LIST_LOADER, null, this);

        // set actionbar
        customViewActionBarOnMusic();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return mTrackLoader.getCursorLoader(getActivity().getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the artist loader's cursor is swapped in; any other loader id is ignored.
        switch (loader.getId()) {
            case ARTIST_LIST_LOADER:
                mAdapter.swapCursor(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        AlbumFragment albumFragment = new AlbumFragment();
        Cursor c = mAdapter.getCursor();
        // Positions map directly onto cursor rows, so this selects the tapped artist.
        c.moveToPosition(position);
        MediaListLoader albumsLoader = new MediaListLoader();

        albumsLoader.setLoaderTitle(c.getString(c.getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST)));
        albumsLoader.setIsTargetFragment(false);

        String artistID = c.getString(c.getColumnIndex(BaseColumns._ID));
        // Only a non-null id leads to navigation; otherwise the tap does nothing.
        if (artistID != null) {
            // For artist id 7 the built URI is the external artists URI followed by /7/albums, the
            // per-artist album table.
            Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            final Uri.Builder builder = uri.buildUpon();
            builder.appendPath(artistID);
            builder.appendPath("albums");

            // AlbumFragment's binding reads album, artist and album_art, and its click reads _ID
            // as the album id, so all of these columns are needed.
            String[] projection = new String[] {
                    MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                    MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.Albums.ALBUM_ART };
            albumsLoader.setArgsToCreateCursorLoader(builder.build(), projection, null, null, MediaStore.Audio.AlbumColumns.ALBUM);
            // When this argument is present, AlbumFragment appends artist_id==<this id> to its
            // song query.
            albumsLoader.addArg(Consts.SHOWONLYFORARTIST, artistID);
            Bundle albumBundle = new Bundle();
            albumBundle.putParcelable("LOADER", albumsLoader);
            albumFragment.setArguments(albumBundle);
            goFragment(albumFragment, "");
        }

    }
}

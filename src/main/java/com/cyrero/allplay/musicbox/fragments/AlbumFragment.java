/*
 * Shows albums from a cursor whose query is described by a MediaListLoader passed in the fragment
 * arguments, and opens a song list for the tapped album. onCreateView reads that loader, sets the
 * heading and an empty adapter, then starts loader 2. onCreateLoader turns the MediaListLoader
 * into a cursor loader, and the finished cursor is swapped into the adapter. A tap reads the album
 * row from that same cursor, builds a new MediaListLoader for the album's songs and pushes a
 * SongsFragment through goFragment, so Back returns here.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.content.Consts;
import com.cyrero.allplay.musicbox.content.ExtraArg;
import com.cyrero.allplay.musicbox.content.MediaListLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AlbumFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private static final Uri MEDIA_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final int ALBUM_LIST_LOADER = 2;
    private MediaListLoader mTrackLoader;
    private ListView mListView;

    public AlbumFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_music_albums, container, false);
        v.setOnClickListener(null);
        mListView = (ListView) v.findViewById(R.id.list_music_type);
        mListView.setOnItemClickListener(this);
        TextView title = (TextView) v.findViewById(R.id.list_music_title);
        // The fragment must be created with a "LOADER" parcelable in its arguments; with no
        // arguments getArguments returns null and this line throws.
        mTrackLoader = getArguments().getParcelable("LOADER");
        // The heading is filled in only for non-target loaders, and ArtistFragment marks its album
        // loader that way, so the artist name appears here.
        if (!mTrackLoader.isTargetFragment()) {
            title.setText(mTrackLoader.getLoaderTitle());
        }
        AlbumsAdapter adapter = new AlbumsAdapter(getActivity().getApplicationContext(), null);
        mListView.setAdapter(adapter);
        // If a loader with this id already exists, as after a configuration change, the manager
        // reuses it and does not call onCreateLoader again.
        getLoaderManager().initLoader(ALBUM_LIST_LOADER, null, this);

        // set actionbar
        customViewActionBarOnMusic();

        return v;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return mTrackLoader.getCursorLoader(getActivity().getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ((AlbumsAdapter) mListView.getAdapter()).swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((AlbumsAdapter) mListView.getAdapter()).swapCursor(null);
    }

    /**
     *  Adapter for albums.
     */
    private class AlbumsAdapter extends CursorAdapter {
        private final LayoutInflater mInflater;

        public AlbumsAdapter(Context context, Cursor c) {
            super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            mInflater = LayoutInflater.from(context);
        }


        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView albumTitle = (TextView) view.findViewById(R.id.title);
            // Columns are looked up by name on each bind, so the loader's projection must include
            // album, artist and album_art, as ArtistFragment's does.
            albumTitle.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)));

            TextView artistName = (TextView) view.findViewById(R.id.subtitle);
            artistName.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));

            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
            if (path != null) {
                ImageView albumCover = (ImageView) view.findViewById(R.id.albumcover);
                String thumbnailURL = "file://" + path;
                ImageLoader.getInstance().displayImage(thumbnailURL, albumCover, getDisplayImageOptions());
            }
        }

        private DisplayImageOptions getDisplayImageOptions() {
            // The same default artwork shows while loading, for an empty URI and on failure;
            // decoded images are cached in memory and on disk.
            return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_album_art)
                    .showImageForEmptyUri(R.drawable.default_album_art)
                    .showImageOnFail(R.drawable.default_album_art)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = mInflater.inflate(R.layout.fragment_album_list_item, null, false);
            return view;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        SongsFragment songsFragment = new SongsFragment();
        Cursor c = ((AlbumsAdapter)mListView.getAdapter()).getCursor();
        // List positions map one-to-one onto cursor rows, so moving the adapter's cursor to the
        // position selects the tapped album.
        c.moveToPosition(position);
        MediaListLoader songsLoader = new MediaListLoader();

        songsLoader.setLoaderTitle(c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)));
        songsLoader.setIsTargetFragment(false);

        // The row's _ID becomes the album id in the song query; with ArtistFragment's
        // artist-albums projection this is the album's own id.
        String albumID = c.getString(c.getColumnIndex(BaseColumns._ID));
        // With no id nothing happens: the SongsFragment and loader built above are dropped and
        // there is no navigation.
        if (albumID != null) {
            String[] projection = new String[] {
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST_ID};


            StringBuilder whereString = new StringBuilder();
            whereString.append(MediaStore.Audio.AudioColumns.IS_MUSIC + "=1");
            // For album id 12 this gives "is_music=1 AND album_id==12"; SQLite accepts == as
            // equality.
            whereString.append(" AND ").append(MediaStore.Audio.AudioColumns.ALBUM_ID + "==" + albumID);
            // ArtistFragment stores the artist id under SHOWONLYFORARTIST, so an album reached
            // from an artist lists only that artist's tracks, for example adding " AND
            // artist_id==5" for artist 5.
            if (mTrackLoader.containsExtraArg(Consts.SHOWONLYFORARTIST)) {
                ExtraArg arg = mTrackLoader.getArg(Consts.SHOWONLYFORARTIST);
                if (arg.mArg != null)
                    whereString.append(" AND ").append(MediaStore.Audio.AudioColumns.ARTIST_ID + "==" + arg.mArg);
            }
            songsLoader.setArgsToCreateCursorLoader(MEDIA_URI, projection, whereString.toString(), null, MediaStore.Audio.AudioColumns.TITLE);
            Bundle albumBundle = new Bundle();
            albumBundle.putParcelable("LOADER", songsLoader);
            songsFragment.setArguments(albumBundle);
            goFragment(songsFragment, "");
        }

    }
}

/*
 * Shows a search field over a list of music tracks from the device's external audio store.
 * Submitting a query builds a SQL selection on the title and stores it in a MediaListLoader. It
 * then restarts the cursor loader, whose callbacks swap each result cursor into the list adapter.
 * Tapping a row opens a SongsListDialog for that track. The soft keyboard is shown when the view
 * is created and hidden when it is destroyed.
 */
package com.cyrero.allplay.musicbox.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.content.MediaContent;
import com.cyrero.allplay.musicbox.content.MediaListLoader;
import com.cyrero.allplay.musicbox.views.SongsListDialog;

public class SongsSearchFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{

    private ListView mListView;
    private SearchView mSearchView;
    private SimpleCursorAdapter mAdapter;
    /**
     * Loader id passed to restartLoader; every search reuses this one slot, so each new query
     * replaces the previous result.
     */
    private static final int AUDIO_LIST_LOADER = 1;
    private MediaListLoader mTrackLoader;
    private static final Uri MEDIA_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate our UI from its XML layout description.
        View v = inflater.inflate(R.layout.fragment_songs_search, container, false);
        // setOnClickListener makes the root view clickable even with a null listener, so touches
        // are consumed here instead of reaching views behind the fragment.
        v.setOnClickListener(null);

        mListView = (ListView) v.findViewById(R.id.list_songs_content);
        mTrackLoader = new MediaListLoader();

        // Create a new Adapter an bind it to the List View
        String[] uiBindFrom = {"title", "artist"};
        // Starts with no cursor, so rows appear only after onLoadFinished swaps one in; only the
        // title and artist columns are shown, bound to the two text views of the item layout.
        mAdapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.fragment_track_list_item, null,
                uiBindFrom, new int[]{R.id.title, R.id.subtitle}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        mListView.setAdapter(mAdapter);

        // link clickListener to listView
        mListView.setOnItemClickListener(mOnItemClickListener);
        mSearchView = (SearchView) v.findViewById(R.id.search_view);
        // Keeps the field expanded, so it can take focus and receive text as soon as the keyboard
        // opens.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                // Returning false lets SearchView go on with its default submit handling after the
                // search has started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing does not search; only a submit runs a query.
                return false;
            }
        });

        customViewActionBarOnMusic();
        // Runs after the SearchView is set up, because showKeyboard focuses that view.
        showKeyboard();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the SearchView's window token, so it must run while mSearchView is still set from
        // onCreateView.
        hideKeyboard();
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Cursor c = mAdapter.getCursor();
            // Moves the adapter's cursor to the tapped row, so the MediaContent is built from that
            // track.
            c.moveToPosition(position);
            MediaContent media = new MediaContent(c, MEDIA_URI);
            if (media != null) {
                SongsListDialog dialog = new SongsListDialog(getActivity(), media);
                dialog.showDialog();
            }
        }
    };

    private void showKeyboard() {
        mSearchView.requestFocus();
        InputMethodManager inputMgr = (InputMethodManager) mSearchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state, so the keyboard opens only if it was
        // hidden.
        inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) mSearchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        mSearchView.clearFocus();
    }

    private void search(String searchString) {
        if (searchString != null) {
            mTrackLoader.setLoaderTitle(searchString);
            String[] projection = new String[]{
                    "title",
                    "_id",
                    "album",
                    "artist",
                    "duration",
                    "_display_name",
                    "album_id"
            };

            String selection1 = "is_music=1";
            String selection2;
            // An empty query selects only tracks whose title is the empty string, instead of
            // matching every track as LIKE '%%' would.
            if (searchString.equals("")) {
                selection2 = "title" + "= ''";
            } else {
                // quotes are doubled so the query text stays inside the SQL literal
                selection2 = "title" + " LIKE '%" + searchString.replace("'", "''") + "%'" ;
            }

            // Example: the query rock gives ((is_music=1) AND (title LIKE '%rock%')), so only
            // music entries whose title contains rock are returned, sorted by title.
            String selection = "((" + selection1 + ") AND (" + selection2 + "))";
            // The arguments must be stored before the restart, because restartLoader calls
            // onCreateLoader, which asks mTrackLoader for the loader.
            mTrackLoader.setArgsToCreateCursorLoader(MEDIA_URI, projection, selection, null, "title");
            getLoaderManager().restartLoader(AUDIO_LIST_LOADER, null, this);
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return mTrackLoader.getCursorLoader(getActivity().getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor hands the new result to the adapter and does not close the previous cursor,
        // which stays owned by the loader.
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the loader's cursor, which leaves the list empty.
        mAdapter.swapCursor(null);
    }
}

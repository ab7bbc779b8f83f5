package com.cyrero.allplay.musicbox.fragments;

/** The tracks that a MediaListLoader selects, listed as songs are. */
public class TracksFragment extends SongsFragment {
}

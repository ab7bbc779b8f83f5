/*
 * Displays the details of a track: song, artist and album names, the next song's name, an album
 * cover and an icon for the content source. Each constructor inflates the same layout into this
 * view and binds the child views. Callers then set each field through setters that take either
 * text or a string resource id. Covers load through the Universal Image Loader singleton, and
 * setFieldsToDefault resets the main fields to placeholder text and art.
 */
package com.cyrero.allplay.musicbox.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.github.snowdream.android.util.Log;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TrackDescriptionView extends RelativeLayout {

    private ImageView mAlbumCoverImage;

    private ImageView mPlayerIconImage;

    private TextView mSongNameView;

    private TextView mArtistNameView;

    private TextView mAlbumNameView;

    private TextView mSongNextNameView;

    public TrackDescriptionView(Context context) {
        super(context);
        initView(context);
    }

    public TrackDescriptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public TrackDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, so
     * findViewById can locate them right after.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_track_description, this, true);

        mSongNameView = (TextView) findViewById(R.id.song_name);
        mArtistNameView = (TextView) findViewById(R.id.artist_name);
        mAlbumNameView = (TextView) findViewById(R.id.album_title);
        mSongNextNameView = (TextView) findViewById(R.id.song_next);
        mAlbumCoverImage = (ImageView) findViewById(R.id.album_cover);
        mPlayerIconImage = (ImageView) findViewById(R.id.content_source);
    }

    public void setSongName(String name) {
        mSongNameView.setText(name);
    }

    public void setSongName(int resid) {
        mSongNameView.setText(resid);
    }

    public void setArtistName(String name) {
        mArtistNameView.setText(name);
    }

    public void setArtistName(int resid) {
        mArtistNameView.setText(resid);
    }

    public void setAlbumName(String name) {
        mAlbumNameView.setText(name);
    }

    public void setAlbumName(int resid) {
        mAlbumNameView.setText(resid);
    }

    public void setSongNextName(String name) {
        mSongNextNameView.setText(name);
    }

    public void setSongNextName(int resid) {
        mSongNextNameView.setText(resid);
    }

    /**
     * Only the exact value "spotify" shows a logo; a null, empty or any other source clears the
     * icon.
     */
    public void showPlayerIconImage(String contentSource) {
        if (TextUtils.isEmpty(contentSource)) {
            mPlayerIconImage.setImageBitmap(null);
        } else {
            Log.v("player icon", "content source:" + contentSource);
            if (contentSource.equals("spotify")) {
                mPlayerIconImage.setImageResource(R.drawable.logo_spotify);
            } else {
                mPlayerIconImage.setImageBitmap(null);
            }
        }
    }

    public void showAlbumCoverImage(String thumbnailURL) {

        if (null == getContext()) {
            return;
        }

        if (null == thumbnailURL || thumbnailURL.equals("file://null")) {
            mAlbumCoverImage.setImageResource(R.drawable.default_album_art);
            return;
        }
        Log.w("thumbnailURL", thumbnailURL);
        // The loader fetches and sets the image asynchronously, showing the default art while
        // loading, for an empty URI or on failure.
        ImageLoader.getInstance()
                .displayImage(thumbnailURL, mAlbumCoverImage, getDisplayImageOptions());
    }

    private DisplayImageOptions getDisplayImageOptions() {

        // Both memory and disk caching are on, so a cover already fetched is reused rather than
        // downloaded again.
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_album_art)
                .showImageForEmptyUri(R.drawable.default_album_art)
                .showImageOnFail(R.drawable.default_album_art).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    /**
     * The next-song text and the source icon are left as they were.
     */
    public void setFieldsToDefault() {
        mArtistNameView.setText(R.string.nowplayingfragment_unknown);
        mAlbumNameView.setText(R.string.nowplayingfragment_unknown);
        mSongNameView.setText(R.string.nowplayingfragment_nothingplaying);
        mAlbumCoverImage.setImageResource(R.drawable.default_album_art);
    }
}

/*
 * Adapts a list of MediaItem to list rows. refreshData and clear swap the whole list and notify
 * the view, and getView reuses a recycled row when it is given one.
 */
package com.cyrero.dlna.cybergarageAndroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.dlna.cybergarageAndroid.upnp.MediaItem;

import java.util.ArrayList;
import java.util.List;

/** Lists a media server folder's folders and items: title, and the artist of an item. */
public class ContentAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Held as given, not copied, so changes to the caller's list show at the next notify.
     */
    private List<MediaItem> mItems;

    public ContentAdapter(Context context, List<MediaItem> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    public void refreshData(List<MediaItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public void clear() {
        // A new empty list, so the list handed in earlier is left as it was.
        mItems = new ArrayList<MediaItem>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.fragment_track_list_item, parent, false);
        // Both text views are set on every call, even to an empty subtitle when the artist is
        // null, because a recycled row still shows the text of the item it held before.
        MediaItem item = mItems.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.subtitle)).setText(item.getArtist() == null ? "" : item.getArtist());
        return view;
    }
}

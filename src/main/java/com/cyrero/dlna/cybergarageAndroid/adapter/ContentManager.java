/*
 * One lazily made instance holds a stack of listings. Every method locks that instance, so pushes,
 * pops and clears from different threads do not interleave.
 */
package com.cyrero.dlna.cybergarageAndroid.adapter;

import com.cyrero.dlna.cybergarageAndroid.upnp.MediaItem;

import java.util.List;
import java.util.Stack;

/** The listings of the folders opened on a media server, the current one on top. */
public class ContentManager {
    private static ContentManager sInstance;
    private final Stack<List<MediaItem>> mStack = new Stack<List<MediaItem>>();

    public static synchronized ContentManager getInstance() {
        if (sInstance == null) {
            sInstance = new ContentManager();
        }
        return sInstance;
    }

    public synchronized void pushListItem(List<MediaItem> list) {
        mStack.push(list);
    }

    public synchronized List<MediaItem> popListItem() {
        // An empty stack gives null instead of the EmptyStackException that Stack.pop would throw.
        // peekListItem does the same.
        return mStack.isEmpty() ? null : mStack.pop();
    }

    public synchronized List<MediaItem> peekListItem() {
        return mStack.isEmpty() ? null : mStack.peek();
    }

    public synchronized void clear() {
        mStack.clear();
    }
}

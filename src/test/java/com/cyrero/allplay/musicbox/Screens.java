package com.cyrero.allplay.musicbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app's screens in tests as a user would. */
public final class Screens {
    private Screens() {
    }

    /** Runs what is due on the main looper, and the player list's refresh 100 ms after a change. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Lets background work (AsyncTasks, the network) and the main looper run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The app's main screen, Kitchen (player row 1) selected and Music > on device open. */
    public static MusicBoxActivity musicOnDevice() {
        MusicBoxActivity activity = Robolectric.setupActivity(MusicBoxActivity.class);
        idle();
        tapRow(activity, R.id.fragment_playerlist_view, 1);
        tapRow(activity, R.id.list_options, 0);
        return activity;
    }

    /** As musicOnDevice, on to the list of the four songs. */
    public static MusicBoxActivity songsOnDevice() {
        MusicBoxActivity activity = musicOnDevice();
        tapRow(activity, R.id.list_music_type, 2);
        waitFor(() -> list(activity, R.id.list_songs).getChildCount() == 4);
        return activity;
    }

    public static ListView list(Activity activity, int id) {
        ListView list = (ListView) activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    public static View row(Activity activity, int listId, int position) {
        return list(activity, listId).getChildAt(position);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static void tapRow(Activity activity, int listId, int position) {
        ListView list = list(activity, listId);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }
}

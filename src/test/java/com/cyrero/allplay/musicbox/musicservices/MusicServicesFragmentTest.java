/*
 * Checks the music services list reached from the player list. A service whose package answers a
 * launcher query opens that app, and one with no launcher opens a store page instead. The test
 * registers a launcher for one package on Robolectric's shadow package manager and walks the menus
 * by row position. It then reads the row titles, taps two rows and reads the started intents in
 * the order they were started.
 */
package com.cyrero.allplay.musicbox.musicservices;

import static com.cyrero.allplay.musicbox.Screens.idle;
import static com.cyrero.allplay.musicbox.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.Screens;
import com.cyrero.allplay.musicbox.activities.MusicBoxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicServicesFragmentTest {

    @Test
    public void servicesStartTheirAppWhenInstalledElseOpenTheStorePage() {
        ComponentName spotify = new ComponentName("com.spotify.music", "com.spotify.music.MainActivity");
        // The ResolveInfo names the package and activity class that the launcher query resolves
        // to, and the later assertion compares against this same ComponentName.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = spotify.getPackageName();
        info.activityInfo.name = spotify.getClassName();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(spotify.getPackageName());
        MusicBoxActivity activity = Robolectric.setupActivity(MusicBoxActivity.class);
        // This is registered after the activity is up but before the services list is opened. The
        // resolve info only answers an intent equal to this MAIN plus LAUNCHER query limited to
        // the package, so every other package in the list resolves to nothing and takes the store
        // path below.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, info);
        idle();
        Screens.tapRow(activity, R.id.fragment_playerlist_view, 1);
        Screens.tapRow(activity, R.id.list_options, 2);

        ListView list = Screens.list(activity, R.id.list_options);
        List<String> services = new ArrayList<>();
        // Only the rows the ListView has laid out as children are read, so the seven-name
        // assertion also needs all seven rows to be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            services.add(text(list.getChildAt(i), R.id.music_services_item_with_title));
        }
        assertEquals(Arrays.asList("Spotify", "Rhapsody", "SomaFM", "AllPlay Radio", "Napster", "AUPEO!", "doubleTwist"), services);

        // Row 0 has a launcher, so the first started intent carries its component. Row 4 has none,
        // so the next intent is a view intent whose data is the store details page for that
        // service's package id.
        Screens.tapRow(activity, R.id.list_options, 0);
        assertEquals(spotify, shadowOf(activity).getNextStartedActivity().getComponent());
        Screens.tapRow(activity, R.id.list_options, 4);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.rhapsody.napster", store.getDataString());
    }
}

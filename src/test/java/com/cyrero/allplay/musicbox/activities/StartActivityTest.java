/*
 * Checks the welcome screen on a first run and on later runs. On the first launch the onboarding
 * button is visible and opens HttpConnectActivity. A second StartActivity in the same test hides
 * that button and starts MusicBoxActivity only after between 3.9 s and 4.1 s of looper time. A
 * later run that is destroyed before then starts nothing.
 */
package com.cyrero.allplay.musicbox.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.httpconnect.ui.HttpConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstRunOffersOnboardingAndLaterRunsOpenThePlayerList() {
        StartActivity first = Robolectric.setupActivity(StartActivity.class);
        View onboarding = first.findViewById(R.id.button_onboarding);
        assertEquals(View.VISIBLE, onboarding.getVisibility());
        onboarding.performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(HttpConnectActivity.class.getName(), next.getComponent().getClassName());

        // A second launch in the same test behaves as a later run, with the onboarding button
        // gone.
        StartActivity later = Robolectric.setupActivity(StartActivity.class);
        assertEquals(View.GONE, later.findViewById(R.id.button_onboarding).getVisibility());
        // 3900 ms and then another 200 ms bracket the delayed start: nothing has started at 3.9 s,
        // and MusicBoxActivity has started by 4.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(later).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent main = shadowOf(later).getNextStartedActivity();
        assertEquals(MusicBoxActivity.class.getName(), main.getComponent().getClassName());

        // Opens the main screen from the captured intent and expects one player-list row for each
        // of the three seeded players.
        MusicBoxActivity activity = Robolectric.buildActivity(MusicBoxActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView players = (ListView) activity.findViewById(R.id.fragment_playerlist_view);
        assertEquals(3, players.getAdapter().getCount());
    }

    @Test
    public void leavingTheWelcomeScreenOfALaterRunCancelsItsLaunch() {
        Context app = RuntimeEnvironment.getApplication();
        // Stores false under the preference_reset key so that this launch starts as a later run
        // without an earlier launch in the test.
        app.getSharedPreferences("tools_preferences", 0).edit().putBoolean(app.getString(R.string.preference_reset), false).commit();
        StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy().get();
        // 4100 ms is past the delay that launched MusicBoxActivity in the test above, so null here
        // means destroy cancelled the launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertNull(shadowOf(later).getNextStartedActivity());
    }
}

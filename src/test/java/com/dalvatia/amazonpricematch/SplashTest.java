/*
 * Checks which screen the splash screen opens after its delay, based on the adFree flag and the
 * saved watch list. Preference edits build up across the steps of the one test.
 */
package com.dalvatia.amazonpricematch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Builds a fresh splash screen and returns the intent it starts once 1300 ms of main-looper
     * time have passed.
     */
    private Intent route() {
        splash activity = Robolectric.buildActivity(splash.class).setup().get();
        // onCreate returns at once: the splash shows, with its main thread free, for 1300 ms.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void routesByAdFreeAndWatchList() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication());
        assertEquals(Ad_Purchase.class.getName(), route().getComponent().getClassName());

        // An empty list counts the same as no watch list.
        prefs.edit().putString("watchListSKU", "[]").apply();
        assertEquals(Ad_Purchase.class.getName(), route().getComponent().getClassName());

        // A non-empty list goes to the main navigation and resets AdCount to 0.
        prefs.edit().putString("watchListSKU", "[\"6401728\"]").putInt("AdCount", 2).apply();
        assertEquals(MainNavigation.class.getName(), route().getComponent().getClassName());
        assertEquals(0, prefs.getInt("AdCount", -1));

        // Being ad-free goes there even with no watch list.
        prefs.edit().remove("watchListSKU").putBoolean("adFree", true).apply();
        assertEquals(MainNavigation.class.getName(), route().getComponent().getClassName());
    }
}

/*
 * Runs under Robolectric rather than on a device. It registers Picasso's provider and builds
 * splash from the package's launch intent. It then advances the main looper clock by 1300 ms so
 * that work splash posted within that time runs. Finally it builds whichever activity splash
 * started, with that same intent, and prints the visible, non-empty text views of its window.
 */
package com.dalvatia.amazonpricematch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: launches the app as the launcher does (splash from its MAIN/LAUNCHER intent), opens
 * the screen splash routes to and prints what it shows. Not part of the test run; README says how
 * to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Picasso.get(), used by the watch list rows, needs this provider set up first.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalvatia.amazonpricematch");
        Activity splashScreen = Robolectric.buildActivity(splash.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // Null if splash started nothing in that time, and the next line then throws.
        Intent next = shadowOf(splashScreen).getNextStartedActivity();
        // Loaded by name so the test follows whichever screen splash chose.
        Class<? extends Activity> screen =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("Screen: " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private void print(View view) {
        // A hidden view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

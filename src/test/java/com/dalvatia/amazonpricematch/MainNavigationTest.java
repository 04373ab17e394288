package com.dalvatia.amazonpricematch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private MainNavigation open() {
        return Robolectric.buildActivity(MainNavigation.class).setup().get();
    }

    @Test
    public void rowsFromStoredData() {
        prefs.edit().putString("watchListSKU", "[\"111\",\"222\"]")
                .putString("itemName111", "Phone").putFloat("itemRating111", 4.5f)
                .putString("111", "[\"01/12/2026,199.99\",\"02/12/2026,189.99\"]").apply();
        MainNavigation activity = open();
        ListView list = activity.findViewById(R.id.itemList);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Phone", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("$189.99", ((TextView) row.findViewById(R.id.price)).getText().toString());
        assertEquals("$--", ((RowItem) list.getAdapter().getItem(1)).getPrice());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.NoItemsAdded).getVisibility());

        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemPage.class.getName(), started.getComponent().getClassName());
        assertEquals("111", started.getStringExtra("SelectedItemPageSKU"));
    }

    @Test
    public void schedulesRefreshAndReadsAdConfig() {
        MainNavigation activity = open();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NoItemsAdded).getVisibility());
        assertEquals(3, prefs.getInt("Ad_Cfg", -1));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent job = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
        assertEquals("com.firebase.jobdispatcher.ACTION_EXECUTE", job.getAction());
        assertEquals(36000000L, alarm.getIntervalMs());
    }
}

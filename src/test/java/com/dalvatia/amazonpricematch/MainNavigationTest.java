/*
 * Robolectric tests for MainNavigation, the watch list screen behind a navigation drawer. Each
 * test seeds only the preferences it needs, opens the activity and checks one area. The areas are
 * rows built from stored items, the refresh alarm and ad setting written at start, reward points,
 * the billing path of the remove-ads item, the drawer's share, rate, mail and video intents, and
 * back handling. select() and click() idle the main looper after acting, so posted work and dialog
 * results land before the assertions.
 */
package com.dalvatia.amazonpricematch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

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
        // Only "111" has stored details, and "222" is on the list with nothing else.
        prefs.edit().putString("watchListSKU", "[\"111\",\"222\"]")
                .putString("itemName111", "Phone").putFloat("itemRating111", 4.5f)
                .putString("111", "[\"01/12/2026,199.99\",\"02/12/2026,189.99\"]").apply();
        MainNavigation activity = open();
        ListView list = activity.findViewById(R.id.itemList);
        // A SKU without details still gets a row.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Phone", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The row price is the last history entry, after a dollar sign.
        assertEquals("$189.99", ((TextView) row.findViewById(R.id.price)).getText().toString());
        // The row for "222" falls back to the placeholder price.
        assertEquals("$--", ((RowItem) list.getAdapter().getItem(1)).getPrice());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.NoItemsAdded).getVisibility());
        // Opening with items shows a dialog and marks "RatingRequested" true.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(prefs.getBoolean("RatingRequested", false));

        // Tapping row 0 opens ItemPage for the first SKU of the stored list.
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemPage.class.getName(), started.getComponent().getClassName());
        assertEquals("111", started.getStringExtra("SelectedItemPageSKU"));
    }

    @Test
    public void schedulesRefreshAndReadsAdConfig() {
        MainNavigation activity = open();
        // Idling runs posted work before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // With no stored watch list, the empty-list label shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NoItemsAdded).getVisibility());
        assertEquals(3, prefs.getInt("Ad_Cfg", -1));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent job = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
        // The alarm fires the job service's execute action, not an activity.
        assertEquals("com.firebase.jobdispatcher.ACTION_EXECUTE", job.getAction());
        // The refresh job repeats every 36,000,000 ms, which is 10 hours.
        assertEquals(36000000L, alarm.getIntervalMs());
    }

    /** Selects a drawer item as a tap on it does. */
    private static void select(MainNavigation activity, int id) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's selection handling as a tap would.
        navigation.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardsEarnAndRedeem() {
        prefs.edit().putInt("Reward", 40).apply();
        MainNavigation activity = open();
        select(activity, R.id.nav_Rewards);
        AlertDialog points = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) points.findViewById(android.R.id.message)).getText().toString().startsWith("You have earned 40 reward points!"));

        // With 40 points, the negative button only shows the shortage toast.
        click(points, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Not Enough Reward Points!", ShadowToast.getTextOfLatestToast());

        // A rewarded video's 60 points are added to the stored 40, giving 100, and a new dialog
        // opens.
        activity.onRewarded(new RewardItem() {
            public String getType() {
                return "points";
            }

            public int getAmount() {
                return 60;
            }
        });
        assertEquals(100, prefs.getInt("Reward", 0));
        AlertDialog earned = (AlertDialog) ShadowDialog.getLatestDialog();
        // With 100 points, the same button now opens the reward form.
        click(earned, DialogInterface.BUTTON_NEGATIVE);
        Dialog reward = ShadowDialog.getLatestDialog();
        ((EditText) reward.findViewById(R.id.editTextReward)).setText("me@mail.example");
        // Submitting the form resets the points to 0 and closes it.
        reward.findViewById(R.id.rewardDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt("Reward", -1));
        assertFalse(reward.isShowing());
    }

    @Test
    public void removeAdsAnswersUnpaid() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);  // billing's set-up ends within idle()
        // Only create() runs, so billing set-up has not finished when the item is first selected.
        MainNavigation activity = Robolectric.buildActivity(MainNavigation.class).create().get();
        select(activity, R.id.adRemove_tools);
        assertTrue(ShadowToast.showedToast("Billing not Initialized."));

        ShadowToast.reset();
        // The idle inside select let billing report ready, so the second selection gets past the
        // check. No purchase completes, so "adFree" stays false.
        select(activity, R.id.adRemove_tools);
        assertFalse(ShadowToast.showedToast("Billing not Initialized."));
        assertFalse(prefs.getBoolean("adFree", false));
    }

    @Test
    public void drawerSharesRatesMailsAndShowsTheVideo() {
        MainNavigation activity = open();
        ShadowActivity shadow = shadowOf(activity);
        String playLink = "https://play.google.com/store/apps/details?id=com.dalvatia.amazonpricematch";

        // Share and mail are wrapped in choosers, so the inner intent is read from EXTRA_INTENT.
        select(activity, R.id.nav_share);
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(playLink));

        // Rate us opens the same store link that the share text ends with.
        select(activity, R.id.rateUs);
        assertEquals(Uri.parse(playLink), shadow.getNextStartedActivity().getData());

        select(activity, R.id.nav_send);
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());

        select(activity, R.id.nav_tools);
        Intent video = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The tools item opens a YouTube page in a viewer.
        assertEquals("www.youtube.com", video.getData().getHost());
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExit() {
        MainNavigation activity = open();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it and asks nothing.
        activity.onBackPressed();
        for (int frame = 0; frame < 60; frame++) {  // the closing slide, frame by frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());

        // With the drawer closed, back asks for confirmation: the negative button keeps the
        // activity and the positive one finishes it.
        activity.onBackPressed();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}

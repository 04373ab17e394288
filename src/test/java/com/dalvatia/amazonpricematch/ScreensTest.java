/*
 * Drives four of the app's screens under Robolectric and checks the activities they start, the
 * toasts they show and the default shared preferences they write. Each test builds its activity
 * with setup(), then clicks views or feeds results and intents. Where a screen posts work to the
 * main thread, the test runs the main looper with idle().
 */
package com.dalvatia.amazonpricematch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void adPurchaseContinuesAndStaysUnpaid() {
        Ad_Purchase activity = Robolectric.buildActivity(Ad_Purchase.class).setup().get();
        // Runs work the screen posted during setup before the button is used.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.removeAds).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Remove-ads leaves the adFree flag unset and opens no other screen.
        assertFalse(prefs.getBoolean("adFree", false));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Continuing free opens the main navigation and finishes this screen.
        activity.findViewById(R.id.continueFree).performClick();
        assertEquals(MainNavigation.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browserAddsTheShownProductOnce() {
        // Built first because the test later reads MainNavigation's static rowItems and adapter,
        // which the added item must reach.
        Robolectric.buildActivity(MainNavigation.class).setup();
        // The browser screen opens whatever URL this setting holds.
        prefs.edit().putString("currentBestBuyURL",
                "https://www.bestbuy.com/site/tv/6401728.p?skuId=6401728").apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://www.bestbuy.com/site/tv/6401728.p?skuId=6401728",
                shadowOf(webView).getLastLoadedUrl());

        // The SKU comes from the URL's skuId parameter. The second click finds it already listed
        // and only shows a toast.
        activity.findViewById(R.id.addItem).performClick();
        activity.findViewById(R.id.addItem).performClick();
        assertEquals("[\"6401728\"]", prefs.getString("watchListSKU", null));
        assertEquals("This item is already on your watch list.", ShadowToast.getTextOfLatestToast());
        // A new row has no price yet and shows "$--".
        assertEquals("$--", MainNavigation.rowItems.get(0).getPrice());
        assertEquals(1, MainNavigation.adapter.getCount());

        // This URL has no skuId. After newIntent the page loads it, and adding is refused with the
        // list unchanged.
        prefs.edit().putString("currentBestBuyURL", "https://deals.bestbuy.com").apply();
        controller.newIntent(new Intent(activity, MainActivity.class));
        assertEquals("https://deals.bestbuy.com", shadowOf(webView).getLastLoadedUrl());
        activity.findViewById(R.id.addItem).performClick();
        assertEquals("[\"6401728\"]", prefs.getString("watchListSKU", null));
        assertEquals("Open a product page first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedLinkOpensInTheBrowser() {
        QR_Camera activity = Robolectric.buildActivity(QR_Camera.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Setup starts the scanner activity at once, and its intent is the one this result
        // answers.
        Intent scan = shadow.getNextStartedActivity();
        // The scanned link is saved as the browser's URL, the browser opens, and the camera screen
        // finishes.
        shadow.receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://www.bestbuy.com/site/6401728.p?skuId=6401728"));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://www.bestbuy.com/site/6401728.p?skuId=6401728",
                prefs.getString("currentBestBuyURL", null));
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(QR_Camera.class).setup().get();
        shadow = shadowOf(activity);
        // A cancelled scan starts nothing and still finishes.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void comparesByModelNumber() {
        // Two history entries; the price shown is the later one, 189.99.
        prefs.edit().putString("6401728", "[\"01/12/2026,199.99\",\"02/12/2026,189.99\"]").apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComparePrices.class)
                .putExtra("item_model", "UN65 TU/7000").putExtra("item_sku", "6401728");
        ComparePrices activity = Robolectric.buildActivity(ComparePrices.class, intent).setup().get();
        assertEquals("Best Buy: $189.99",
                ((TextView) activity.findViewById(R.id.bestBuyPrice)).getText().toString());
        // The model number is URL-encoded in the search query: the space becomes %20 and the slash
        // %2F.
        assertEquals("https://www.amazon.com/s?k=UN65%20TU%2F7000",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        // With an empty model number no page loads, and a toast says why.
        intent.putExtra("item_model", "");
        activity = Robolectric.buildActivity(ComparePrices.class, intent).setup().get();
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("No model number to compare.", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric tests for ItemPage, each against SKU "111". setUp writes its name, rating, model
 * number, empty image link, two Best Buy links and three-entry price history to the default shared
 * preferences. open() starts the page the way a watch list row does and runs it through setup. The
 * tests check the shown details and price graph, the alert price and switches saved under per-SKU
 * keys, the intents of the four buttons and the share menu, and the interstitial countdown kept in
 * "AdCount".
 */
package com.dalvatia.amazonpricematch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemPageTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each item field is stored under a key prefix followed by the SKU, and the bare SKU key
        // holds the price history as JSON.
        prefs.edit().putString("itemName111", "Phone").putFloat("itemRating111", 4.5f)
                .putString("itemModelNumber111", "M-1").putString("itemImage111", "")
                .putString("itemAffiliateUrl111", "https://www.bestbuy.com/phone")
                .putString("itemAffiliateAddCartUrl111", "https://www.bestbuy.com/cart/phone")
                .putString("111", "[\"01/12/2026,199.99\",\"02/12/2026,194.99\",\"03/12/2026,189.99\"]")
                .apply();
    }

    private ItemPage open() {
        // This is the same extra key the watch list adapter uses when a row is tapped.
        Intent intent = new Intent(app, ItemPage.class).putExtra("SelectedItemPageSKU", "111");
        // setup() takes the activity through create, start and resume, so the views are filled
        // before any assertion.
        return Robolectric.buildActivity(ItemPage.class, intent).setup().get();
    }

    private static String text(ItemPage activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDetailsGraphAlertPriceAndSwitches() {
        ItemPage activity = open();
        assertEquals("Phone", text(activity, R.id.titleItem));
        assertEquals("Model: M-1", text(activity, R.id.model));
        assertEquals("SKU: 111", text(activity, R.id.sku));
        // The shown price is the last history entry's.
        assertEquals("$189.99", text(activity, R.id.priceItem));
        assertEquals(4.5f, ((RatingBar) activity.findViewById(R.id.ratingBarItem)).getRating(), 0);

        GraphView graph = activity.findViewById(R.id.graph);
        // The graph has one point per history entry, in stored order.
        assertEquals(List.of(199.99, 194.99, 189.99), salePrices(graph));

        EditText alert = activity.findViewById(R.id.editText);
        // The starting alert price is both shown and saved.
        assertEquals("180.0", alert.getText().toString());
        assertEquals("180.0", prefs.getString("AlertPrice111", null));
        alert.setText("150");
        // Editing the field saves at once, with no button press, and moves the second graph series
        // to the new value.
        assertEquals("150", prefs.getString("AlertPrice111", null));
        assertEquals(2, graph.getSeries().size());
        assertEquals(150, graph.getSeries().get(1).getHighestValueY(), 0);

        ((Switch) activity.findViewById(R.id.switch1)).setChecked(true);
        ((Switch) activity.findViewById(R.id.switch2)).setChecked(false);
        ((Switch) activity.findViewById(R.id.switchReducedPrice)).setChecked(false);
        assertTrue(prefs.getBoolean("graphSwitch111", false));
        assertFalse(prefs.getBoolean("AlertNotificationSwitch111", true));
        assertFalse(prefs.getBoolean("ReducedPriceNotificationSwitch111", true));
        // A freshly opened page reads the saved switch back.
        assertTrue(((Switch) open().findViewById(R.id.switch1)).isChecked());

        // A stored price that is not a number takes the previous point's price.
        prefs.edit().putString("111", "[\"01/12/2026,199.99\",\"02/12/2026,null\"]").apply();
        // The second point repeats 199.99 from the first.
        assertEquals(List.of(199.99, 199.99), salePrices(open().findViewById(R.id.graph)));
    }

    /**
     * Reads series 0, the sale prices, across its whole X range, so every point is returned.
     */
    private static List<Double> salePrices(GraphView graph) {
        LineGraphSeries<?> sale = (LineGraphSeries<?>) graph.getSeries().get(0);
        List<Double> prices = new ArrayList<>();
        for (Iterator<? extends DataPointInterface> it = sale.getValues(sale.getLowestValueX(),
                sale.getHighestValueX()); it.hasNext(); ) {
            prices.add(it.next().getY());
        }
        return prices;
    }

    @Test
    public void buttonsOpenTheirPages() {
        ItemPage activity = open();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.productPage).performClick();
        Intent page = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://www.bestbuy.com/phone"), page.getData());

        // The header opens no external browser: it saves the product link as "currentBestBuyURL"
        // and starts MainActivity, which loads that preference.
        activity.findViewById(R.id.prodHeader).performClick();
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://www.bestbuy.com/phone", prefs.getString("currentBestBuyURL", null));

        activity.findViewById(R.id.comparePage).performClick();
        Intent compare = shadow.getNextStartedActivity();
        assertEquals(ComparePrices.class.getName(), compare.getComponent().getClassName());
        assertEquals("M-1", compare.getStringExtra("item_model"));
        assertEquals("111", compare.getStringExtra("item_sku"));

        // From here Robolectric throws if a started intent resolves to no activity, so the cart
        // button's intent must name a declared component.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.productCartPage).performClick();
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://www.bestbuy.com/cart/phone", prefs.getString("currentBestBuyURL", null));
    }

    @Test
    public void sharesTheScreenshotOnceAllowed() {
        ItemPage activity = open();
        ShadowActivity shadow = shadowOf(activity);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.shareChartIcon));
        // The first tap requests storage permission with request code 12 instead of sharing.
        assertNotNull(shadow.getLastRequestedPermission());
        assertEquals(12, shadow.getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(12, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // A denial only shows this toast.
        assertEquals("Need Permission to Share Price History", ShadowToast.getTextOfLatestToast());

        // Once the permission is held, the same menu tap shares without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.shareChartIcon));
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream extra carries the image, and the text is app name, item name and product link
        // on separate lines.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Price Tracker\nPhone\nhttps://www.bestbuy.com/phone",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void leavingCountsDownToTheInterstitial() {
        // With "Ad_Cfg" at 3, the stored count falls 2, 1, 0 on successive exits, then starts
        // again at 2.
        prefs.edit().putInt("Ad_Cfg", 3).apply();
        int[] expected = {2, 1, 0, 2};
        for (int i = 0; i < expected.length; i++) {
            ItemPage activity = open();
            // Alternates back and up navigation, so both exits are counted the same way.
            if (i % 2 == 0) {
                activity.onBackPressed();
            } else {
                activity.onSupportNavigateUp();
            }
            assertEquals(expected[i], prefs.getInt("AdCount", -1));
            assertEquals(MainNavigation.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Either exit starts MainNavigation and finishes the page.
            assertTrue(activity.isFinishing());
        }

        prefs.edit().putBoolean("adFree", true).apply();
        ItemPage activity = open();
        activity.onBackPressed();
        // With "adFree" set, the count stays at its last value, 2, while the page still returns to
        // MainNavigation.
        assertEquals(2, prefs.getInt("AdCount", -1));
        assertEquals(MainNavigation.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

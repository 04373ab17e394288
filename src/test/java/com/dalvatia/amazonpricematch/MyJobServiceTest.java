/*
 * Runs the price-refresh job service against a local HTTP products server and checks what it
 * leaves in the default shared preferences and the notification tray. Each test fills the server's
 * catalogue and the preferences, calls refresh() to run one job to its end, then reads stored keys
 * or posted notifications. setUp must run first so the app's API URL setting points at the server;
 * tearDown stops it.
 */
package com.dalvatia.amazonpricematch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.NetworkDispatcher;
import com.firebase.jobdispatcher.JobService;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import productsapi.ProductsApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyJobServiceTest {
    private ProductsApiServer server;
    private SharedPreferences prefs;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Picasso takes its context from this provider, so registering it lets Picasso work while
        // the job runs.
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = new ProductsApiServer();
        Context app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Sends the job's product requests to the local server, which answers GET
        // <base><sku>.json.
        prefs.edit().putString("bestBuyApiURL", server.baseUrl()).apply();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Price goes in unquoted so it is a JSON number. The image path does not end in .json, so the
     * server answers it with 404. Tests change single fields with String.replace, e.g. ":4.5," to
     * ":null," for a missing rating.
     */
    private String product(String name, String price) {
        return "{\"name\":\"" + name + "\",\"salePrice\":" + price + ",\"image\":\"" + server.baseUrl()
                + "none.png\",\"modelNumber\":\"M-" + name + "\",\"customerReviewAverage\":4.5,"
                + "\"affiliateUrl\":\"https://www.bestbuy.com/" + name + "\","
                + "\"affiliateAddToCartUrl\":\"https://www.bestbuy.com/cart/" + name + "\"}";
    }

    /**
     * Date offsetDays from now, in the dd/MM/yyyy form of the price history entries; 86400000 ms
     * is one day, so day(-1) is yesterday.
     */
    private static String day(long offsetDays) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + offsetDays * 86400000L));
    }

    /**
     * Starts the job as the scheduled alarm does and waits until it reports its end, which stops
     * the service, and its request queue's threads end. Garbage is collected meanwhile, as memory
     * pressure does on a device.
     */
    private void refresh() throws InterruptedException {
        // Snapshot of live threads, so only dispatchers started by this run are checked
        // afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // startCommand(0, 1) hands the ACTION_EXECUTE intent to onStartCommand, which calls
        // onStartJob.
        MyJobService service = Robolectric.buildService(MyJobService.class,
                new Intent(JobService.ACTION_EXECUTE)).create().startCommand(0, 1).get();
        long deadline = System.currentTimeMillis() + 20000;
        // Polls for up to 20 s. Each pass runs 50 ms of main-looper work, where network responses
        // are delivered, then sleeps so the dispatcher threads can answer.
        while (System.currentTimeMillis() < deadline && !shadowOf(service).isStoppedBySelf()) {
            System.gc();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A new dispatcher still alive a second after the job stopped means its request queue
            // kept running.
            if (thread instanceof NetworkDispatcher && !before.contains(thread)) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void refreshCachesDetailsAndKeepsOneEntryADay() throws Exception {
        server.putProduct("111", product("Phone", "199.99"));
        server.putProduct("222", product("Tv", "500.00"));
        // 444 lacks a model number and 555 has a null rating; 333 is not in the catalogue, so it
        // gets a 404.
        server.putProduct("444", product("Cable", "9.99").replace("\"modelNumber\":\"M-Cable\",", ""));
        server.putProduct("555", product("Mouse", "19.99").replace(":4.5,", ":null,"));
        prefs.edit().putString("watchListSKU", "[\"111\",\"222\",\"333\",\"444\",\"555\"]").apply();

        refresh();
        assertEquals("Phone", prefs.getString("itemName111", null));
        assertEquals("M-Phone", prefs.getString("itemModelNumber111", null));
        assertEquals(4.5f, prefs.getFloat("itemRating111", 0), 0);
        assertEquals("https://www.bestbuy.com/cart/Phone", prefs.getString("itemAffiliateAddCartUrl111", null));
        // History is a JSON array of "date,price" strings; the price is stored as a number, so
        // 500.00 reads back as 500.0.
        assertEquals("[\"" + day(0) + ",199.99\"]", prefs.getString("111", null));
        assertEquals("189.0", prefs.getString("AlertPrice111", null));
        assertEquals("[\"" + day(0) + ",500.0\"]", prefs.getString("222", null));
        assertEquals("475.0", prefs.getString("AlertPrice222", null));
        // A null rating is stored as 0.
        assertEquals(0, prefs.getFloat("itemRating555", -1), 0);
        assertEquals("[\"" + day(0) + ",19.99\"]", prefs.getString("555", null));
        // Neither the unknown SKU nor the one without a model number leaves any key.
        for (String key : prefs.getAll().keySet()) {
            assertFalse(key, key.endsWith("333") || key.endsWith("444"));
        }

        // A second refresh on the same day replaces today's entry rather than appending one, and
        // keeps the alert price.
        server.putProduct("111", product("Phone", "195.50"));
        refresh();
        assertEquals("[\"" + day(0) + ",195.5\"]", prefs.getString("111", null));
        assertEquals("189.0", prefs.getString("AlertPrice111", null));
    }

    @Test
    public void priceDropsPostSwitchableAlerts() throws Exception {
        // 111 falls to 179.99, above its 150 alert price, so it gets a plain notice. 222 falls to
        // 184.99, below 190, so its text starts "Price Alert!". 333's switch is off, so only two
        // are posted.
        server.putProduct("111", product("Phone", "179.99"));
        server.putProduct("222", product("Tv", "184.99"));
        server.putProduct("333", product("Cable", "8.99"));
        prefs.edit().putString("watchListSKU", "[\"111\",\"222\",\"333\"]")
                .putString("111", "[\"" + day(-1) + ",199.99\"]").putString("AlertPrice111", "150")
                .putString("222", "[\"" + day(-1) + ",199.99\"]").putString("AlertPrice222", "190")
                .putString("333", "[\"" + day(-1) + ",9.99\"]").putString("AlertPrice333", "1")
                .putBoolean("ReducedPriceNotificationSwitch333", false).apply();

        refresh();
        assertEquals(2, notifications.size());
        assertEquals("Price Reduced to $179.99", text(notifications.getNotification(0)));
        assertEquals("Price Alert! Price Reduced to $184.99", text(notifications.getNotification(1)));
        assertEquals("PriceDownArrow", prefs.getString("PriceUpDownIcon111", null));

        // Tapping the first notification opens ItemPage for its SKU.
        Intent open = shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent();
        assertEquals(ItemPage.class.getName(), open.getComponent().getClassName());
        assertEquals("111", open.getStringExtra("SelectedItemPageSKU"));
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}

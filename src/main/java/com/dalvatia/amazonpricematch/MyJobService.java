/*
 * Refreshes each watched SKU in the background and alerts the user when its price falls.
 * onStartJob reads the JSON watch list from the default preferences and calls jsonParse for each
 * entry, which queues one Volley GET on a queue shared by the run. Each response caches the
 * product fields, compares the new price with the last two saved history prices and the alert
 * price, may load the product image through Picasso to post one of two notifications, and then
 * records the price in the SKU's history. pendingWork is raised for each request and each image
 * load and lowered by workDone in every callback; when it reaches zero the queue is stopped and
 * jobFinished ends the job.
 */
package com.dalvatia.amazonpricematch;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MyJobService extends JobService {

    /**
     * Watch-list SKUs in saved order, and each index becomes that SKU's notification id.
     * onStartJob replaces the list with getArrayList's result, so it is null when the key was
     * never saved.
     */
    ArrayList<String> watchListArray =  new ArrayList<String>();
    /**
     * Set in onBitmapLoaded just before the builder reads it, and set to null in onBitmapFailed so
     * that notification has no large icon.
     */
    Bitmap bitmapImage = null;
    /**
     * Kept from onStartJob because jobFinished, called later from a callback, needs the same
     * parameters.
     */
    JobParameters jobParameters;
    /**
     * Created lazily by jsonParse, then stopped and cleared by workDone after the run's last
     * callback.
     */
    RequestQueue queue;
    // Picasso holds a Target only weakly, so each pending one is kept here until it is called back.
    ArrayList<Target> imageTargets = new ArrayList<Target>();
    /**
     * Counts outstanding callbacks: one per queued request plus one per image load. Example with
     * two SKUs where only the first triggers an alert: 2 after onStartJob, 3 after the first
     * response's holdTarget, 2 after its workDone(null), 1 after the second response, and 0 after
     * the image callback, which ends the job.
     */
    int pendingWork = 0;

    /**
     * Queues one request per watched SKU. With a null or empty list nothing is queued, pendingWork
     * stays 0 and returning false ends the job at once.
     */
    @Override
    public boolean onStartJob(JobParameters params) {

        jobParameters = params;
        watchListArray = getArrayList("watchListSKU");

        if (watchListArray != null) {

            // The index y is passed as notifyID, so each watch-list position keeps its own
            // notification slot and PendingIntent request code; reordering the list changes which
            // id a SKU uses.
            for (int y = 0; y < (watchListArray.size()); y++) {

                jsonParse(MyJobService.this, watchListArray.get(y), y);

            }

        }

        // true, when a SKU was queued, tells the dispatcher that work continues after return,
        // since results arrive in Volley and Picasso callbacks; workDone reports the end.
        return pendingWork > 0;
    }

    /** Keeps the image target reachable until its callback and counts its load as pending work. */
    Target holdTarget(Target target) {
        imageTargets.add(target);
        // The count rises while the argument to into() is evaluated, so it is already raised when
        // any callback for this target runs.
        pendingWork++;
        return target;
    }

    /**
     * Ends one response, or the image load of target. After the last one the run's queue is
     * stopped and the dispatcher is told that the job is finished.
     */
    void workDone(Target target) {
        // holdTarget adds only non-null targets, so workDone(null) from a response leaves the list
        // unchanged and only lowers the count.
        imageTargets.remove(target);
        if (--pendingWork == 0) {
            // Stopping and clearing the queue lets a later jsonParse build a fresh one; false in
            // jobFinished asks the dispatcher not to reschedule this run.
            queue.stop();
            queue = null;
            jobFinished(jobParameters, false);
        }
    }

    /**
     * Builds and queues the GET for one SKU. The success listener does all the caching, alerting
     * and history work, and the error listener only counts the work as done; pendingWork is raised
     * only after the request is added.
     */
    void jsonParse(final Context context,
                   final String sku,
                   final int notifyID) {

        // One queue serves all SKUs of a run.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        // The base address comes from the bestBuyApiURL preference, falling back to a built-in
        // default. The SKU, ".json" and a fixed query string are appended to it.
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString("bestBuyApiURL", "https://api.bestbuy.com/v1/products/") + sku + ".json?IPID=YOUR_IPID&apiKey=YOUR_API_KEY";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Every field but the review average, which is 0 when null or
                            // missing, must be present. A missing or non-numeric value throws
                            // before any preference is written. The outer catch then skips the
                            // cache, alerts and history for this SKU on this run.
                            String itemName = response.getString("name");
                            String itemPrice = response.getString("salePrice");
                            String itemImage = response.getString("image");
                            String itemModelNumber = response.getString("modelNumber");
                            Float itemRating = (float) response.optDouble("customerReviewAverage", 0);
                            String itemAffiliateUrl= response.getString("affiliateUrl");
                            String itemAffiliateAddCartUrl= response.getString("affiliateAddToCartUrl");

                            SharedPreferences defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                            // Each field gets its own apply() under the field name followed by the
                            // SKU, so the cache keys for SKU s are itemName + s, itemRating + s
                            // and so on.
                            defaultSharedPref.edit().putString("itemModelNumber" + sku, itemModelNumber
                                    ).apply();
                            defaultSharedPref.edit().putString("itemName" + sku, itemName
                                    ).apply();
                            defaultSharedPref.edit().putFloat("itemRating" + sku, itemRating
                                    ).apply();
                            defaultSharedPref.edit().putString("itemImage" + sku, itemImage
                                    ).apply();
                            defaultSharedPref.edit().putString("itemAffiliateUrl" + sku, itemAffiliateUrl
                            ).apply();
                            defaultSharedPref.edit().putString("itemAffiliateAddCartUrl" + sku, itemAffiliateAddCartUrl
                            ).apply();

                            // The SKU's price history is stored as a JSON array under the bare SKU
                            // key. It is null on the SKU's first run.
                            ArrayList<String> priceHistory = getArrayList(sku);

                            String priceHistoryEntry = "";
                            String priceHistoryDate = "";
                            String priceHistoryPrice = "";
                            Double lastWatchedPrice = 0.;

                            if (priceHistory != null) {

                                // Entries have the form "dd/MM/yyyy,price". The first 10
                                // characters give the date, used at the end to decide whether
                                // today's entry is replaced; the text after the last comma is the
                                // price, e.g. "dd/MM/yyyy,149.99" yields 149.99.
                                priceHistoryEntry = priceHistory.get(priceHistory.size() - 1);
                                priceHistoryDate = priceHistoryEntry.substring(0, Math.min(priceHistoryEntry.length(), 10));
                                priceHistoryPrice = priceHistoryEntry.substring(priceHistoryEntry.lastIndexOf(",") + 1);
                                try {
                                    // If the saved price cannot be parsed, lastWatchedPrice stays
                                    // 0. Then "lastPrice < lastWatchedPrice" is false for any
                                    // positive price.
                                    lastWatchedPrice = Double.parseDouble(priceHistoryPrice);
                                } catch (NumberFormatException e) {
                                }

                            }

                            Double secondLastWatchedPrice = 0.;

                            // With a single history entry, secondLastWatchedPrice stays 0. The
                            // drop tests below then rest on lastWatchedPrice alone.
                            if (priceHistory != null && priceHistory.size() >= 2 ) {
                                priceHistoryEntry = priceHistory.get(priceHistory.size() - 2);
                                priceHistoryPrice = priceHistoryEntry.substring(priceHistoryEntry.lastIndexOf(",") + 1);
                                try {
                                    secondLastWatchedPrice = Double.parseDouble(priceHistoryPrice);
                                } catch (NumberFormatException e) {
                                }
                            }


                            Double lastPrice = 0.;
                            Double trackingPrice = 0.;

                            try {
                                // A non-numeric salePrice leaves lastPrice at 0. That sets a
                                // default alert price of 0.0 and makes both drop tests depend only
                                // on the history.
                                lastPrice = Double.parseDouble(itemPrice);
                            } catch (NumberFormatException e) {
                            }

                            // default alert price is 5% below the current price
                            String trackingPriceText = defaultSharedPref.getString("AlertPrice" + sku, Double.toString(Math.floor(lastPrice - lastPrice * 0.05)));

                            // The default is written back when the key is missing, so the alert
                            // price is fixed on the SKU's first run and later runs read the saved
                            // value. Example: salePrice 199.99 gives 199.99 - 9.9995 = 189.9905,
                            // floored to 189.0 and stored as "189.0".
                            defaultSharedPref.edit().putString("AlertPrice" + sku, trackingPriceText
                            ).apply();

                            try {
                                // A non-numeric saved alert price leaves trackingPrice at 0, so
                                // any positive price counts as above it and only the reduced-price
                                // branch can fire.
                                trackingPrice = Double.parseDouble(trackingPriceText);
                            } catch (NumberFormatException e) {
                            }

                            // update price up/down icon
                            if (priceHistory != null) {
                                // The 0.1 margin ignores small moves: from 50.00, a new price of
                                // 49.95 leaves the stored icon unchanged, while 49.85 sets the
                                // down arrow. With no history the icon is not written at all.
                                if (lastPrice + 0.1 < lastWatchedPrice) {
                                    defaultSharedPref.edit().putString("PriceUpDownIcon" + sku, "PriceDownArrow"
                                    ).apply();
                                } else if (lastPrice > lastWatchedPrice + 0.1) {
                                    defaultSharedPref.edit().putString("PriceUpDownIcon" + sku, "PriceUpArrow"
                                    ).apply();
                                }
                            }

                            // Both switches default to true when never saved. The two branches
                            // split on trackingPrice (above it, or at or below it), so at most one
                            // notification is posted per SKU per response; both also require the
                            // new price to be under the last or second-last saved price.
                            if (defaultSharedPref.getBoolean("ReducedPriceNotificationSwitch" + sku,true)) {

                                // Example: the history ends with 100 then 95, the alert price is
                                // 85 and the new price is 90. Since 90 > 85 and 90 < 95, this
                                // branch posts "Price Reduced". A new price of 80 would go to the
                                // alert branch below instead.
                                if (lastPrice > trackingPrice && (lastPrice < secondLastWatchedPrice || lastPrice < lastWatchedPrice)) {   // price dropped but is still above the alert price

                                    // holdTarget runs before into() and before the workDone(null)
                                    // at the end of this listener, so the count cannot reach zero
                                    // while this image is loading.
                                    Picasso.get().load(itemImage).into(holdTarget(new Target() {
                                        @Override
                                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                                            // The notification is built only inside the image
                                            // callbacks, so the job's end waits for the load to
                                            // succeed or fail.
                                            bitmapImage = bitmap;

                                            Intent resultIntent = new Intent(getApplicationContext(), ItemPage.class);
                                            resultIntent.putExtra("SelectedItemPageSKU", sku);
                                            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                            // With notifyID as the request code there is one
                                            // PendingIntent per watch-list position.
                                            // FLAG_UPDATE_CURRENT replaces its extra with this SKU
                                            // when the position's intent already exists.
                                            PendingIntent pendIntent = PendingIntent.getActivity(
                                                    getApplicationContext(),
                                                    notifyID,
                                                    resultIntent,
                                                    PendingIntent.FLAG_UPDATE_CURRENT
                                            );

                                            // The channel id is "CH_ID" plus the SKU, so on
                                            // Android O and later each SKU has its own channel;
                                            // the channel is created below before notify.
                                            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getApplicationContext(),
                                                    "CH_ID" + sku);

                                            // Set the intent that will fire when the user taps the notification
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                                mNotifyBuilder
                                                        .setContentIntent(pendIntent)
                                                        .setAutoCancel(true)
                                                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                        .setSmallIcon(R.drawable.amazonbestbuypricematch)
                                                        .setLargeIcon(bitmapImage)
                                                        .setPriority(NotificationCompat.PRIORITY_MAX);

                                                mNotifyBuilder
                                                        .setContentTitle(itemName)
                                                        .setContentText("Price Reduced to $" +  itemPrice);

                                            } else {

                                                mNotifyBuilder
                                                        .setContentIntent(pendIntent)
                                                        .setAutoCancel(true)
                                                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                        .setSmallIcon(R.drawable.amazonbestbuypricematch)
                                                        .setLargeIcon(bitmapImage)
                                                        .setPriority(NotificationCompat.PRIORITY_MAX);

                                                mNotifyBuilder
                                                        .setContentTitle(itemName)
                                                        .setContentText("Price Reduced to $" + itemPrice);

                                            }

                                            // Get an instance of the NotificationManager service
                                            NotificationManager notificationManager =
                                                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                                            if (notificationManager != null) {

                                                // Build the notification and issues it with notification manager.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                                    // The channel is created just before notify, so on O
                                                    // and later it exists by the time the notification
                                                    // is posted under its id.
                                                    NotificationChannel channel = new NotificationChannel(
                                                            "CH_ID" + sku,
                                                            "Price Watch Notify",
                                                            NotificationManager.IMPORTANCE_HIGH
                                                    );

                                                    channel.setDescription(getResources().getString(R.string.nav_header_title) + " Price Alert Notification");
                                                    channel.enableLights(true);
                                                    // The pattern alternates off and on in milliseconds:
                                                    // start at once, vibrate 1000, pause 500, vibrate
                                                    // 1000.
                                                    channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                                                    channel.enableVibration(true);

                                                    notificationManager.createNotificationChannel(channel);

                                                }

                                                // Reusing notifyID replaces any earlier notification
                                                // for this watch-list position instead of adding a
                                                // new one.
                                                notificationManager.notify(notifyID, mNotifyBuilder.build());

                                            }

                                            workDone(this);
                                        }

                                        @Override
                                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                            // A failed image load still posts the same
                                            // notification, without a large icon. This path adds
                                            // NEW_TASK|CLEAR_TOP to the intent, where the loaded
                                            // path sets NEW_TASK|CLEAR_TASK.
                                            bitmapImage = null;

                                            Intent resultIntent = new Intent(getApplicationContext(), ItemPage.class);
                                            resultIntent.putExtra("SelectedItemPageSKU", sku);
                                            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                            PendingIntent pendIntent = PendingIntent.getActivity(
                                                    getApplicationContext(),
                                                    notifyID,
                                                    resultIntent,
                                                    PendingIntent.FLAG_UPDATE_CURRENT
                                            );

                                            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getApplicationContext(),
                                                    "CH_ID" + sku);

                                            // Set the intent that will fire when the user taps the notification
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                                mNotifyBuilder
                                                        .setContentIntent(pendIntent)
                                                        .setAutoCancel(true)
                                                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                        .setSmallIcon(R.drawable.amazonbestbuypricematch)
                                                        .setLargeIcon(bitmapImage)
                                                        .setPriority(NotificationCompat.PRIORITY_MAX);

                                                mNotifyBuilder
                                                        .setContentTitle(itemName)
                                                        .setContentText("Price Reduced to $" +  itemPrice);

                                            } else {

                                                mNotifyBuilder
                                                        .setContentIntent(pendIntent)
                                                        .setAutoCancel(true)
                                                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                        .setSmallIcon(R.drawable.amazonbestbuypricematch)
                                                        .setLargeIcon(bitmapImage)
                                                        .setPriority(NotificationCompat.PRIORITY_MAX);

                                                mNotifyBuilder
                                                        .setContentTitle(itemName)
                                                        .setContentText("Price Reduced to $" + itemPrice);

                                            }

                                            // Get an instance of the NotificationManager service
                                            NotificationManager notificationManager =
                                                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                                            if (notificationManager != null) {

                                                // Build the notification and issues it with notification manager.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                                    NotificationChannel channel = new NotificationChannel(
                                                            "CH_ID" + sku,
                                                            "Price Watch Notify",
                                                            NotificationManager.IMPORTANCE_HIGH
                                                    );

                                                    channel.setDescription(getResources().getString(R.string.nav_header_title) + " Price Alert Notification");
                                                    channel.enableLights(true);
                                                    channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                                                    channel.enableVibration(true);

                                                    notificationManager.createNotificationChannel(channel);

                                                }

                                                notificationManager.notify(notifyID, mNotifyBuilder.build());

                                            }

                                            // The failed load still counts as finished, so the job
                                            // can end.
                                            workDone(this);
                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                                        }

                                    }));

                                }

                            }

                            if (defaultSharedPref.getBoolean("AlertNotificationSwitch" + sku,true)) {

                                // Example: the alert price is 189.0, the last history price is
                                // 199.99 and the new price is 185. Since 185 <= 189 and 185 <
                                // 199.99, "Price Alert!" is posted.
                                if (lastPrice <= trackingPrice && (lastPrice < secondLastWatchedPrice || lastPrice < lastWatchedPrice)) {  // price dropped to or below the alert price

                                    // The steps match the reduced-price branch; only the "Price
                                    // Alert!" prefix in the text differs.
                                    Picasso.get().load(itemImage).into(holdTarget(new Target() {
                                        @Override
                                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                                            bitmapImage = bitmap;

                                            Intent resultIntent = new Intent(getApplicationContext(), ItemPage.class);
                                            resultIntent.putExtra("SelectedItemPageSKU", sku);
                                            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                            PendingIntent pendIntent = PendingIntent.getActivity(
                                                    getApplicationContext(),
                                                    notifyID,
                                                    resultIntent,
                                                    PendingIntent.FLAG_UPDATE_CURRENT
                                            );

                                            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getApplicationContext(),
                                                    "CH_ID" + sku);

                                            // Set the intent that will fire when the user taps the notification
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                                mNotifyBuilder
                                                        .setContentIntent(pendIntent)
                                                        .setAutoCancel(true)
                                                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                        .setSmallIcon(R.drawable.amazonbestbuypricematch)
                                                        .setLargeIcon(bitmapImage)
                                                        .setPriority(NotificationCompat.PRIORITY_MAX);

                                                mNotifyBuilder
                                                        .setContentTitle(itemName)
                                                        .setContentText("Price Alert! Price Reduced to $" +  itemPrice);

                                            } else {

                                                mNotifyBuilder
                                                        .setContentIntent(pendIntent)
                                                        .setAutoCancel(true)
                                                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                        .setSmallIcon(R.drawable.amazonbestbuypricematch)
                                                        .setLargeIcon(bitmapImage)
                                                        .setPriority(NotificationCompat.PRIORITY_MAX);

                                                mNotifyBuilder
                                                        .setContentTitle(itemName)
                                                        .setContentText("Price Alert! Price Reduced to $" +  itemPrice);

                                            }

                                            // Get an instance of the NotificationManager service
                                            NotificationManager notificationManager =
                                                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                                            if (notificationManager != null) {

                                                // Build the notification and issues it with notification manager.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                                    NotificationChannel channel = new NotificationChannel(
                                                            "CH_ID" + sku,
                                                            "Price Watch Notify",
                                                            NotificationManager.IMPORTANCE_HIGH
                                                    );

                                                    channel.setDescription(getResources().getString(R.string.nav_header_title) + " Price Alert Notification");
                                                    channel.enableLights(true);
                                                    channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                                                    channel.enableVibration(true);

                                                    notificationManager.createNotificationChannel(channel);

                                                }

                                                notificationManager.notify(notifyID, mNotifyBuilder.build());

                                            }

                                            workDone(this);
                                        }

                                        @Override
                                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                            // As in the other failure path, the alert goes out
                                            // without the product image.
                                            bitmapImage = null;

                                            Intent resultIntent = new Intent(getApplicationContext(), ItemPage.class);
                                            resultIntent.putExtra("SelectedItemPageSKU", sku);
                                            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                            PendingIntent pendIntent = PendingIntent.getActivity(
                                                    getApplicationContext(),
                                                    notifyID,
                                                    resultIntent,
                                                    PendingIntent.FLAG_UPDATE_CURRENT
                                            );

                                            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getApplicationContext(),
                                                    "CH_ID" + sku);

                                            // Set the intent that will fire when the user taps the notification
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                                mNotifyBuilder
                                                        .setContentIntent(pendIntent)
                                                        .setAutoCancel(true)
                                                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                        .setSmallIcon(R.drawable.amazonbestbuypricematch)
                                                        .setLargeIcon(bitmapImage)
                                                        .setPriority(NotificationCompat.PRIORITY_MAX);

                                                mNotifyBuilder
                                                        .setContentTitle(itemName)
                                                        .setContentText("Price Alert! Price Reduced to $" +  itemPrice);

                                            } else {

                                                mNotifyBuilder
                                                        .setContentIntent(pendIntent)
                                                        .setAutoCancel(true)
                                                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                        .setSmallIcon(R.drawable.amazonbestbuypricematch)
                                                        .setLargeIcon(bitmapImage)
                                                        .setPriority(NotificationCompat.PRIORITY_MAX);

                                                mNotifyBuilder
                                                        .setContentTitle(itemName)
                                                        .setContentText("Price Alert! Price Reduced to $" +  itemPrice);

                                            }

                                            // Get an instance of the NotificationManager service
                                            NotificationManager notificationManager =
                                                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                                            if (notificationManager != null) {

                                                // Build the notification and issues it with notification manager.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                                    NotificationChannel channel = new NotificationChannel(
                                                            "CH_ID" + sku,
                                                            "Price Watch Notify",
                                                            NotificationManager.IMPORTANCE_HIGH
                                                    );

                                                    channel.setDescription(getResources().getString(R.string.nav_header_title) + " Price Alert Notification");
                                                    channel.enableLights(true);
                                                    channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                                                    channel.enableVibration(true);

                                                    notificationManager.createNotificationChannel(channel);

                                                }

                                                notificationManager.notify(notifyID, mNotifyBuilder.build());

                                            }

                                            workDone(this);
                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                                        }

                                    }));

                                }

                            }

                            // The date uses the day/month/year shape in the default locale,
                            // matching the first 10 characters read from the last entry above.
                            String dateFormat = "dd/MM/yyyy";
                            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
                            String currentDate = sdf.format(new Date());

                            // With no history, priceHistoryDate keeps its initial value, which
                            // never equals a formatted date, so the null branch runs next.
                            if (priceHistory != null & priceHistoryDate.equals(currentDate)) {
                                // A second run on the same day overwrites today's entry, so the
                                // history keeps one entry per date. On such a run,
                                // lastWatchedPrice above held today's earlier price.
                                priceHistory.set(priceHistory.size() - 1, currentDate + "," + itemPrice);
                                saveArrayList(priceHistory, sku);
                            } else if (priceHistory == null) {
                                priceHistory = new ArrayList<String>();
                                priceHistory.add(currentDate + "," + itemPrice);
                                saveArrayList(priceHistory, sku);
                            } else {
                                priceHistory.add(currentDate + "," + itemPrice);
                                saveArrayList(priceHistory, sku);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This line is reached after success or after any exception, so each
                        // response lowers the count exactly once; image loads started above keep
                        // it raised until their callbacks.
                        workDone(null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This runs once the retries are used up. Nothing is cached or recorded
                        // for this SKU on this run.
                        error.printStackTrace();
                        workDone(null);
                    }
                });

        // The first timeout is 5000 ms, with up to 5 retries using Volley's default backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        // The matching decrement comes from whichever listener runs for this request.
        pendingWork++;
    }

    /**
     * The list is stored as a JSON array string under key. apply() makes it visible to later reads
     * at once while the disk write happens in the background.
     */
    public void saveArrayList(ArrayList<String> list, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns null when the key was never saved, since Gson maps a null input to null; callers
     * check for null before using the list.
     */
    public ArrayList<String> getArrayList(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String json = prefs.getString(key,null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false when the dispatcher stops the job early asks it not to retry this run.
        return false;
    }

}

/*
 * Runs the app's main screen: a drawer-navigated watch list built from SharedPreferences,
 * surrounded by ads, an in-app purchase, remote config, a reward-points scheme and a recurring
 * background price job. onCreate wires everything once: billing, the remote config fetch, the
 * banner and two interstitials, the job schedule, then the list rows built through getArrayList
 * and addItemsListView. The default SharedPreferences are the shared state: "adFree" decides
 * whether the banner and interstitials appear, "Reward" holds points, and per-SKU keys hold item
 * details and price history. Rewarded video callbacks and drawer choices drive the reward and
 * purchase flows, and ViewDialog sends a redemption to Firestore.
 */
package com.dalvatia.amazonpricematch;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own drawer listener and rewarded video listener, so onNavigationItemSelected and the
 * onRewarded* callbacks below are invoked by the NavigationView and by the rewarded ad set up in
 * onCreate and loadRewardedVideoAd.
 */
public class MainNavigation extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
                RewardedVideoAdListener{

    /**
     * Kept as a field so the fetch completion callback in onCreate can activate the fetched values
     * on the same instance.
     */
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    FloatingActionButton fab;
    /**
     * Created in onCreate, consulted in onActivityResult for purchase results and released in
     * onDestroy.
     */
    private BillingProcessor bp;
    /**
     * Stays false until onBillingInitialized fires; the remove-ads drawer item refuses to start a
     * purchase while it is false.
     */
    private boolean readyToPurchase = false;
    /**
     * Static reference set in onCreate; onStart uses it without a null check, which works because
     * onCreate always runs before onStart.
     */
    static TextView noWatchListItems;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Static list backing the adapter; recreated on every onCreate and filled in the same order as
     * the stored SKU list.
     */
    static List<RowItem> rowItems;
    ListView listView;
    static CustomListViewAdapter adapter;
    /**
     * Price history of the SKU most recently passed to addItemsListView; overwritten on each call.
     */
    ArrayList<String> skuPriceDate;
    /**
     * Scratch values for the row being built; addItemsListView overwrites rating, price, name and
     * image on every call, so they only hold the last row's data.
     */
    Float itemRating = 0.0f;
    String itemPrice = "0";
    String itemName, itemImage;
    /**
     * Interstitial shown before the website search path; its listener continues to MainActivity
     * once the ad closes.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Separate interstitial loaded up front so it can be ready when the user confirms leaving.
     */
    InterstitialAd exitInterstitialAd;
    /**
     * Shown while a rewarded video loads; every rewarded callback and onResume hide it again.
     */
    ProgressBar rewardProgressBar;
    /**
     * Static copy of the SKU list, reloaded in onCreate and onStart; it is null when nothing has
     * been stored under "watchListSKU".
     */
    static ArrayList<String> watchListArray = new ArrayList<>();
    int adCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_navigation);
        // Mobile Ads is initialized before any banner, interstitial or rewarded request is made
        // further down.
        MobileAds.initialize(getApplicationContext(), getString(R.string.AppID_AdMob));

        //Set Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String licenseKey = getString(R.string.LICENSE_KEY);
        String merchantId = getString(R.string.MERCHANT_ID);
        // The handler callbacks run later, after the billing connection is set up; purchases and
        // errors update "adFree" in the default preferences.
        bp = new BillingProcessor(this, licenseKey, merchantId, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                showToast("Product Purchased: " + productId);

                //Unlock Pro Features.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor edit = preferences.edit();
                // The flag persists across launches; the interstitial and exit paths read it at
                // tap time, while the banner check reads it only when the activity is created.
                edit.putBoolean("adFree", true).apply();
            }
            @Override
            public void onBillingError(int errorCode, Throwable error) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("adFree", false).apply();
                showToast("Billing Error: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized() {
                // Enables the purchase branch of the remove-ads drawer item.
                readyToPurchase = true;
            }

            @Override
            public void onPurchaseHistoryRestored() {
                showToast("Purchase History Restored");
            }
        });

        //Initialize Firebase Remote Config.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configBuilder = new FirebaseRemoteConfigSettings.Builder();
        configBuilder.setDeveloperModeEnabled(false);
        FirebaseRemoteConfigSettings configSettings = configBuilder.build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // The XML defaults supply values until a fetch succeeds and is activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.fetch().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){
                    // Fetched values become visible to getDouble only after activation. The double
                    // is cast to int before storing, so 3.0 stores 3 and 2.7 stores 2.
                    mFirebaseRemoteConfig.activateFetched();

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putInt("Ad_Cfg", (int) mFirebaseRemoteConfig.getDouble("interstital_ad_count")).apply();
                }
            }
        });

        //left side bar.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AdView adView = findViewById(R.id.adView);

        //Determine if AdView should be Displayed.
        if (!sharedPrefs.getBoolean("adFree", false)) {
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        }else{
            adView.setVisibility(View.GONE);
        }

        //Load Interstitial Ad for Exit
        exitInterstitialAd = new InterstitialAd(getApplicationContext());
        exitInterstitialAd.setAdUnitId(getString(R.string.Interstitial_ID));
        // Requests from the listed test device receive test ads; other devices receive live ads.
        AdRequest adRequest4 = new AdRequest.Builder()
                .addTestDevice("652C4884A62DC0E275184F891BCAA386")
                .build();
        exitInterstitialAd.loadAd(adRequest4);


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.Interstitial_ID));
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice("652C4884A62DC0E275184F891BCAA386")
                .build();
        mInterstitialAd.loadAd(adRequest2);
        // Navigation to MainActivity happens here rather than at the tap, so the ad sits between
        // choosing the website search and the browsing screen.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(mainActivityIntent);
            }
        });

        //Rewards.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        rewardProgressBar = findViewById(R.id.AdProgressBar);

        /**
         * Schedule a recurring job to get Amazon Item Price Information,
         * run within a 10 to 11 hour execution window.
         */
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));

        // 10 hours is 36000 seconds and 11 hours is 39600 seconds; the job may run anywhere in
        // that window after each recurrence.
        int start = (int) TimeUnit.HOURS.toSeconds(10);
        int end = (int) TimeUnit.HOURS.toSeconds(11);
        // The fixed tag together with setReplaceCurrent(true) means each onCreate replaces the
        // scheduled job rather than adding a second one.
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("get_item_prices")
                .setRecurring(true)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(start, end))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .build();
        // mustSchedule throws if scheduling fails instead of returning a result code.
        dispatcher.mustSchedule(myJob);

        //Stores the list of all items to be add to listView.
        rowItems = new ArrayList<RowItem>();

        //ListViewItems.
        watchListArray = getArrayList("watchListSKU");
        noWatchListItems = findViewById(R.id.NoItemsAdded);

        //Add Items to ListView
        if(watchListArray != null){
            if(watchListArray.size() == 0){
                //No Items Added to WatchList.
                noWatchListItems.setVisibility(View.VISIBLE);
            }else{
                //Show Items to WatchList.
                noWatchListItems.setVisibility(View.INVISIBLE);

                //Display WatchList Items.
                if(watchListArray != null){
                    for(int i = 0; i < watchListArray.size(); i++){

                        // Each index i equals the list's current size, so add(location, item)
                        // appends and the rows keep the stored order.
                        addItemsListView(watchListArray.get(i), i);
                    }
                }
            }

            //Get Rating
            boolean ratingBoolean = sharedPrefs.getBoolean("RatingRequested", false);
            // With two or more SKUs stored, the rating prompt is offered once; the flag is written
            // right after the dialog is shown, so it is not offered again whichever button is
            // pressed.
            Boolean showRatingDialog  = (watchListArray.size() >= 2);  //Get Rating after 2 items on WatchList.

            if(showRatingDialog & !ratingBoolean){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainNavigation.this);
                alertDialogBuilder.setIcon(android.R.drawable.btn_star);
                alertDialogBuilder.setTitle("Do you like " + getResources().getString(R.string.nav_header_title) + "?");
                alertDialogBuilder.setMessage("Show us some love and give " + getResources().getString(R.string.nav_header_title) + " a 5 Star Rating! Get a chance to Win a $100 Gift Card from Amazon!");

                alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The store listing URL is built from this app's package name;
                        // ActivityNotFoundException is caught when no app can open it.
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "unable to find app", Toast.LENGTH_LONG).show();

                        }
                    }
                });

                alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });

                alertDialogBuilder.show();
                sharedPrefs.edit().putBoolean("RatingRequested", true).apply();
            }

        }else{
            noWatchListItems.setVisibility(View.VISIBLE);
        }

        //List View.
        listView = findViewById(R.id.itemList);

        // Rows are already in rowItems before the adapter is set, so the first draw shows them.
        adapter = new CustomListViewAdapter(this,
                R.layout.list_item, rowItems);

        listView.setAdapter(adapter);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 of the two choices is the website path and index 1 is the QR camera
                // path.
                AlertDialog.Builder addItem = new AlertDialog.Builder(MainNavigation.this);
                addItem.setTitle("Search Best Buy Item Via");
                addItem.setItems(new CharSequence[]
                                {"Best Buy Website", "Best Buy QR Code"}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                switch (which){
                                    case 0:

                                        // Read at click time, so a purchase made during this
                                        // session skips the ad here at once.
                                        boolean adFree = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false);
                                        if(!adFree){
                                            // When the ad is loaded, navigation waits for
                                            // onAdClosed; otherwise MainActivity opens directly so
                                            // the tap never stops at nothing.
                                            if(mInterstitialAd.isLoaded()) {
                                                mInterstitialAd.show();
                                            }else{
                                                Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                                                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                startActivity(mainActivityIntent);
                                            }
                                        }else{
                                            Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                                            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            startActivity(mainActivityIntent);
                                        }

                                        break;
                                    case 1:
                                        // The QR path opens the camera screen with no ad in front
                                        // of it.
                                        Intent i = new Intent(getApplicationContext(), QR_Camera.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(i);

                                        break;
                                }
                            }
                        }
                );

                AlertDialog alert = addItem.create();
                alert.show();
            }
        });

        // The toggle ties the toolbar's drawer icon to the drawer; syncState after adding the
        // listener sets the icon to the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Builds one RowItem for a SKU from its preference keys and inserts it at the given index. The
     * price is the text after the last comma of the newest history entry: an entry "a,b,24.99"
     * gives "24.99", and an entry with no comma gives the whole string because lastIndexOf returns
     * -1 and -1 + 1 is 0.
     */
    public void addItemsListView(String sku, int location){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Array list of all the price.
        skuPriceDate = getArrayList(sku);

        //If no price list can be found, set the price to "--".
        try {
            // A null history throws NullPointerException and an empty one makes get(-1) throw
            // IndexOutOfBoundsException; both reach the catch and set the price to "--".
            String itemPriceString = skuPriceDate.get(skuPriceDate.size() - 1);
            itemPrice = itemPriceString.substring(itemPriceString.lastIndexOf(",") + 1);
        } catch(Exception e){
            itemPrice = "--";
        }

        // Details are keyed by a prefix plus the SKU; a missing key yields an empty name or image
        // and a rating of 0.
        itemName = preferences.getString("itemName"+ sku, "");
        itemRating = preferences.getFloat("itemRating" + sku, 0.0f);
        itemImage = preferences.getString("itemImage" + sku,"");

        // The dollar sign is prepended to whatever price text was found, so a SKU with no history
        // shows "$--".
        RowItem item = new RowItem(itemImage,
                        itemName,
                        "$" + itemPrice,
                        itemRating);

        // The index must be between 0 and the list's size, or add throws
        // IndexOutOfBoundsException.
        rowItems.add(location, item);
    }

    //Get the ArrayList Stored in Shared Preferences.
    public ArrayList<String> getArrayList(String key){
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String json = appSharedPrefs.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public void onStart(){
        super.onStart();

        // Only the empty-message visibility is refreshed from the stored SKU list here; the rows
        // built in onCreate are left as they are.
        watchListArray = getArrayList("watchListSKU");

        if(watchListArray != null){
            if(watchListArray.size() == 0){
                noWatchListItems.setVisibility(View.VISIBLE);
            }else{
                //Hide noWatchListItems message.
                noWatchListItems.setVisibility(View.INVISIBLE);
            }
        }else{
            noWatchListItems.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only with the drawer closed does back ask for
        // confirmation to leave.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainNavigation.this);
            alertDialogBuilder.setTitle("Closing " + getResources().getString(R.string.nav_header_title) + "!");
            alertDialogBuilder.setMessage("Are you sure you want to close " + getResources().getString(R.string.nav_header_title) +"?");

            alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    // The exit ad is shown only when ads are enabled and it has loaded; finish
                    // runs either way.
                    boolean adFree = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false);
                    if(!adFree) {
                        if(exitInterstitialAd.isLoaded()){
                            exitInterstitialAd.show();
                        }
                    }

                    //Exit App.
                    finish();
                }
            });

            alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {}
            });

            alertDialogBuilder.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reward_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.rewardsIcon) {
            Toast.makeText(getApplicationContext(),
                    "Loading Reward Video! Once complete you will earn Reward Points.", Toast.LENGTH_LONG)
                    .show();

            // Loading starts first, then a 100 ms vibration and the progress bar;
            // onRewardedVideoAdLoaded later hides the bar and shows the video.
            loadRewardedVideoAd();
            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(100);

            rewardProgressBar.setVisibility(View.VISIBLE);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadRewardedVideoAd() {
        // The instance is fetched again and the listener reattached on every load, so the
        // callbacks always reach this activity.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd(getString(R.string.Reward_ID),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem reward) {
        findViewById(R.id.AdProgressBar).setVisibility(View.GONE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int numPoints = preferences.getInt("Reward", 0);
        preferences.edit().putInt("Reward", (numPoints + reward.getAmount())).apply();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainNavigation.this);
        alertDialogBuilder.setTitle("Rewards!");
        alertDialogBuilder.setIcon(R.drawable.amazonbestbuypricematch);
        alertDialogBuilder.setMessage(
                "You have earned " + preferences.getInt("Reward", 0) +
                " reward points! Once you reach 100 points you will receive a Reward.");

        // Repeats the same load, vibration and progress bar sequence as the menu icon.
        alertDialogBuilder.setPositiveButton("Earn More Points",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                loadRewardedVideoAd();
                Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibe.vibrate(100);
                rewardProgressBar.setVisibility(View.VISIBLE);
            }});

        alertDialogBuilder.setNegativeButton("Redeem Reward",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibe.vibrate(100);

                findViewById(R.id.AdProgressBar).setVisibility(View.GONE);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                int numPoints = preferences.getInt("Reward", 0);

                //Check if enough Points have been Earned.
                if(numPoints >= 100){
                    ViewDialog alert = new ViewDialog();
                    alert.showDialog(MainNavigation.this);
                }else{
                    Toast.makeText(getApplicationContext(),
                            "Not Enough Reward Points!", Toast.LENGTH_LONG)
                            .show();
                }
            }});

        alertDialogBuilder.show();
    }

    //Notification that the user has left the app.
    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Every rewarded callback hides the progress bar, so it disappears whichever event ends or
        // advances the ad.
        findViewById(R.id.AdProgressBar).setVisibility(View.GONE);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        findViewById(R.id.AdProgressBar).setVisibility(View.GONE);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        findViewById(R.id.AdProgressBar).setVisibility(View.GONE);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        findViewById(R.id.AdProgressBar).setVisibility(View.GONE);
        // The video is shown as soon as it loads, so the user does not need a second tap after
        // asking for it.
        mRewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        findViewById(R.id.AdProgressBar).setVisibility(View.GONE);
    }

    @Override
    public void onRewardedVideoStarted() {
        findViewById(R.id.AdProgressBar).setVisibility(View.GONE);
    }

    @Override
    public void onRewardedVideoCompleted() {
        findViewById(R.id.AdProgressBar).setVisibility(View.GONE);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The watch list is this screen, so nothing happens beyond closing the drawer.
        if (id == R.id.nav_watchList) {
            ;
        } else if (id == R.id.nav_searchItem) {

            // Same two-choice dialog as the floating button, but the website path here opens
            // MainActivity without an interstitial.
            AlertDialog.Builder addItem = new AlertDialog.Builder(MainNavigation.this);
            addItem.setTitle("Search Best Buy Item Via");
            addItem.setItems(new CharSequence[]
                            {"Best Buy Website", "Best Buy QR Code"}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            switch (which){
                                case 0:
                                    Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                                    mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(mainActivityIntent);

                                    break;
                                case 1:
                                    Intent i = new Intent(getApplicationContext(), QR_Camera.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(i);

                                    break;
                            }
                        }
                    }
            );

            AlertDialog alert = addItem.create();
            alert.show();
        } else if (id == R.id.nav_WeeklyDeals) {

            String url = "https://deals.bestbuy.com";
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor edit = preferences.edit();
            // The URL is written before MainActivity starts, so the value is already in place when
            // that screen opens.
            edit.putString("currentBestBuyURL", url).apply();

            Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mainActivityIntent);

        } else if (id == R.id.nav_tools) {

            // Any failure to open the video link is caught and ignored, with nothing shown to the
            // user.
            try {

                Uri uri = Uri.parse("https://www.youtube.com/watch?v=03tEEANZh_o");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            } catch (Exception e) {
            }

        } else if (id == R.id.nav_Rewards) {

            // Same rewards dialog as in onRewarded, but it only shows the current total without
            // adding points.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainNavigation.this);
            alertDialogBuilder.setTitle("Rewards!");
            alertDialogBuilder.setIcon(R.drawable.amazonbestbuypricematch);
            alertDialogBuilder.setMessage(
                    "You have earned " + preferences.getInt("Reward", 0) +
                            " reward points! Once you reach 100 points you will receive a Reward.");

            alertDialogBuilder.setPositiveButton("Earn More Points",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    loadRewardedVideoAd();
                    Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibe.vibrate(100);
                    rewardProgressBar.setVisibility(View.VISIBLE);
                }});

            alertDialogBuilder.setNegativeButton("Redeem Reward",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibe.vibrate(100);

                    findViewById(R.id.AdProgressBar).setVisibility(View.GONE);

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    int numPoints = preferences.getInt("Reward", 0);

                    //Check if enough Points have been Earned.
                    if(numPoints >= 100){
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(MainNavigation.this);
                    }else{
                        Toast.makeText(getApplicationContext(),
                                "Not Enough Reward Points!", Toast.LENGTH_LONG)
                                .show();
                    }
                }});

            alertDialogBuilder.show();

        } else if (id == R.id.adRemove_tools) {
            // Purchasing needs onBillingInitialized to have run; until then only a toast is shown.
            if (!readyToPurchase) {
                showToast("Billing not Initialized.");
            }else{
                String productID = getString(R.string.PRODUCT_ID2);
                bp.purchase(MainNavigation.this, productID);
            }

        } else if (id == R.id.nav_share) {

            // A plain-text share of the store listing URL is offered through a chooser.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.nav_header_title));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out " + getResources().getString(R.string.nav_header_title) + " App! \n https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(sendIntent, "Share Via"));

        } else if (id == R.id.rateUs){

            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "unable to find app", Toast.LENGTH_LONG).show();

            }

        } else if (id == R.id.nav_send) {

            Intent sendIntent1 = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to email apps; ActivityNotFoundException
            // gives a toast when none exists.
            sendIntent1.setType("message/rfc822");
            sendIntent1.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            sendIntent1.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.nav_header_title));
            sendIntent1.putExtra(Intent.EXTRA_TEXT, "Add Question or Comments here...");
            try {
                startActivity(Intent.createChooser(sendIntent1, getResources().getString(R.string.nav_header_title)));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onDestroy() {
        if (bp != null) {
            // Releases the billing processor's connection before the activity is torn down.
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the progress bar when returning to the screen, e.g. after a rewarded video, so it
        // is not left spinning.
        findViewById(R.id.AdProgressBar).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // The billing processor gets the result first and returns true when it handled it; only
        // other results go to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)){
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * An inner class, so its listeners can use the activity's getApplicationContext and
     * MainNavigation.this.
     */
    public class ViewDialog {

        public void showDialog(Activity activity){
            // A title-less, cancelable dialog holding an email field and a done button.
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.reward_dialog);

            final EditText emailTxt = dialog.findViewById(R.id.editTextReward);

            Button dialogButton = dialog.findViewById(R.id.rewardDone);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is taken as typed at the moment the button is tapped.
                    String email = emailTxt.getText().toString();

                    FirebaseFirestore db = FirebaseFirestore.getInstance();
                    Map<String, Object> emailObject = new HashMap<>();
                    // The document holds a single field whose value joins the current time and the
                    // typed address.
                    emailObject.put("Amazon Reward: ", Calendar.getInstance().getTime() + ": " + email);

                    // add creates a new document with a generated id in the collection, so every
                    // tap saves a separate entry.
                    Task<DocumentReference> documentReferenceTask = db.collection("Amazon Rewards")
                            .add(emailObject);

                    documentReferenceTask.addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                @Override
                                public void onSuccess(DocumentReference documentReference) {
                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    // Points reset to 0 and the dialog closes only after the write
                                    // succeeds.
                                    preferences.edit().putInt("Reward", 0).apply();

                                    Toast.makeText(MainNavigation.this,
                                            "Congratulations! You will get a Reward sent to your email.", Toast.LENGTH_LONG)
                                            .show();
                                    dialog.dismiss();
                                }
                            });

                    documentReferenceTask.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // On failure the points and the dialog stay as they are, so
                                    // the user can tap the button again.
                                    Toast.makeText(MainNavigation.this,
                                            "Your Reward could not be saved. Please try again.", Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                }
            });

            dialog.show();
        }
    }
}

/*
 * Shows one product's stored details, its price history as a graph, and its alert settings, all
 * read from the default SharedPreferences under keys made by adding the SKU to a prefix. onCreate
 * saves the SKU from the launching intent and fills the header views. AddPriceGraph then builds
 * the sale-price series from a Gson-encoded list of strings, and DrawGraph adds a flat alert-price
 * line and sets the viewport; DrawGraph must run after AddPriceGraph because it reads that series'
 * bounds. Switch toggles and alert-price edits are saved as they happen, and each edit redraws the
 * alert line. Leaving by back or up shows an interstitial ad on a stored countdown, and the share
 * icon captures the page as an image for sharing.
 */
package com.dalvatia.amazonpricematch;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Its fields hold the views and the per-SKU state shared by onCreate, the two graph builders, the
 * listeners and the share path.
 */
public class ItemPage extends AppCompatActivity {
    GraphView graph;
    EditText priceAlertTxt;
    Switch graphSwitch;
    Switch alertpricenotify_Switch;
    Switch reducedprice_Switch;
    String itemName;

    /**
     * Set once in onCreate from preferences, and an empty string if none is stored; every per-item
     * key is a prefix plus this value, e.g. "AlertPrice" + SKU.
     */
    String getItemSKU;
    /**
     * Filled by DrawGraph from the alert text box, and 0.0 when the text is not a number, so an
     * empty box draws the alert line at zero.
     */
    Double getPriceAlert;
    /**
     * Each entry holds a dd/MM/yyyy date in its first 10 characters and the price after its last
     * comma; the list is null when no history is stored for the SKU.
     */
    ArrayList<String> skuPriceDate = new ArrayList<String>();
    String itemPrice;
    String itemDate;
    /**
     * Kept between loop passes. When an entry's date or price fails to parse, its point reuses the
     * previous entry's value, or now and 0.0 for the first entry.
     */
    Date date = new Date ();
    /**
     * After AddPriceGraph this holds the last parsed price, which onCreate uses to build the
     * default alert price.
     */
    Double price = 0.0;

    /**
     * series holds the sale prices; series2 holds just two points that draw the alert price as a
     * horizontal line across the same date range.
     */
    LineGraphSeries<DataPoint> series;
    LineGraphSeries<DataPoint> series2;
    /**
     * Its close handler finishes the exit to MainNavigation that back or up started.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Working copy of the stored "AdCount" countdown; it is reloaded from preferences on each
     * exit, so this field is not relied on between calls.
     */
    int adCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_page);

        SharedPreferences mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Initialises the ads SDK before any banner or interstitial request is made below.
        MobileAds.initialize(getApplicationContext(), getString(R.string.AppID_AdMob));

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.Interstitial_ID));
        AdRequest adintRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adintRequest);
        // Back and up show the ad in place of navigating, so closing the ad is what completes that
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });
        AdView mAdView1 = findViewById(R.id.adView);
        AdView mAdView2 = findViewById(R.id.adView2);
        // Banners are loaded only when the stored "adFree" flag is false; the same request object
        // serves both views.
        if (!mpref.getBoolean("adFree", false)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView1.loadAd(adRequest);
            mAdView1.setVisibility(View.VISIBLE);
            mAdView2.loadAd(adRequest);
            mAdView2.setVisibility(View.VISIBLE);
        } else{
            // Ad-free is enabled, so hide the ads
            mAdView1.setVisibility(View.GONE);
            mAdView2.setVisibility(View.GONE);

        }
        Bundle extras = getIntent().getExtras();
        // Storing the SKU means a later launch without extras still opens the last item. If the
        // extras lack the key, value is null, and putString with null removes the key, so the read
        // below falls back to "".
        if(extras != null){
            String value = extras.getString("SelectedItemPageSKU");
            mpref.edit().putString("SelectedItemPageSKU", value).apply();

        }else{
            Log.d("Selected Item Page SKU","SelectedItemPageSKU is NULL");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Read back from preferences, not from the extra, so both launch paths end up with the
        // same value.
        getItemSKU = mpref.getString("SelectedItemPageSKU","");

        //Pull item information from NVM and update UI
        setProductInfoFromNVM(getItemSKU);


        // The views must be bound before AddPriceGraph, which adds its series to graph.
        graph = findViewById(R.id.graph);
        priceAlertTxt = findViewById(R.id.editText);
        graphSwitch = findViewById(R.id.switch1);
        alertpricenotify_Switch = findViewById(R.id.switch2);
        reducedprice_Switch = findViewById(R.id.switchReducedPrice);
        // Must run before the default below, because it leaves the last parsed price in price.
        AddPriceGraph();

        String alertpricebackup;
        // Default alert price is 5% under the latest price, rounded down. For example, 199.99 −
        // 9.9995 = 189.9905, which floors to "189.0". With no history, price stays 0.0 and the
        // default is "0.0".
        String defaultvalue = Double.toString(Math.floor(price - (price *.05)));
        alertpricebackup = mpref.getString("AlertPrice" + getItemSKU, defaultvalue);
        // Writes the value back so the key exists from the first visit, even before the user edits
        // the box.
        mpref.edit().putString("AlertPrice" + getItemSKU,alertpricebackup).apply();


        // set initial value
        priceAlertTxt.setText(alertpricebackup);
        // add a listener to text changes
        priceAlertTxt.addTextChangedListener(textWatcher);

        // The text is set before the watcher is attached, so that setText does not trigger a
        // redraw, and this call draws the alert line once. DrawGraph also restores graphSwitch
        // here, before its listener below is attached, so restoring it does not save the value
        // again.
        DrawGraph();
        // When on, this switch pins the Y axis to start at zero; the value is saved per SKU and
        // the lower Y bound is recomputed right away.
        graphSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // update preferences
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext()).edit();
                editor.putBoolean("graphSwitch"+getItemSKU, graphSwitch.isChecked());
                editor.apply();

                int get_smallest_y;
                Double minWindow;
                // The lower bound comes from the smaller of the sale and alert lows, cut to an
                // int. For example, lows of 149.99 and 142.0 give 142, so minY = 142 − 7.1 =
                // 134.9. A low of 10 or less, or the switch being on, gives 0.
                get_smallest_y = (int) Math.min(series.getLowestValueY(),series2.getLowestValueY());
                if(graphSwitch.isChecked() | (get_smallest_y <= 10)) {
                    graph.getViewport().setMinY(0);
                } else {
                    minWindow = (double) get_smallest_y;
                    graph.getViewport().setMinY(minWindow- (minWindow * .05));
                }
                graph.getGridLabelRenderer().setNumVerticalLabels(7);
                graph.getGridLabelRenderer().setHumanRounding(false, true);
                graph.onDataChanged(false, false);
                // Manual bounds keep the computed minY instead of letting GraphView fit the axis
                // to the data.
                graph.getViewport().setYAxisBoundsManual(true);

            }
        });

        //Cancel Flag for Alert Price Notification
        boolean getalertpricenotify = mpref.getBoolean("AlertNotificationSwitch"+getItemSKU,true);
        if (getalertpricenotify) {
            alertpricenotify_Switch.setChecked(true);
        } else {
            alertpricenotify_Switch.setChecked(false);
        }
        //Cancel Flag for Reduced Price
        boolean getreducedprice = mpref.getBoolean("ReducedPriceNotificationSwitch"+getItemSKU,true);
        if (getreducedprice) {
            reducedprice_Switch.setChecked(true);
        } else {
            reducedprice_Switch.setChecked(false);
        }

        // Only saves the flag per SKU; nothing in this activity reads it back except the restore
        // above.
        alertpricenotify_Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
             {
                // update preferences
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext()).edit();
                 editor.putBoolean("AlertNotificationSwitch"+getItemSKU, alertpricenotify_Switch .isChecked());
                 editor.apply();
            }
        });

        // Same pattern as the alert switch, under the "ReducedPriceNotificationSwitch" prefix.
        reducedprice_Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // update preferences
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext()).edit();
                editor.putBoolean("ReducedPriceNotificationSwitch"+getItemSKU, reducedprice_Switch.isChecked());
                editor.apply();
            }
        });

        Button open_product_page = findViewById(R.id.productPage);
        open_product_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences shared_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Opens the stored product URL in whatever app handles ACTION_VIEW; a fixed
                // fallback URL is used when none is stored for the SKU.
                String itemAffiliateUrl = shared_pref.getString("itemAffiliateUrl"+getItemSKU,"https://www.bestbuy.com");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(itemAffiliateUrl));
                ItemPage.this.startActivity(intent);
            }
        });

        // Tapping the header opens the product inside MainActivity, passing the URL through the
        // "currentBestBuyURL" preference, not as an intent extra.
        RelativeLayout open_MainActivity = findViewById(R.id.prodHeader);
        open_MainActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences shared_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String itemAffiliateUrl = shared_pref.getString("itemAffiliateUrl"+getItemSKU,"https://www.bestbuy.com");
                shared_pref.edit().putString("currentBestBuyURL", itemAffiliateUrl).apply();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // To clean up all activities
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        Button addToCartBtn = findViewById(R.id.productCartPage);
        addToCartBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                SharedPreferences shared_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // The add-to-cart URL is tried in two named browser packages in turn. If neither
                // can handle the intent, ActivityNotFoundException drops to the in-app
                // MainActivity path.
                String itemAffiliateUrl = shared_pref.getString("itemAffiliateAddCartUrl"+getItemSKU,"https://www.bestbuy.com");
                Intent ourIntent = new Intent(Intent.ACTION_VIEW);
                ourIntent.setPackage("com.android.chrome");
                ourIntent.setData(Uri.parse(itemAffiliateUrl));

                try {
                    startActivity(ourIntent);
                }
                catch(ActivityNotFoundException e){
                    try {
                        ourIntent.setPackage("com.sec.android.app.sbrowser");
                        startActivity(ourIntent);
                    } catch (ActivityNotFoundException f) {
                        // Neither Chrome nor Samsung Internet is installed, so open the URL in the app.
                        shared_pref.edit().putString("currentBestBuyURL", itemAffiliateUrl).apply();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // To clean up all activities
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        });

        // The compare screen receives the stored model number (empty if none) and the SKU as
        // extras.
        Button open_otherVendors = findViewById(R.id.comparePage);
        open_otherVendors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences shared_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String getItemModelNumber = shared_pref.getString("itemModelNumber"+getItemSKU,"");

                Intent intent = new Intent(getApplicationContext(), ComparePrices.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("item_model",getItemModelNumber);
                intent.putExtra("item_sku",getItemSKU);
                startActivity(intent);
            }
        });

    }

    /**
     * Builds a new sale-price series and adds it to graph each time it is called. Each stored
     * entry becomes one point, and appendData keeps at most 90 points, dropping the oldest first.
     */
    public void AddPriceGraph() {

        series = new LineGraphSeries<DataPoint>();
        graph.addSeries(series);
        // Decoded again here, replacing the list that setProductInfoFromNVM loaded; a null result
        // skips the loop and leaves the series empty.
        skuPriceDate = getArrayList(getItemSKU);

        if (skuPriceDate != null) {
            for (int i = 0; i < skuPriceDate.size(); i++) {

                String priceDateString = skuPriceDate.get(i);

                // An entry shorter than 10 characters yields the whole string as its date text.
                // The price is the text after the last comma, e.g. "…,149.99" gives "149.99"; with
                // no comma, the whole entry is used.
                itemDate = priceDateString.substring(0, Math.min(priceDateString.length(), 10));
                itemPrice = priceDateString.substring(priceDateString.lastIndexOf(",") + 1);

                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

                try {
                    date = format.parse(itemDate);
                    price = Double.parseDouble(itemPrice);

                } catch (ParseException | NumberFormatException e) {

                }
                // The point is appended even when parsing failed, using the values kept from the
                // previous entry.
                series.appendData(new DataPoint(date, price), true, 90);
            }
        }

    }

    /**
     * Builds the alert line and configures the axes, labels and viewport. It is called from
     * onCreate and again after every alert-text edit, once the old series2 has been removed.
     */
    public void DrawGraph() {

        series2 = new LineGraphSeries<DataPoint>();
        graph.addSeries(series2);

        try {
            // The unsaved text box is the source here, not the stored preference, so the line
            // follows the text as it is typed.
            getPriceAlert = Double.parseDouble(priceAlertTxt.getText().toString());
        } catch (NumberFormatException nfe) {
            getPriceAlert = 0.0;
        }

        // Two points at the first and last sale dates, both at the alert price, make a horizontal
        // line spanning the history.
        series2.appendData(new DataPoint(series.getLowestValueX(), getPriceAlert), true, 90);
        series2.appendData(new DataPoint(series.getHighestValueX(), getPriceAlert), true, 90);

        series.setTitle("Sale Price");
        series.setColor(Color.BLUE);
        series.setDrawDataPoints(true);
        series.setDataPointsRadius(10);
        series.setThickness(8);


        series2.setTitle("Alert Price");
        series2.setColor(Color.RED);
        series2.setDrawDataPoints(true);
        series2.setDataPointsRadius(10);
        series2.setThickness(8);

        // The X axis is locked to the span of the sale history.
        graph.getViewport().setMaxX(series.getHighestValueX());
        graph.getViewport().setMinX(series.getLowestValueX());
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getGridLabelRenderer().setHumanRounding(false,true);

        graph.onDataChanged(false, false);

        // Dates on the X axis are shown as month/day only.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd", Locale.US);
        graph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(getApplicationContext(), formatter));

        if (skuPriceDate != null) {

            // Uses one horizontal label per entry, up to four. For example, 2 entries give 2
            // labels and 10 entries give 4. No count is set when the list is null.
            if (skuPriceDate.size() < 4) {
                graph.getGridLabelRenderer().setNumHorizontalLabels(skuPriceDate.size());
            } else {
                graph.getGridLabelRenderer().setNumHorizontalLabels(4);
            }
        }
        graph.getGridLabelRenderer().setNumVerticalLabels(8);
        graph.setCursorMode(true);


        // get the flag from preferences of if the graph switch was set to start at zero
        SharedPreferences mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // setChecked with the state the switch already has does not notify its listener, so
        // redraws from text edits do not save it again.
        boolean getgraphSwitch = mpref.getBoolean("graphSwitch"+getItemSKU,false);
        if (getgraphSwitch) {
            graphSwitch.setChecked(true);
        } else {
            graphSwitch.setChecked(false);
        }

        int get_smallest_y;
        Double minWindow;

        // Same lower-bound rule as in the graphSwitch listener.
        get_smallest_y = (int) Math.min(series.getLowestValueY(),series2.getLowestValueY());
        if ((get_smallest_y <= 10) | (graphSwitch.isChecked())) {
            graph.getViewport().setMinY(0);
        } else {
            minWindow = (double) get_smallest_y;
            graph.getViewport().setMinY(minWindow- (minWindow * .05));
        }

        // Upper bound is the higher of the two series' highs plus 5% of it, cut to an int. For
        // example, 199.99 + (int)9.9995 = 208.99.
        graph.getViewport().setMaxY(Math.max(series.getHighestValueY(),series2.getHighestValueY())+(int)(Math.max(series.getHighestValueY(),series2.getHighestValueY())*.05));
        graph.getViewport().setYAxisBoundsManual(true);

        // Set the viewport so you can scroll and zoom both axes
        graph.getViewport().setScrollable(true);
        graph.getViewport().setScrollableY(true);
        graph.getViewport().setScalable(true);
        graph.getViewport().setScalableY(true);
        graph.getLegendRenderer().setVisible(true);
        graph.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.BOTTOM);

    }

    /**
     * On every edit it saves the raw text, even when it is not a number, then rebuilds the alert
     * line. Only afterTextChanged does any work.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s)
        {
            //save the alert price threshold to the shared preferences for every change of the text
            String getAlertPrice = priceAlertTxt.getText().toString();

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext()).edit();
            editor.putString("AlertPrice"+getItemSKU,getAlertPrice).apply();

            // Removes the old alert series first; otherwise each edit would add another line to
            // the graph.
            graph.removeSeries(series2);
            DrawGraph();

        }
        @Override
        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after)
        {

        }
        @Override
        public void onTextChanged(CharSequence s,
                                  int start, int before, int count)
        {
        }
    };


    /**
     * Fills the header views from stored item data. The shown price is the text after the last
     * comma of the newest history entry, with "$" in front.
     */
    void setProductInfoFromNVM(String mProductSKU){

        SharedPreferences shared_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Read the stored item details for this SKU
        itemName  = shared_pref.getString("itemName"+mProductSKU,"");
        float itemRating  = shared_pref.getFloat("itemRating"+mProductSKU,0);
        String itemImage  = shared_pref.getString("itemImage"+mProductSKU,"");
        String modelNumber = shared_pref.getString("itemModelNumber"+mProductSKU,"");
        skuPriceDate = getArrayList(mProductSKU);
        String CurrprodPrice = "--";
        try {

            // A null list throws NullPointerException and an empty one throws
            // IndexOutOfBoundsException; both are caught, and "--" stays as the price.
            String priceDateString = skuPriceDate.get(skuPriceDate.size()-1);
            CurrprodPrice = priceDateString.substring(priceDateString.lastIndexOf(",")+1);


        } catch (Exception e){
            // no price history, so keep the placeholder
        }

        ImageView imgicon = findViewById(R.id.iconItem);
        TextView txtname = findViewById(R.id.titleItem);
        TextView txtmodel = findViewById(R.id.model);
        TextView txtsku = findViewById(R.id.sku);
        TextView txtprice = findViewById(R.id.priceItem);
        RatingBar Ratingbar = findViewById(R.id.ratingBarItem);

        // load the product image with Picasso
        try{
            // If Picasso rejects the stored image path and throws, the catch loads the bundled
            // placeholder drawable instead.
            RequestCreator load = Picasso.get().load(itemImage);
            load.placeholder(R.drawable.photo);
            load.error(R.drawable.photo);
            load.into(imgicon);
        } catch (Exception e) {
            RequestCreator load = Picasso.get().load(R.drawable.photo);
            load.placeholder(R.drawable.photo);
            load.error(R.drawable.photo);
            load.into(imgicon);
        }

        txtname.setText(itemName);
        txtmodel.setText("Model: "+ modelNumber);
        txtsku.setText("SKU: "+mProductSKU);
        txtprice.setText("$" + CurrprodPrice);
        // A missing rating reads as 0, which shows an empty rating bar.
        Ratingbar.setRating(itemRating);

    }

    /**
     * Handles the toolbar up arrow with the same ad countdown as onBackPressed, and returns true
     * to mark the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(!pref.getBoolean("adFree",false)){
            // An interstitial is due when the stored count is 0 or less. For example, with Ad_Cfg
            // 3, an exit at 0 shows the ad and stores 3 − 1 = 2; the next exits store 1 and then 0
            // without ads; the exit after that shows the ad again.
            adCount = pref.getInt("AdCount",0);
            if(adCount<=0){
                // If the ad has not loaded, the exit goes straight to MainNavigation, but the
                // counter is still reset, so that exit uses up the ad's turn.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();

                }
                // The reset value comes from the "Ad_Cfg" preference, with 3 as the default.
                adCount = pref.getInt("Ad_Cfg", 3);
            } else {
                Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
            adCount--;
            pref.edit().putInt("AdCount",adCount).apply();
        } else {
            Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();

        }

        return true;
    }

    /**
     * Does not call super; every path either shows the ad, whose close handler navigates, or
     * starts MainNavigation and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(!pref.getBoolean("adFree",false)){
            adCount = pref.getInt("AdCount",0);
            if(adCount<=0){
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();


                }
                adCount = pref.getInt("Ad_Cfg", 3);
            } else {
                Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
            adCount--;
            pref.edit().putInt("AdCount",adCount).apply();
        } else {
            Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();

        }

    }

    /**
     * Reads the JSON string stored under the bare key and decodes it as a list of strings. The
     * TypeToken carries the generic element type that erasure would otherwise lose. Gson returns
     * null when nothing is stored.
     */
    public ArrayList<String> getArrayList(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds the share icon, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Take a screenshot on share icon Click
        if (item.getItemId() == R.id.shareChartIcon) {

            //user vibrate
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);

            // Permission is requested only when neither read nor write storage is granted; if
            // either is granted, the screenshot is taken at once.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // If do not have permissions then request it now
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 12);
            }else {
                takeScreenShot();
            }
                // Returns true for the share icon whether it took the screenshot or requested
                // permission; other items go to the superclass.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Handle permission result
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // 12 matches the request code passed to requestPermissions above; only the first result is
        // checked.
        switch (requestCode) {
            case 12: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                   takeScreenShot();

                }else{

                    Toast.makeText(getApplicationContext(), "Need Permission to Share Price History", Toast.LENGTH_LONG).show();

                }
                return;
            }
        }
    }

    /**
     * Draws the scroll view into a bitmap sized to its first child, the full content rather than
     * just the visible part. It stores the bitmap with MediaStore and shares it through a chooser,
     * with text holding the app title, item name and product URL.
     */
    private void takeScreenShot(){

        SharedPreferences shared_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String itemAffiliateUrl = shared_pref.getString("itemAffiliateUrl"+getItemSKU,"https://www.bestbuy.com");



        String filename = generateFilename();
        // create bitmap screen capture
        ScrollView scroll = findViewById(R.id.scrollView);

        View target;
        int h;
        int w;

        target = scroll.getChildAt(0);
        // The child's size is used because the ScrollView itself is only as tall as the screen
        // area.
        h = target.getHeight();
        w = target.getWidth();
        Bitmap bitmap = getBitmapFromView(scroll, h, w);

        // insertImage returns the content URI string of the stored image, and the generated path
        // is passed only as its title.
        Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap, filename, null));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // Lets the receiving app read the content URI attached as EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.nav_header_title));
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.nav_header_title) + "\n" + itemName + "\n" + itemAffiliateUrl);
        intent.putExtra(Intent.EXTRA_STREAM, bmpUri);

        startActivity(Intent.createChooser(intent, "Share Via"));

    }

    /**
     * Builds a timestamped path under the public Pictures directory, e.g. yyyyMMddHHmmss +
     * "_screenshot.jpg"; takeScreenShot uses it only as the image title.
     */
    private String generateFilename() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String currntTime = sdf.format(new Date());

        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator +
                "PriceWatchBestBuy/" + currntTime + "_" + "screenshot" + ".jpg";

    }

    /**
     * Takes height before width, the reverse of Bitmap.createBitmap's order; the caller passes
     * them in that order.
     */
    private Bitmap getBitmapFromView(View view, int height, int width) {

        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // The background is painted first, or white if the view has none, so transparent areas are
        // not black in the JPEG share.
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }else{
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // The view then draws itself and its children over the background onto the bitmap.
        view.draw(canvas);
        return returnedBitmap;
    }


}

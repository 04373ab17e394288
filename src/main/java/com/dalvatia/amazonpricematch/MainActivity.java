package com.dalvatia.amazonpricematch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * In-app Best Buy browser. It shows the page stored in "currentBestBuyURL" (Best Buy's home page
 * without one), when created and when brought to the front again, and adds the product on screen
 * to the watch list.
 */
public class MainActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView, not in another browser.
        webView.setWebViewClient(new WebViewClient());
        loadCurrentBestBuyURL();

        Button addItem = findViewById(R.id.addItem);
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToWatchList();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadCurrentBestBuyURL();
    }

    void loadCurrentBestBuyURL() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        webView.loadUrl(preferences.getString("currentBestBuyURL", "https://www.bestbuy.com"));
    }

    /**
     * Product pages carry their SKU in the skuId query parameter. Name, price and rating come later
     * from the refresh job, so the new row shows an empty name and "$--" until then.
     */
    void addToWatchList() {
        String url = webView.getUrl();
        String sku = url == null ? null : Uri.parse(url).getQueryParameter("skuId");
        if (sku == null || sku.isEmpty()) {
            Toast.makeText(this, "Open a product page first.", Toast.LENGTH_LONG).show();
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        ArrayList<String> watchList = gson.fromJson(preferences.getString("watchListSKU", null),
                new TypeToken<ArrayList<String>>() {}.getType());
        if (watchList == null) {
            watchList = new ArrayList<String>();
        }
        if (watchList.contains(sku)) {
            Toast.makeText(this, "This item is already on your watch list.", Toast.LENGTH_LONG).show();
            return;
        }

        watchList.add(sku);
        preferences.edit().putString("watchListSKU", gson.toJson(watchList)).apply();
        if (MainNavigation.rowItems != null) {
            MainNavigation.rowItems.add(new RowItem("", "", "$--", 0.0f));
            MainNavigation.adapter.notifyDataSetChanged();
        }
        Toast.makeText(this, "Added to your watch list.", Toast.LENGTH_LONG).show();
    }
}

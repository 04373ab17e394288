/*
 * Reads the SKU's price history through Gson and shows its newest price. The history is a JSON
 * list of "date,price" strings kept in the default shared preferences under the SKU itself. The
 * WebView loads Amazon's search results for the model number.
 */
package com.dalvatia.amazonpricematch;

import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Shows the item's current Best Buy price beside Amazon's search for its model number, from the
 * extras "item_model" and "item_sku" that ItemPage passes.
 */
public class ComparePrices extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_prices);

        String model = getIntent().getStringExtra("item_model");
        String sku = getIntent().getStringExtra("item_sku");

        // The last history entry holds the current price after its last comma.
        String price = "--";
        // A missing key makes getString return null, Gson then returns null, and the label keeps
        // "--".
        ArrayList<String> skuPriceDate = new Gson().fromJson(
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(sku, null),
                new TypeToken<ArrayList<String>>() {}.getType());
        if (skuPriceDate != null && !skuPriceDate.isEmpty()) {
            String priceDateString = skuPriceDate.get(skuPriceDate.size() - 1);
            // An entry ending ",189.99" gives "189.99"; with no comma lastIndexOf is -1, so the
            // whole entry is shown.
            price = priceDateString.substring(priceDateString.lastIndexOf(",") + 1);
        }
        ((TextView) findViewById(R.id.bestBuyPrice)).setText("Best Buy: $" + price);

        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        // Without a model the page stays blank, and only the price label is filled.
        if (model == null || model.isEmpty()) {
            Toast.makeText(getApplicationContext(), "No model number to compare.", Toast.LENGTH_LONG).show();
        } else {
            // Uri.encode escapes spaces and symbols in the model, so "M 1" is sent as "M%201".
            webView.loadUrl("https://www.amazon.com/s?k=" + Uri.encode(model));
        }
    }
}

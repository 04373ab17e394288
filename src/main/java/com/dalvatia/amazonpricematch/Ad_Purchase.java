/*
 * Builds a BillingProcessor in onCreate, and its handler drives the screen. onBillingInitialized
 * unlocks the remove-ads button, and onProductPurchased records "adFree" in the default shared
 * preferences before leaving. The purchase flow's result comes back through onActivityResult,
 * which must hand it to the processor, and onDestroy releases the processor. Both buttons end in
 * openWatchList, which starts MainNavigation and finishes this activity.
 */
package com.dalvatia.amazonpricematch;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * Offer shown to free users with no items: buy ad removal, or continue to the watch list. Both
 * leave with finish, as splash does.
 */
public class Ad_Purchase extends AppCompatActivity {
    private BillingProcessor bp;
    /**
     * Stays false until the billing handler reports initialization, so a tap before then only
     * shows a toast instead of calling purchase.
     */
    private boolean readyToPurchase = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_purchase);

        bp = new BillingProcessor(this, getString(R.string.LICENSE_KEY), getString(R.string.MERCHANT_ID),
                new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                // ItemPageTest shows that with this flag true, leaving an item page no longer
                // changes "AdCount".
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putBoolean("adFree", true).apply();
                openWatchList();
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // Only the numeric code is shown; the Throwable is not used.
                showToast("Billing Error: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized() {
                readyToPurchase = true;
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }
        });

        findViewById(R.id.removeAds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!readyToPurchase) {
                    showToast("Billing not Initialized.");
                } else {
                    bp.purchase(Ad_Purchase.this, getString(R.string.PRODUCT_ID2));
                }
            }
        });

        findViewById(R.id.continueFree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWatchList();
            }
        });
    }

    void openWatchList() {
        startActivity(new Intent(getApplicationContext(), MainNavigation.class));
        // Finishing removes the offer from the back stack, so back from the watch list does not
        // return here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns false for results that are not the billing flow's, and only
        // those go to the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // bp is null if onCreate did not reach its construction.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}

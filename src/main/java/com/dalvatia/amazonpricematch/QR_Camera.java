/*
 * Has no layout: onCreate at once starts the ZXing scanner, limited to QR codes, and its result
 * comes back in onActivityResult. That method saves the scanned text as "currentBestBuyURL" and
 * brings MainActivity forward. It finishes this activity whether or not a code was read.
 */
package com.dalvatia.amazonpricematch;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Scans a Best Buy QR code with the camera and opens its link in MainActivity.
 */
public class QR_Camera extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for results that did not come from the scanner.
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Null contents means the scan ended without a code.
        if (result.getContents() == null) {
            Toast.makeText(getApplicationContext(), "Scan cancelled", Toast.LENGTH_LONG).show();
        } else {
            // MainActivity takes the URL to load from this preference, not from the intent.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putString("currentBestBuyURL", result.getContents()).apply();
            Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
            // REORDER_TO_FRONT reuses a running MainActivity, whose onNewIntent then reloads the
            // stored URL.
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mainActivityIntent);
        }
        finish();
    }
}

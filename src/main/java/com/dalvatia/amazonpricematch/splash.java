/*
 * Shows the splash layout, then after a delay routes to MainNavigation or Ad_Purchase based on
 * saved preferences. It finishes itself on every path, so Back does not return to it.
 */
package com.dalvatia.amazonpricematch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class splash extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    // Routes after 1300 ms, posted to the main looper so that the splash layout is drawn meanwhile.
    new Handler(Looper.getMainLooper()).postDelayed(() -> {
      SharedPreferences sharedPref =
          PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      // Ad-free users always go to MainNavigation. Others go there only with at least one watched
      // SKU, and to Ad_Purchase otherwise.
      if (!sharedPref.getBoolean("adFree", false)) {
        if (getArrayList("watchListSKU") != null) {
          if (getArrayList("watchListSKU").size() >= 1) {
            // AdCount is reset to 0 on each such launch; ad-free launches leave it untouched.
            sharedPref.edit().putInt("AdCount", 0).apply();
            Intent returnIntent = new Intent(getApplicationContext(), MainNavigation.class);
            startActivity(returnIntent);
            finish();
          } else {
            Intent returnIntent = new Intent(getApplicationContext(), Ad_Purchase.class);
            startActivity(returnIntent);
            finish();
          }
        } else {
          Intent returnIntent = new Intent(getApplicationContext(), Ad_Purchase.class);
          startActivity(returnIntent);
          finish();
        }
      } else {
        Intent returnIntent = new Intent(getApplicationContext(), MainNavigation.class);
        startActivity(returnIntent);
        finish();
      }
    }, 1300);
  }

  /**
   * Decodes the same JSON list format that MyJobService saves. It returns null when the key was
   * never written, which routes to Ad_Purchase.
   */
  public ArrayList<String> getArrayList(String key) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    Gson gson = new Gson();
    String json = prefs.getString(key, null);
    Type type = new TypeToken<ArrayList<String>>() {
    }.getType();
    return gson.fromJson(json, type);
  }

}

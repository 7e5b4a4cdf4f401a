/*
 * Stores integer values in a private SharedPreferences file named "app_prefs". Writes use apply,
 * which updates the in-memory values at once, so getInt sees them right away, and saves to disk in
 * the background.
 */
package com.ralbelix.vid.controllers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Integer flags and counters kept in the app's private SharedPreferences.
 */
public class PrefsHelper {
    private final SharedPreferences prefs;

    public PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void removeKey(String key) {
        prefs.edit().remove(key).apply();
    }
}

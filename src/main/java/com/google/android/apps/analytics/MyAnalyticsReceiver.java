/*
 * Stores the referrer extra of the install broadcast in private shared preferences, and
 * getAdReferrer reads it back from there.
 */
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Keeps the install referrer that Google Play broadcasts once after install.
 */
public class MyAnalyticsReceiver extends BroadcastReceiver {

    private static final String TAG = "DTD";
    private static final String PREFS_NAME = "analytics_referrer_prefs";
    private static final String PREF_KEY = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.d(TAG, "MyAnalyticsReceiver referrer: " + referrer);
        // A broadcast without the extra leaves any kept value in place, while each new value
        // overwrites the old one. apply writes to disk in the background.
        if (referrer != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREF_KEY, referrer).apply();
        }
    }

    /**
     * @return the kept referrer, or "" before any was received
     */
    public static String getAdReferrer(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREF_KEY, "");
    }
}

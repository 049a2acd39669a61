// Stand-in for Google's ad-conversion install receiver (an ad service); see README. It only logs.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "install referrer: " + intent.getStringExtra("referrer"));
    }
}

/*
 * Passes each install broadcast this receiver gets on to three other receivers in turn, handing
 * each the same context and intent. A new instance of each receiver is created per broadcast, and
 * each call runs in its own try block. An exception from one receiver is logged and does not stop
 * the later ones.
 */
package com.dalmelio.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.SingleInstallBroadcastReceiver;
import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.apps.analytics.MyAnalyticsReceiver;

public class MultipleInstallReceiver extends BroadcastReceiver {

    private static final String TAG = "DTD";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "MultipleInstallReceiver onReceive");

        // Fixed order: the AppsFlyer receiver runs first, then MyAnalyticsReceiver, then
        // InstallReceiver.
        try {
            SingleInstallBroadcastReceiver singleInstallBroadcastReceiver = new SingleInstallBroadcastReceiver();
            singleInstallBroadcastReceiver.onReceive(context, intent);
        } catch (Exception e) {
            Log.d(TAG, "MultipleInstallReceiver SingleInstallBroadcastReceiver Exception");
            e.printStackTrace();
        }

        try {
            MyAnalyticsReceiver myAnalyticsReceiver = new MyAnalyticsReceiver();
            myAnalyticsReceiver.onReceive(context, intent);
        } catch (Exception e) {
            Log.d(TAG, "MultipleInstallReceiver MyAnalyticsReceiver Exception");
            e.printStackTrace();
        }

        try {
            InstallReceiver installReceiver = new InstallReceiver();
            installReceiver.onReceive(context, intent);
        } catch (Exception e) {
            Log.d(TAG, "MultipleInstallReceiver InstallReceiver Exception");
            e.printStackTrace();
        }
    }

}

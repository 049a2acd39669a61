/*
 * Receives a local-notification broadcast and, only when the app is not in the foreground, builds
 * a LocalNotificationManager and passes it the intent to display. A foreground app gets just a log
 * line.
 */
package org.dalvaria.notifies;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.dalvaria.util.CommonUtil;

public class LocalBroadcastReceiver extends BroadcastReceiver
{
	private static final String TAG = "WAH";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean inForeground = CommonUtil.isAppInForeground(context);
        if (inForeground)
        {
            Log.d(TAG, "LocalBroadcastReceiver onReceive App is running in foreground");
        }
        else
        {
            Log.d(TAG, "LocalBroadcastReceiver onReceive App is not running");
			// Any Throwable from building or firing the notification is caught and printed, so a
			// failure here does not escape onReceive.
			try {
				LocalNotificationManager LNM = new LocalNotificationManager(context);
				LNM.fireNotificationNew(context, intent);
			} catch (Throwable e) {
				e.printStackTrace();
			}
            Log.d(TAG, "LocalBroadcastReceiver onReceive Intent: " + intent.toString());
        }
    }
}

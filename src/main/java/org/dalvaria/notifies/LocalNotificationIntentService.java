/*
 * Handles a tap on a local notification on the IntentService worker thread. It records the tap in
 * LocalNotificationManager's static fields and passes any click data to a new manager. If the app
 * is in the background it starts the launcher activity. In every case it then clears all
 * notification content.
 */
package org.dalvaria.notifies;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.dalvaria.util.CommonUtil;

public class LocalNotificationIntentService extends IntentService
{
	private static final String TAG = "WAH";

    public LocalNotificationIntentService()
    {
        super("org.dalvaria.notifies.LocalNotificationIntentService");
    }

    @Override
    public final void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            // These fields are static on LocalNotificationManager, so the selection code and data
            // stay readable after this service finishes.
            LocalNotificationManager.wasNotificationSelected = true;
            LocalNotificationManager.selectedNotificationCode = intent.getStringExtra(LocalNotificationManager.NOTIFICATION_CODE_KEY);
            LocalNotificationManager.selectedNotificationData = intent.getByteArrayExtra(LocalNotificationManager.ACTION_DATA_KEY);

            Context context = this.getApplicationContext();
			
			if(intent.getExtras() != null){
				String clickData = intent.getExtras().getString("cok_push_click_data");
				// A manager is created only when at least one click extra is present. The data is
				// copied only if non-null, and the type only if its key exists, falling back to 0
				// when the stored value is not an int.
				if(clickData != null || intent.getExtras().containsKey("cok_push_click_data_type")){
					final LocalNotificationManager LNM = new LocalNotificationManager(context);
					if(intent.getExtras().getString("cok_push_click_data") != null)
						LNM.setPushClickData(intent.getExtras().getString("cok_push_click_data"));
					if(intent.getExtras().containsKey("cok_push_click_data_type"))
						LNM.setPushClickDataType(intent.getExtras().getInt("cok_push_click_data_type",0));
				}
			}

            if (!CommonUtil.isAppInForeground(context))
            {
                Log.d(TAG, "LocalNotificationIntentService onHandleIntent App is running in background");

                Intent launchIntent = this.getBaseContext().getPackageManager().getLaunchIntentForPackage(this.getBaseContext().getPackageName());
                // NEW_TASK is required because startActivity is called from a service context, not
                // an Activity.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.setAction("android.intent.action.MAIN");
				launchIntent.addCategory("android.intent.category.LAUNCHER");

				// Tags the launch with a "pushType" extra of "testpush" so the started activity
				// can see it came from this service.
				launchIntent.putExtra("pushType","testpush");
                context.startActivity(launchIntent);
            }
            else
            {
                Log.d(TAG, "LocalNotificationIntentService onHandleIntent App is running in foreground");
            }

            // Runs whether or not the app was in the foreground, after the tap data has been
            // recorded.
            LocalNotificationManager.clearCurrentNotificationContentAll(context);

            Log.d(TAG, "LocalNotificationIntentService Intent: " + intent.toString());
        }
    }
}

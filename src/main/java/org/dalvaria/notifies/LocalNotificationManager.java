/*
 * Posts a local notification when an alarm broadcast arrives, and stores tap data in private
 * shared preferences. fireNotificationNew builds the notification from the broadcast's extras and
 * routes its tap to LocalNotificationIntentService. The two setters store the tapped push's data
 * and type through the context given to the constructor. clearCurrentNotificationContentAll
 * removes every notification the app shows.
 */
package org.dalvaria.notifies;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalmelio.dtd.gp.R;

/**
 * Shows the game's local notifications and keeps what the player tapped for the game.
 */
public class LocalNotificationManager
{
	private static final String TAG = "WAH";

	public static final String NOTIFICATION_CODE_KEY = "com.mellaren.of.notificationCodeKey";
	public static final String ACTION_DATA_KEY = "com.mellaren.of.actionDataKey";
	public static final String NOTIFICATION_BODY_KEY = "com.mellaren.of.notificationBodyKey";

	private static final String CHANNEL_ID = "local_notification";
	private static final String PREFS_NAME = "local_notification_prefs";
	public static final String PREF_PUSH_CLICK_DATA = "push_click_data";
	public static final String PREF_PUSH_CLICK_DATA_TYPE = "push_click_data_type";

	public static boolean wasNotificationSelected = false;
	public static String selectedNotificationCode = null;
	public static byte[] selectedNotificationData = null;

	private Context m_Context;

	public LocalNotificationManager(Context context)
	{
		m_Context = context;
	}

	/**
	 * Shows the notification that the alarm broadcast describes. Its tap starts
	 * LocalNotificationIntentService with the broadcast's extras.
	 */
	public void fireNotificationNew(Context context, Intent intent)
	{
		String code = intent.getStringExtra(NOTIFICATION_CODE_KEY);
		// The notification code decides the id, and a missing code uses 0. For example, two alarms
		// both coded "daily" hash alike, so the newer notification replaces the one already shown.
		int id = code == null ? 0 : code.hashCode();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists changes nothing, so this can run on every call.
		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));

		Intent tapIntent = new Intent(context, LocalNotificationIntentService.class);
		if (intent.getExtras() != null)
		{
			// All of the broadcast's extras are copied, so the service sees whatever the alarm
			// carried.
			tapIntent.putExtras(intent.getExtras());
		}
		// Using the id as request code keeps one PendingIntent per code, and FLAG_UPDATE_CURRENT
		// refreshes its extras. Newer Android releases demand a mutability flag such as
		// FLAG_IMMUTABLE.
		PendingIntent pendingIntent = PendingIntent.getService(context, id, tapIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra(NOTIFICATION_BODY_KEY))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		nm.notify(id, notification);
		Log.d(TAG, "LocalNotificationManager fireNotificationNew " + code);
	}

	public void setPushClickData(String data)
	{
		getPrefs().edit().putString(PREF_PUSH_CLICK_DATA, data).apply();
	}

	public void setPushClickDataType(int type)
	{
		getPrefs().edit().putInt(PREF_PUSH_CLICK_DATA_TYPE, type).apply();
	}

	private SharedPreferences getPrefs()
	{
		return m_Context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void clearCurrentNotificationContentAll(Context context)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// This cancels all of this app's notifications, not only those posted from here.
		nm.cancelAll();
	}
}

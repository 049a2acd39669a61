/*
 * Tells whether the app's process currently has foreground importance.
 */
package org.dalvaria.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class CommonUtil
{
	/**
	 * True while this app's process is the one the user sees.
	 */
	public static boolean isAppInForeground(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
		{
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes)
		{
			// Only the process named after the package is matched, which is the app's main
			// process. A null list or no match gives false.
			if (context.getPackageName().equals(process.processName))
			{
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}

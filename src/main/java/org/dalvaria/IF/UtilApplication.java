package org.dalvaria.IF;

import android.app.Application;
import android.util.Log;

/**
 * Base setup shared by every market build; EmpireApplication runs it before the game-specific
 * setup of its subclass.
 */
public class UtilApplication
{
	private static final String TAG = "DTD";

	public static void onCreate(Application app)
	{
		Log.d(TAG, "UtilApplication onCreate " + app.getPackageName());
	}
}

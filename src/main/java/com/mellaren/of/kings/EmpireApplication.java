/*
 * Application class that runs shared setup for the app's services when the process starts.
 */
package com.mellaren.of.kings;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import org.dalvaria.IF.UtilApplication;

public class EmpireApplication extends MultiDexApplication {
	private static final String TAG = "DTD";
	@Override
	public void onCreate() {
		Log.d(TAG, "Application onCreate");
		super.onCreate();
		UtilApplication.onCreate(this);
		// Static onCreate is hidden, not overridden, so the base UtilApplication setup above needs
		// its own call.
		UtilCOKApplication.onCreate(this);
		
	}
}

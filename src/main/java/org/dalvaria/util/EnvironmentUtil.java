/*
 * Reads the state of shared external storage; a read-only mount counts as readable but not
 * writable.
 */
package org.dalvaria.util;

import android.os.Environment;

public class EnvironmentUtil
{
	public static boolean isExternalStoreReadable()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isExternalStoreWritable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

/*
 * Gives native code the game activity, which is null before IF.onCreate runs.
 */
package org.cocos2dx.ext;

import android.app.Activity;

import org.dalvaria.IF.IF;

public class Jni
{
	public static Activity getGameActivity()
	{
		return IF.getInstance();
	}
}

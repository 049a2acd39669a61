/*
 * Gives the running IF activity, typed either as IF or as Activity; both are null before
 * IF.onCreate.
 */
package org.dalvaria.util;

import android.app.Activity;

import org.dalvaria.IF.IF;

public class GameContext
{
	public static IF getGameInstance()
	{
		return IF.getInstance();
	}

	public static Activity getActivityInstance()
	{
		return IF.getInstance();
	}
}

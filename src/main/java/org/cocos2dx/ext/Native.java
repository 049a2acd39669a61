/*
 * Declares the static methods that the game's C++ library implements; calling one before that
 * library is loaded throws UnsatisfiedLinkError.
 */
package org.cocos2dx.ext;

/**
 * Entry points into the game's C++ side.
 */
public class Native
{
	public static native double nativeGetPayTotalDollar();

	public static native int nativeGetLevel();

	public static native String nativeGetUID();

	public static native void nativePostEventLog(String type, String value);

	public static native void nativeSetGcmRegisterId(String registerId);

	public static native void nativeSetBaiduRegisterId(String channelId, String userId);

	public static native void nativeSetADMRegisterId(String registrationId);
}

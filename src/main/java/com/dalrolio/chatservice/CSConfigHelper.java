/*
 * Holds paired debug and release endpoints for chat and translation servers and returns one of
 * each pair according to a single static flag that init sets, so every getter answers for the same
 * mode.
 */
package com.dalrolio.chatservice;

public class CSConfigHelper
{
	private static final String APPID_DEBUG = "YOUR_CHAT_APP_ID";
	private static final String APPID_RELEASE = "YOUR_CHAT_APP_ID";
	private static final String CS_CHAT_SERVERURL_DEBUG = "http://203.0.113.10:8080";
	private static final String CS_CHAT_SERVERURL_RELEASE = "http://chat.game.example:8080";
	private static final String CS_CHAT_SERVERURL_IP_DEBUG = "203.0.113.10";
	private static final String CS_CHAT_SERVERURL_IP_RELEASE = "chat.game.example";
	private static final String CS_TRANSLATE_SERVERURL_DEBUG = "http://203.0.113.20:8080";
	private static final String CS_TRANSLATE_SERVERURL_RELEASE = "http://translate.game.example:8080";
	
	/**
	 * Defaults to debug, so any getter called before init returns the debug member of its pair.
	 */
	private static boolean mDebug = true;
	
	public static void init(boolean isRelease)
	{
		// The flag is the inverse of the argument, so init(true) selects release values; a later
		// call switches the choice for all subsequent getter calls.
		mDebug = !isRelease;
	}
	
	public static String getAppId()
	{
		if(mDebug)
		{
		}
		return APPID_RELEASE;
	}
	
	public static String getChatServerUrl()
	{
		return mDebug ? CS_CHAT_SERVERURL_DEBUG : CS_CHAT_SERVERURL_RELEASE;
	}
	
	public static String getChatServerIp()
	{
		// Returns the bare host without scheme or port, matching the host inside getChatServerUrl
		// for the same mode.
		return mDebug ? CS_CHAT_SERVERURL_IP_DEBUG : CS_CHAT_SERVERURL_IP_RELEASE;
	}
	
	public static String getTranslateServerUrl()
	{
		return mDebug ? CS_TRANSLATE_SERVERURL_DEBUG : CS_TRANSLATE_SERVERURL_RELEASE;
	}
}

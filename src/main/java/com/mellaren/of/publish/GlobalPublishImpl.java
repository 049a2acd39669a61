/*
 * Reports game lifecycle and purchase events for the global market channel, fanning each callback
 * out to the superclass, Facebook helpers, AppsFlyer and native logging. Most overrides call the
 * superclass first and then add their own tracking; triggerEventGuide logs before delegating.
 * AppsFlyer tracking is started once per instance behind a boolean guard, and the purchase history
 * query is posted to the UI thread rather than run inline. Parse hooks are empty, and the SNS,
 * cafe and screenshot hooks only log, so nothing platform-specific happens for them on this
 * channel.
 */
package com.mellaren.of.publish;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.dalmelio.util.PromotionHelper;
import com.google.android.firebase.MyFirebaseInstanceIDHelper;
import com.google.android.gms.GoogleGameServiceUtil;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.ext.Native;
import org.dalvaria.IF.IF;
import org.dalvaria.stac.empire.publish.AbstractPublishImpl;
import org.dalvaria.stac.empire.sns.FBUtil;

public class GlobalPublishImpl extends AbstractPublishImpl 
{
	private static final String TAG = "DTD";
	private HashMap<String, String> m_hashMapGuide = new HashMap<String, String>();
	private boolean mIsInitGink = false;
	/**
	 * Instance field, so the once-only guard holds per object; a second instance would call
	 * startTracking again.
	 */
	private boolean mIsAFInit = false;
	
	@Override
	public void initlize() 
	{
		super.initlize();
	}
	
	@Override
	public String getPublishChannel()
	{
		return "market_global";
	}
	
	@Override
	public void triggerEventLoginComplete(String userId, String userName, String userLevel, String cokfbad) {
		super.triggerEventLoginComplete(userId, userName, userLevel, cokfbad);	
		// Total spend comes from native code; the spent-credits event is sent only when it is
		// above zero, so a zero total sends nothing.
		double spent = Native.nativeGetPayTotalDollar();
		if(spent > 0)
			FBUtil.fbEventSpentCredits("PayTotal", "PlayerInfo", spent);
		Map<String, Object> afValue = new HashMap<>();
		// The level is read from native at login time and attached as af_level.
		afValue.put("af_level", Native.nativeGetLevel());
		AppsFlyerLib.getInstance().trackEvent(IF.getInstance(), "af_login", afValue);
		MyFirebaseInstanceIDHelper.setUserLoginComplete(userId);
		// Referrer and content-provider promotion handling run only after the login events above
		// have been sent.
		PromotionHelper.handleGPReferrerInfo(IF.getInstance());
		PromotionHelper.handleContentProvider(IF.getInstance());
	}
	
	@Override
	public void triggerEventDelayLoginComplete()
	{
		super.triggerEventDelayLoginComplete();
	}
	
	@Override
	public void triggerEventCompletedRegistration() 
	{
		super.triggerEventCompletedRegistration();
		
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// The registration event carries the native uid as af_customer_user_id.
		eventValue.put("af_customer_user_id", Native.nativeGetUID());
		AppsFlyerLib.getInstance().trackEvent(IF.getInstance(), "af_complete_registration", eventValue);
		
		FBUtil.fbEventCompletedRegistration();
	}
	
	@Override
	public void triggerEventCompletedInit() 
	{
		super.triggerEventCompletedInit();
		
		Log.d(TAG, "triggerEventCompletedInit");
		
		// AppsFlyer tracking is started only once
		if(!mIsAFInit){
			mIsAFInit = true;
			AppsFlyerLib.getInstance().startTracking(IF.getInstance().getApplication());
		}
	}

	@Override
	public void triggerEventCompletedTutorial() 
	{
		super.triggerEventCompletedTutorial();
		
		Log.d(TAG, "triggerEventCompletedTutorial");
		
		FBUtil.fbEventCompletedTutorial();
	}
	
	@Override
	public void triggerEventAchievedLevel(int level) 
	{
		super.triggerEventAchievedLevel(level);
		
		FBUtil.fbEventAchievedLevel(level);
		
	}
	
	@Override
	public void triggerEventLevelUp(int level) 
	{
		super.triggerEventLevelUp(level);
		
		// Only level 6 produces an AppsFlyer event, sent with an empty value map; other levels get
		// the superclass handling alone.
		if(level == 6) {
			Map<String, Object> eventValue = new HashMap<>();
			AppsFlyerLib.getInstance().trackEvent(IF.getInstance(), "level_achieved_6", eventValue);
		}
	}

	@Override
	public void triggerEventGuide(String value)
	{
		Log.d(TAG, "triggerEventGuide " + value);
		super.triggerEventGuide(value);
	}

	@Override
	public void triggerEventPromotion(String type, String date) 
	{
		super.triggerEventPromotion(type, date);
		
		// Constant-first equals means a null type is simply not forwarded rather than throwing.
		if ("facebook".equals(type)) 
		{
			FBUtil.fbEventPromotion(type, date);
		}
	}

	@Override
	public void triggerEventPromotionForAdwords(String adwordConversionId, String adwordConversionLabel, boolean adsPixelSendEnabled) {
		super.triggerEventPromotionForAdwords(adwordConversionId, adwordConversionLabel, adsPixelSendEnabled);
	}
	
	@Override
	public void triggerEventPurchaseInit(final String cost, final String itemId) 
	{	
		super.triggerEventPurchaseInit(cost, itemId);
		
		Log.d(TAG, "triggerEventPurchaseInit");
		
		FBUtil.fbEventPurchaseInit(cost, itemId);
	}
	
	@Override
	public void triggerEventPurchase(String cost, String itemId, String orderId, String userId) 
	{
		super.triggerEventPurchase(cost, itemId, orderId, userId);
		
		FBUtil.fbEventPurchase(cost, itemId, orderId);
		
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// A cost such as "4.99" becomes 4.99f; a non-numeric cost throws NumberFormatException
		// after the Facebook event is already sent, so the AppsFlyer and native logs are skipped.
		// Currency is always USD.
		eventValue.put("af_revenue", Float.parseFloat(cost));
		eventValue.put("af_content_id", itemId);
		eventValue.put("af_currency", "USD");
		eventValue.put("af_customer_user_id", userId);
		AppsFlyerLib.getInstance().trackEvent(IF.getInstance(), "af_purchase", eventValue);
		
		// The native log receives the raw cost string, not the parsed float.
		Native.nativePostEventLog("google_purchase", cost);
	}

	@Override
	public void triggerEventPurchaseCanceled(String cost, String itemId) 
	{
		super.triggerEventPurchaseCanceled(cost, itemId);
		
		Log.d(TAG, "triggerEventPurchaseCanceled");
		
		FBUtil.fbEventPurchaseCanceled(cost, itemId);
	}
	
	@Override
	public void queryHistoryPurchase()
	{
		Log.d(TAG, "queryPurchaseOrder start");
		// The query runs later on the UI thread, so this method returns before it; the finish log
		// only marks that the call returned.
		IF.getInstance().runOnUiThread(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	try
		    	{
		    		// With no payment object the query is skipped yet "finish" is still logged.
		    		if (IF.getInstance().m_payment != null)
		    		{
			    		IF.getInstance().m_payment.queryPurchaseOrder();
		    		}
		    		Log.d(TAG, "queryPurchaseOrder finish");
		    	}
		    	catch (Exception e) 
		    	{
					// Any exception is printed and dropped, so a failed query never reaches the
					// caller.
					e.printStackTrace();
				}
		    }
		});
		
	}
	
	@Override
	public void parseInit()
	{
		
	}
	
	@Override
	public void parseTrackAppOpened()
	{
	
	}
	
	@Override
	public void loginSNS(String str) 
	{
		// SNS login and logout only log the argument; no platform call is made.
		Log.d(TAG, "loginPlatform " + str);	   
	}
	
	@Override
	public void logoutSNS(String str)
	{
		Log.d(TAG, "logoutPlatform " + str);	
	}
	
	@Override
	public void openNaverCafe() 
	{
		
		Log.d(TAG, "openNaverCafe");
	}
	
	@Override
	public void onScreenShot(String path)
	{
		Log.d(TAG, "onScreenShot");
	}
	
	@Override
	public void doPlatformLogin()
	{
		// Platform login goes straight to Google sign-in without calling the superclass.
		GoogleGameServiceUtil.getInstance().doGoogleSignInByLoading();
	}
}

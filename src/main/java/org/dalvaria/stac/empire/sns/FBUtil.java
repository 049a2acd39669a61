/*
 * Sends the game's events to Facebook App Events through one shared logger. initialize must run
 * first; until then each event method logs an error and drops the event. Money events turn their
 * cost text into a BigDecimal through toAmount. All purchase events name the item and the USD
 * currency through purchaseParams.
 */
package org.dalvaria.stac.empire.sns;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Facebook App Events for the game's publish events. Costs are USD amounts as text, e.g. "4.99".
 */
public class FBUtil
{
	private static final String TAG = "DTD";
	private static final String CURRENCY = "USD";

	private static AppEventsLogger m_Logger = null;

	public static void initialize(Application app)
	{
		FacebookSdk.sdkInitialize(app);
		AppEventsLogger.activateApp(app);
		// The logger is assigned last, so events sent before the SDK has started are dropped by
		// the null checks.
		m_Logger = AppEventsLogger.newLogger(app);
	}

	public static void fbEventSpentCredits(String contentType, String contentId, double totalValue)
	{
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, totalValue, params);
	}

	public static void fbEventCompletedRegistration()
	{
		// Events without an amount pass 0 as the value to sum.
		logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, 0, new Bundle());
	}

	public static void fbEventCompletedTutorial()
	{
		logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, 0, new Bundle());
	}

	public static void fbEventAchievedLevel(int level)
	{
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, String.valueOf(level));
		logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, 0, params);
	}

	public static void fbEventPromotion(String type, String date)
	{
		Bundle params = new Bundle();
		params.putString("type", type);
		params.putString("date", date);
		// "promotion" and "purchase_canceled" are the app's own event names, not the SDK's
		// predefined ones.
		logEvent("promotion", 0, params);
	}

	public static void fbEventPurchaseInit(String cost, String itemId)
	{
		// The double from toAmount, such as 4.99, is what the event's value adds up.
		logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, toAmount(cost).doubleValue(), purchaseParams(itemId));
	}

	public static void fbEventPurchase(String cost, String itemId, String orderId)
	{
		// The purchase goes through logPurchase, which takes a BigDecimal amount with a Currency,
		// so it needs its own null check instead of logEvent's.
		if (m_Logger == null)
		{
			Log.e(TAG, "FBUtil is not initialized");
			return;
		}
		Bundle params = purchaseParams(itemId);
		params.putString("order_id", orderId);
		m_Logger.logPurchase(toAmount(cost), Currency.getInstance(CURRENCY), params);
	}

	public static void fbEventPurchaseCanceled(String cost, String itemId)
	{
		logEvent("purchase_canceled", toAmount(cost).doubleValue(), purchaseParams(itemId));
	}

	private static Bundle purchaseParams(String itemId)
	{
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, itemId);
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, CURRENCY);
		return params;
	}

	/**
	 * A null or non-numeric cost counts as 0, so the event still goes out.
	 */
	private static BigDecimal toAmount(String cost)
	{
		try
		{
			// For example, "4.99" gives 4.99, while null throws NullPointerException and "abc"
			// throws NumberFormatException; both of those end as zero.
			return new BigDecimal(cost);
		}
		catch (Exception e)
		{
			Log.e(TAG, "not a cost: " + cost);
			return BigDecimal.ZERO;
		}
	}

	private static void logEvent(String eventName, double valueToSum, Bundle params)
	{
		if (m_Logger == null)
		{
			Log.e(TAG, "FBUtil is not initialized");
			return;
		}
		m_Logger.logEvent(eventName, valueToSum, params);
	}
}

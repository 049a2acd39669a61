/*
 * Declares the hooks through which the game reports events to its publish channel. IF creates one
 * subclass per market build in onCreate and calls initlize right after creating it.
 */
package org.dalvaria.stac.empire.publish;

/**
 * Channel hooks that the game triggers; each market build subclasses this. The triggers do
 * nothing here, so a subclass overrides only the events its channel reports.
 */
public abstract class AbstractPublishImpl
{
	/**
	 * Empty here; IF calls it once, before payment and Play Games are set up.
	 */
	public void initlize()
	{
	}

	/**
	 * IF.getPublishChannelName returns this value.
	 */
	public abstract String getPublishChannel();

	public void triggerEventLoginComplete(String userId, String userName, String userLevel, String cokfbad)
	{
	}

	public void triggerEventDelayLoginComplete()
	{
	}

	public void triggerEventCompletedRegistration()
	{
	}

	public void triggerEventCompletedInit()
	{
	}

	public void triggerEventCompletedTutorial()
	{
	}

	public void triggerEventAchievedLevel(int level)
	{
	}

	public void triggerEventLevelUp(int level)
	{
	}

	public void triggerEventGuide(String value)
	{
	}

	public void triggerEventPromotion(String type, String date)
	{
	}

	public void triggerEventPromotionForAdwords(String adwordConversionId, String adwordConversionLabel, boolean adsPixelSendEnabled)
	{
	}

	public void triggerEventPurchaseInit(String cost, String itemId)
	{
	}

	public void triggerEventPurchase(String cost, String itemId, String orderId, String userId)
	{
	}

	public void triggerEventPurchaseCanceled(String cost, String itemId)
	{
	}

	/**
	 * The abstract members from here on must be implemented by every subclass, even when its
	 * channel has nothing to do for them.
	 */
	public abstract void queryHistoryPurchase();

	public abstract void parseInit();

	public abstract void parseTrackAppOpened();

	public abstract void loginSNS(String str);

	public abstract void logoutSNS(String str);

	public abstract void openNaverCafe();

	public abstract void onScreenShot(String path);

	public abstract void doPlatformLogin();
}

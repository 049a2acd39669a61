/*
 * Each market build subclasses this activity and supplies its own publish impl. onCreate stores
 * the instance in a static field, creates and initialises the impl, then sets up payment, Play
 * Games and live audio. The lifecycle callbacks pass on to those same helpers. getPublishImpl and
 * getPublishChannelName rely on onCreate having run.
 */
package org.dalvaria.IF;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalmelio.android.sdk.adapter.AudioLiveAdapter;
import com.google.android.gms.GoogleGameServiceUtil;

import org.dalvaria.notifies.AmazonNotificationManager;
import org.dalvaria.stac.empire.pay.GooglePlayPayment;
import org.dalvaria.stac.empire.publish.AbstractPublishImpl;

/**
 * The game's main activity. It joins the Java side's parts: the market's publish impl, the
 * payment, Play Games and the live-audio rooms.
 */
public abstract class IF extends Activity
{
	private static final String TAG = "DTD";

	private static IF m_Instance = null;

	public GooglePlayPayment m_payment = null;
	private AbstractPublishImpl m_PublishImpl = null;

	public static IF getInstance()
	{
		return m_Instance;
	}

	/**
	 * The publish impl of this market's build.
	 */
	protected abstract AbstractPublishImpl createPublishImpl();

	/**
	 * The game's C++ side triggers the publish events through this.
	 */
	public AbstractPublishImpl getPublishImpl()
	{
		return m_PublishImpl;
	}

	public String getPublishChannelName()
	{
		// This throws NullPointerException if it is called before onCreate has created the impl.
		return m_PublishImpl.getPublishChannel();
	}

	public void registerPushService()
	{
		AmazonNotificationManager.doRegisterPushService();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "IF onCreate");
		// The instance is set first, so any later setup step that asks IF.getInstance already gets
		// this activity.
		m_Instance = this;
		m_PublishImpl = createPublishImpl();
		m_PublishImpl.initlize();
		m_payment = new GooglePlayPayment(this);
		GoogleGameServiceUtil.getInstance().initialize(this);
		AudioLiveAdapter.init(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		GoogleGameServiceUtil.getInstance().onStart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AudioLiveAdapter.onResume();
	}

	@Override
	protected void onPause()
	{
		// Here the helpers are stopped before the superclass call, mirroring onStart and onResume,
		// where they start after it.
		AudioLiveAdapter.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		GoogleGameServiceUtil.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		AudioLiveAdapter.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on, whatever its request code.
		GoogleGameServiceUtil.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}

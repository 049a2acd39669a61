/*
 * Starts third-party services at launch: attribution tracking with a conversion listener, then
 * FBUtil with the application context, then chat service config. Of the four attribution
 * callbacks, only install conversion data is acted on; failures and app-open attribution are
 * ignored.
 */
package com.mellaren.of.kings;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dalmelio.util.PromotionHelper;
import com.dalrolio.chatservice.CSConfigHelper;

import java.util.Map;

import org.dalvaria.IF.UtilApplication;
import org.dalvaria.stac.empire.sns.FBUtil;

public class UtilCOKApplication extends UtilApplication
{
	private static final String TAG = "DTD";
	public static void onCreate(Application app){
		Log.d(TAG, "onCreate");
		AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                // The raw key-value conversion map goes straight to the cross-promotion handler.
                PromotionHelper.handleAFCrossPromotionInfo(map);
            }

            @Override
            public void onInstallConversionFailure(String s) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }

            @Override
            public void onAttributionFailure(String s) {
            }
        });
        FBUtil.initialize(app);
        CSConfigHelper.init(true);
	}
}

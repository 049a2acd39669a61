/*
 * Robolectric tests of the cross-promotion paths. They cover PromotionHelper's handling of
 * install-attribution data, of the kept install referrer and of sister apps' providers. They also
 * cover BFCrossPromotionHelper saving the current player through BFContentProvider. What reaches
 * the game is read back from GameEngine's messages named sendCrossPromotionInfo.
 */
package com.dalmelio.dtd.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalmelio.crosspromotion.BFContentProvider;
import com.dalmelio.crosspromotion.BFCrossPromotionHelper;
import com.dalmelio.util.PromotionHelper;
import com.google.android.apps.analytics.MyAnalyticsReceiver;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.engine.GameEngine;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CrossPromotionTest extends GameTestBase {

    private final Application m_App = RuntimeEnvironment.getApplication();

    @Test
    public void appsFlyerConversionIsForwardedOnlyForCrossPromotion() throws Exception {
        Map<String, String> conversion = new HashMap<>();
        conversion.put("media_source", "googleadwords_int");
        conversion.put("campaign", "winter");
        PromotionHelper.handleAFCrossPromotionInfo(conversion);
        PromotionHelper.handleAFCrossPromotionInfo(null);
        // A media source other than the cross-promotion one, and a null map, must both leave the
        // inbox empty.
        assertTrue(GameEngine.inbox().isEmpty());

        conversion.put("media_source", "af_cross_promotion");
        PromotionHelper.handleAFCrossPromotionInfo(conversion);
        // Once the media source is the cross-promotion one, the map goes on as JSON with both
        // fields kept.
        JSONObject info = new JSONObject(GameEngine.last("sendCrossPromotionInfo"));
        assertEquals("winter", info.getString("campaign"));
        assertEquals("af_cross_promotion", info.getString("media_source"));
    }

    @Test
    public void installReferrerBroadcastIsKeptAndSplitIntoPairsForCrossPromotion() throws Exception {
        assertEquals("", MyAnalyticsReceiver.getAdReferrer(m_App));
        // This call runs with no referrer kept yet, and nothing is asserted for it.
        PromotionHelper.handleGPReferrerInfo(m_App);

        m_App.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(m_App.getPackageName())
                .putExtra("referrer", "a=1&b&c=2=3&dalmelio_cross_promotion=yes"));
        // Idling the main looper delivers the broadcast to MyAnalyticsReceiver before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a=1&b&c=2=3&dalmelio_cross_promotion=yes", MyAnalyticsReceiver.getAdReferrer(m_App));

        PromotionHelper.handleGPReferrerInfo(m_App);
        // Only well-formed pairs survive. a=1 and the cross-promotion pair are kept, while b, with
        // no =, and c=2=3, with two, are dropped.
        assertEquals("{\"a\":\"1\",\"dalmelio_cross_promotion\":\"yes\"}", GameEngine.last("sendCrossPromotionInfo"));

        GameEngine.reset();
        // Calling onReceive directly stores the referrer; without the cross-promotion pair,
        // nothing may be sent.
        new MyAnalyticsReceiver().onReceive(m_App, new Intent().putExtra("referrer", "utm_source=google"));
        PromotionHelper.handleGPReferrerInfo(m_App);
        assertTrue(GameEngine.inbox().isEmpty());
    }

    @Test
    public void currentPlayerIsSavedThroughTheAppsOwnProviderAndReplacedBySavingAgain() {
        // No player has been saved yet, so the map read through the app's own provider is empty.
        assertTrue(BFCrossPromotionHelper.loadCurrentPlayerData(m_App, BFCrossPromotionHelper.COM_DALMELIO_DTD_GP_CONTENT_URI).isEmpty());

        BFCrossPromotionHelper.saveCurrentPlayerData(m_App, "dtd", "u1");
        Map<String, Object> player = BFCrossPromotionHelper.loadCurrentPlayerData(m_App, BFCrossPromotionHelper.COM_DALMELIO_DTD_GP_CONTENT_URI);
        assertEquals("dtd", player.get(BFCrossPromotionHelper.getColumnAppKey()));
        assertEquals("u1", player.get(BFCrossPromotionHelper.getColumnUidKey()));

        BFCrossPromotionHelper.saveCurrentPlayerData(m_App, "dtd", "u2");
        player = BFCrossPromotionHelper.loadCurrentPlayerData(m_App, BFCrossPromotionHelper.COM_DALMELIO_DTD_GP_CONTENT_URI);
        assertEquals("u2", player.get(BFCrossPromotionHelper.getColumnUidKey()));
        // A count of 1 shows that the second save replaced the first row instead of adding one.
        assertEquals(1, m_App.getContentResolver().query(BFCrossPromotionHelper.COM_DALMELIO_DTD_GP_CONTENT_URI,
                null, null, null, null).getCount());
    }

    @Test
    public void sisterAppWithoutACurrentPlayerSendsNothing() {
        PromotionHelper.handleContentProvider(m_App);
        // BFContentProvider is registered under a sister app's authority. With no current player
        // saved there, neither call, before or after, may send a payload.
        Robolectric.setupContentProvider(BFContentProvider.class, "com.typhoon.lastsurvive.contentprovider");
        PromotionHelper.handleContentProvider(m_App);
        assertNull(GameEngine.last("sendCrossPromotionInfo"));
    }
}

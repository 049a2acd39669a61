package com.dalmelio.dtd.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dalmelio.crosspromotion.BFContentProvider;
import com.facebook.FacebookSdk;
import com.appsflyer.AppsFlyerLib;
import com.facebook.LoggingBehavior;
import com.google.android.apps.analytics.MyAnalyticsReceiver;
import com.google.android.firebase.MyFirebaseInstanceIDHelper;
import com.google.android.gms.GoogleGameServiceUtil;
import com.mellaren.of.kings.EmpireActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.engine.GameEngine;
import org.dalvaria.stac.empire.pay.GooglePlayPayment;
import org.dalvaria.stac.empire.publish.AbstractPublishImpl;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class PublishEventsTest extends GameTestBase {

    private ActivityController<EmpireActivity> m_Controller;
    private EmpireActivity m_Game;
    private AbstractPublishImpl m_Publish;

    @Before
    public void startTheGame() throws Exception {
        // The helper's static user id is emptied so a value from an earlier test does not carry
        // into this one.
        setStatic(MyFirebaseInstanceIDHelper.class, "mCurUserId", "");
        m_Controller = startGame();
        m_Game = m_Controller.get();
        m_Publish = m_Game.getPublishImpl();
        // Debug logging makes both SDKs write every event to the log. The log is cleared
        // afterwards so events from game startup are not counted.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppsFlyerLib.getInstance().setDebugLog(true);
        ShadowLog.clear();
    }

    /** The Facebook App Events created since the test began, as the SDK logs them. */
    private static List<JSONObject> facebookEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            if (item.msg.startsWith("Created app event '")) {
                // 19 is the length of the prefix "Created app event '", and the last character is
                // the closing quote, so only the event's JSON is left.
                events.add(new JSONObject(item.msg.substring(19, item.msg.length() - 1)));
            }
        }
        return events;
    }

    /** The AppsFlyer events tracked since the test began, and its tracking starts, as the SDK logs them. */
    private static List<String> appsFlyerEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer_4.8.13")) {
            if (item.msg.startsWith("******* sendTrackingWithEvent: ") || item.msg.startsWith("Starting AppsFlyer Tracking")) {
                // The prefix is removed and everything from the first colon on is cut, leaving the
                // event name. The list is sorted so it can be compared without regard to order.
                events.add(item.msg.replace("******* sendTrackingWithEvent: ", "").replaceFirst(":.*", ""));
            }
        }
        Collections.sort(events);
        return events;
    }

    /** AppsFlyer sends from its own thread: waits until exactly these have been logged, in any order. */
    private static void awaitAppsFlyer(String... expected) throws Exception {
        // The wait ends only on an exact match, so an extra or missing event makes idleUntil fail
        // after its timeout.
        List<String> wanted = new ArrayList<>(Arrays.asList(expected));
        Collections.sort(wanted);
        idleUntil(() -> appsFlyerEvents().equals(wanted));
    }

    @Test
    public void loginCompleteReportsSpendAndHandsTheEngineThePushIdAndCrossPromotion() throws Exception {
        assertEquals("market_global", m_Publish.getPublishChannel());
        // The install referrer carries the cross-promotion flag, and a row inserted through the
        // content provider records the player in a sister app. Both reach the engine at login
        // complete.
        new MyAnalyticsReceiver().onReceive(m_Game, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=sister&dalmelio_cross_promotion=1"));
        ContentValues sister = new ContentValues();
        sister.put("_id", "CurPlayer");
        sister.put("AppName", "lastsurvive");
        sister.put("Uid", "l2s-7");
        Robolectric.setupContentProvider(BFContentProvider.class, "com.typhoon.lastsurvive.contentprovider")
                .insert(Uri.parse("content://com.typhoon.lastsurvive.contentprovider/crosspromotion"), sister);
        GameEngine.payTotalDollar = 12.5;

        m_Publish.triggerEventLoginComplete("u1", "Ann", "7", "");

        // A positive spend total of 12.5 is reported as a spent-credits event with that value to
        // sum.
        assertEquals("fb_mobile_spent_credits", facebookEvents().get(0).getString("_eventName"));
        assertEquals(12.5, facebookEvents().get(0).getDouble("_valueToSum"), 0);
        awaitAppsFlyer("af_login");
        assertNotNull(GameEngine.last("nativeSetGcmRegisterId"));
        // The referrer's query string arrives as a JSON object in the engine's second message. The
        // provider row arrives later, as the last cross-promotion message.
        assertEquals("sendCrossPromotionInfo {\"utm_source\":\"sister\",\"dalmelio_cross_promotion\":\"1\"}",
                GameEngine.inbox().get(1));
        JSONObject fromProvider = new JSONObject(GameEngine.last("sendCrossPromotionInfo"));
        assertEquals("lastsurvive", fromProvider.getString("app_name"));
        assertEquals("l2s-7", fromProvider.getString("l2s_uid"));

        // With a zero total, a second login adds no Facebook event.
        GameEngine.payTotalDollar = 0;
        m_Publish.triggerEventLoginComplete("u2", "Bob", "1", "");
        assertEquals(1, facebookEvents().size());
    }

    @Test
    public void purchaseIsReportedAndLoggedToTheEngineOnlyWithANumericCost() throws Exception {
        m_Publish.triggerEventPurchase("4.99", "gold_1", "order-1", "u1");
        JSONObject purchase = facebookEvents().get(0);
        assertEquals("fb_mobile_purchase", purchase.getString("_eventName"));
        assertEquals(4.99, purchase.getDouble("_valueToSum"), 1e-9);
        assertEquals("USD", purchase.getString("fb_currency"));
        awaitAppsFlyer("af_purchase");
        // The engine gets the cost, as given, after the purchase log tag.
        assertEquals("google_purchase 4.99", GameEngine.last("nativePostEventLog"));

        GameEngine.reset();
        try {
            // With a non-numeric cost, one more Facebook event is logged before the
            // NumberFormatException, 1 becoming 2. AppsFlyer stays at one event and the engine
            // receives nothing.
            m_Publish.triggerEventPurchase("free", "gold_1", "order-2", "u1");
            fail("a non-numeric cost throws");
        } catch (NumberFormatException expected) {
            assertEquals(2, facebookEvents().size());
            assertEquals(1, appsFlyerEvents().size());
            assertTrue(GameEngine.inbox().isEmpty());
        }
    }

    @Test
    public void gameEventsReachFacebookAndAppsFlyerAsTheChannelSays() throws Exception {
        // Twelve calls yield six Facebook events. The repeated init calls, the level-ups, and the
        // null and non-Facebook promotions add none.
        m_Publish.triggerEventCompletedRegistration();
        m_Publish.triggerEventCompletedInit();
        m_Publish.triggerEventCompletedInit();
        m_Publish.triggerEventCompletedTutorial();
        m_Publish.triggerEventAchievedLevel(3);
        m_Publish.triggerEventLevelUp(5);
        m_Publish.triggerEventLevelUp(6);
        m_Publish.triggerEventPromotion("facebook", "2026-12-01");
        m_Publish.triggerEventPromotion(null, "2026-12-01");
        m_Publish.triggerEventPromotion("adwords", "2026-12-01");
        m_Publish.triggerEventPurchaseInit("4.99", "gold_1");
        m_Publish.triggerEventPurchaseCanceled("4.99", "gold_1");

        List<String> names = new ArrayList<>();
        for (JSONObject event : facebookEvents()) {
            names.add(event.getString("_eventName"));
        }
        assertEquals("[fb_mobile_complete_registration, fb_mobile_tutorial_completion, fb_mobile_level_achieved,"
                + " promotion, fb_mobile_initiated_checkout, purchase_canceled]", names.toString());
        assertEquals("3", facebookEvents().get(2).getString("fb_level"));
        assertEquals("facebook", facebookEvents().get(3).getString("type"));
        // AppsFlyer must log exactly these three entries; level 6 appears there and level 5 does
        // not.
        awaitAppsFlyer("af_complete_registration", "Starting AppsFlyer Tracking", "level_achieved_6");
        assertEquals("gold_1", facebookEvents().get(4).getString("fb_content_id"));
    }

    @Test
    public void historyPurchaseQueryRunsOnTheUiThroughThePayment() throws Exception {
        final int[] queries = {0};
        // The payment is replaced by one that only counts queries, so the test sees when the query
        // runs.
        m_Game.m_payment = new GooglePlayPayment(m_Game) {
            @Override
            public void queryPurchaseOrder() {
                queries[0]++;
            }
        };
        // the game's C++ calls from its own thread
        Thread gameThread = new Thread(() -> m_Publish.queryHistoryPurchase());
        gameThread.start();
        gameThread.join();
        // The call from the other thread only posts the query, so it runs once the main looper is
        // idled. With no payment set, nothing runs and nothing is thrown.
        assertEquals(0, queries[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, queries[0]);

        m_Game.m_payment = null;
        m_Publish.queryHistoryPurchase();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, queries[0]);
    }

    @Test
    public void platformLoginSignsIntoPlayGamesWhichFollowsTheGamesStopAndStart() {
        GoogleGameServiceUtil games = GoogleGameServiceUtil.getInstance();
        assertFalse(games.isGoogleSignedIn());
        assertEquals("", games.getGoogleLoginInfo());

        // Platform login signs into Play Games. Stopping the activity signs out, and starting it
        // again signs back in.
        m_Publish.doPlatformLogin();
        assertTrue(games.isGoogleSignedIn());
        assertTrue(games.getGoogleLoginInfo().contains("playerId"));
        games.submitScore(1200);
        games.unlockAchievements("first_win");

        m_Controller.pause().stop();
        assertFalse(games.isGoogleSignedIn());
        m_Controller.start();
        assertTrue(games.isGoogleSignedIn());

        games.doGoogleSignOut();
        assertFalse(games.isGoogleSignedIn());
    }
}

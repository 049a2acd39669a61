package com.dalmelio.dtd.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.firebase.MyFirebaseInstanceIDHelper;
import com.google.firebase.iid.FirebaseInstanceId;

import org.cocos2dx.engine.GameEngine;
import org.dalvaria.notifies.AmazonNotificationManager;
import org.junit.Test;

public class PushIdTest extends GameTestBase {

    @Test
    public void firebaseIdReachesTheEngineOnlyAfterANewUsersLogin() throws Exception {
        // Starts from no current user and no completed login, so the early id below has no user to
        // go with.
        setStatic(MyFirebaseInstanceIDHelper.class, "mCurUserId", "");
        setStatic(MyFirebaseInstanceIDHelper.class, "isUserLoginComplete", false);
        MyFirebaseInstanceIDHelper.setFirebaseInstanceID("early-id");
        assertNull(GameEngine.last("nativeSetGcmRegisterId"));

        MyFirebaseInstanceIDHelper.setUserLoginComplete("u1");
        // The value forwarded at login is the FirebaseInstanceId token, not the early id set
        // before login.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), GameEngine.last("nativeSetGcmRegisterId"));
        MyFirebaseInstanceIDHelper.setFirebaseInstanceID("refreshed-id");
        assertEquals("refreshed-id", GameEngine.last("nativeSetGcmRegisterId"));

        // Clearing the inbox lets the null below show that the repeated login of u1, and the id
        // set after it, sent nothing.
        GameEngine.reset();
        MyFirebaseInstanceIDHelper.setUserLoginComplete("u1");
        MyFirebaseInstanceIDHelper.setFirebaseInstanceID("same-user-id");
        assertNull(GameEngine.last("nativeSetGcmRegisterId"));
    }

    @Test
    public void loginRegistersPushThroughTheGameWithFcmOnTheGlobalMarket() throws Exception {
        startGame();
        // Starting from BAIDU shows that doWhenLogin itself sets FCM, which is read back by
        // reflection below.
        setStatic(AmazonNotificationManager.class, "pushType", AmazonNotificationManager.PushType.BAIDU);
        AmazonNotificationManager.doWhenLogin();
        java.lang.reflect.Field pushType = AmazonNotificationManager.class.getDeclaredField("pushType");
        pushType.setAccessible(true);
        assertEquals(AmazonNotificationManager.PushType.FCM, pushType.get(null));

        AmazonNotificationManager.doWhenRegisteredBaidu("channel-1", "user-1");
        // last drops the call name and returns the arguments joined by a space, so the two ids
        // give "channel-1 user-1".
        assertEquals("channel-1 user-1", GameEngine.last("nativeSetBaiduRegisterId"));
        AmazonNotificationManager.doWhenRegisteredADM("adm-1");
        assertEquals("adm-1", GameEngine.last("nativeSetADMRegisterId"));
    }
}

package com.dalmelio.dtd.gp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.dalmelio.android.sdk.adapter.AudioLiveAdapter;
import com.dalmelio.android.sdk.utils.permission.PermissionActivity;
import com.dalmelio.liveaudio.LiveAudioServer;
import com.dalmelio.util.RequestPermissionAcctivity;
import com.mellaren.of.kings.EmpireActivity;

import org.cocos2dx.engine.GameEngine;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): launches the app as a player would, follows it into the game, then makes a
 * few calls into the Java side as the game's C++ does and prints what the engine stand-in got.
 */
public class GameStartExample extends GameTestBase {

    @Test
    public void start() throws Exception {
        LiveAudioServer server = LiveAudioServer.start();
        Application app = RuntimeEnvironment.getApplication();

        Robolectric.buildActivity(RequestPermissionAcctivity.class).setup();
        // Both permissions are granted on the shadow before the permission activity gets its
        // result; the result itself carries only the storage permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(PermissionActivity.class, nextStarted(PermissionActivity.class)).setup().get()
                .onRequestPermissionsResult(64, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new int[]{PackageManager.PERMISSION_GRANTED});
        EmpireActivity game = Robolectric.buildActivity(EmpireActivity.class, nextStarted(EmpireActivity.class)).setup().get();
        System.out.println("launched " + game.getLocalClassName() + ", channel " + game.getPublishChannelName());

        AudioLiveAdapter.login("dtd", 7, "u1", "Ann", "g-1");
        idleUntil(() -> GameEngine.last("onAudioLiveServicesLoginSuccess") != null);
        AudioLiveAdapter.createRoom("ann-room");
        // Creating a room reports both its success and a user-count update; both are awaited
        // before the room list is asked for.
        idleUntil(() -> GameEngine.last("onAudioLiveServicesHandle eALS_Event_CreateRoomSuccess") != null);
        idleUntil(() -> GameEngine.last("onAudioLiveServicesHandle eALS_Event_UserCountUpdated") != null);
        AudioLiveAdapter.getRoomList();
        idleUntil(() -> GameEngine.last("onAudioLiveServicesHandle eALS_Event_GetRoomList") != null);
        // A numeric cost string is used here, since the purchase event parses it as a number.
        game.getPublishImpl().triggerEventPurchase("4.99", "gold_1", "order-1", "u1");

        System.out.println("engine stand-in inbox:");
        for (String message : GameEngine.inbox()) {
            System.out.println("  " + message);
        }
        AudioLiveAdapter.removeRoom();
        server.stop();
    }
}

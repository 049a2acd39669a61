package com.dalmelio.dtd.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dalmelio.android.sdk.adapter.AudioLiveAdapter;
import com.dalmelio.android.sdk.adapter.AudioLiveAdapter.HandleType;
import com.dalmelio.android.sdk.service.chat.PrivateChatService;
import com.dalmelio.android.sdk.service.live.audio.PlayService;
import com.dalmelio.android.sdk.service.live.audio.PushService;
import com.dalmelio.android.sdk.utils.CustomWebSocketClient;
import com.dalmelio.android.sdk.utils.Md5Util;
import com.dalmelio.android.sdk.utils.permission.PermissionActivity;
import com.dalmelio.liveaudio.LiveAudioServer;
import com.mellaren.of.kings.EmpireActivity;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePusher;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import org.cocos2dx.engine.GameEngine;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class LiveAudioTest extends GameTestBase {

    /**
     * The permissions that room operations can ask for. The setup grants all three, so rooms
     * normally skip the permission activity; one test denies them.
     */
    private static final String[] ROOM_PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private final Application m_App = RuntimeEnvironment.getApplication();
    private LiveAudioServer m_Server;
    private ActivityController<EmpireActivity> m_Controller;
    /**
     * The host socket's callbacks run on the WebSocket client thread while the test thread reads
     * this list, so it needs a concurrent list.
     */
    private final List<String> m_HostInbox = new CopyOnWriteArrayList<>();

    @Before
    public void startServiceAndGame() throws Exception {
        m_Server = LiveAudioServer.start();
        shadowOf(m_App).grantPermissions(ROOM_PERMISSIONS);
        m_Controller = startGame();
    }

    @After
    public void stopService() throws Exception {
        m_Server.stop();
    }

    /**
     * GameEngine.last returns what follows the prefix in the latest matching message. For a
     * create-room success that is the JSON payload parsed by the tests.
     */
    private static String awaitEvent(HandleType type) throws Exception {
        String prefix = "onAudioLiveServicesHandle " + type.name();
        idleUntil(() -> GameEngine.last(prefix) != null);
        return GameEngine.last(prefix);
    }

    private static void login() throws Exception {
        assertTrue(AudioLiveAdapter.login("dtd", 7, "u1", "Ann", "g-1"));
        idleUntil(() -> GameEngine.last("onAudioLiveServicesLoginSuccess") != null);
    }

    /**
     * Advances the looper clock by the given seconds, running the delayed tasks that fall due,
     * such as periodic updates and reconnect timers.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Writes the body as UTF-8 only when one is given and parses the whole reply as one JSON
     * object. HttpURLConnection throws an IOException from getInputStream on an error status.
     */
    private static JSONObject call(String method, String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Another player, uid h1, logs in, opens a room and sits in its chat; returns the session. */
    private JSONObject hostARoom() throws Exception {
        // The checksum is the MD5 of game id, server id, user id and timestamp in seconds,
        // followed by a fixed key.
        long now = System.currentTimeMillis() / 1000;
        JSONObject login = new JSONObject().put("gameid", "dtd").put("serverid", "7").put("userid", "h1")
                .put("googleid", "").put("timestamp", now).put("checksum", Md5Util.getMd5("dtd7h1" + now + "YOUR_PRIVATE_KEY"))
                .put("oauth", new JSONObject().put("name", "Host"));
        String token = call("POST", "http://social.service.example:1932/user_login", login.toString()).getString("token");
        JSONObject session = call("POST", "http://group-api.example:1932/create_session?token=" + token,
                new JSONObject().put("payload", "host-room").put("components",
                        new JSONArray().put("streaming_audio").put("chat_room")).toString());
        // The owner socket URL is read from the second component, which relies on the server
        // returning the components in the order they were requested.
        WebSocketClient host = new WebSocketClient(new URI(session.getJSONArray("components").getJSONObject(1)
                .getJSONObject("data").getString("owner_url"))) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { m_HostInbox.add(message); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        assertTrue(host.connectBlocking());
        // The socket is kept so a test can later send chat messages as the host.
        m_HostSocket = host;
        return session;
    }

    private WebSocketClient m_HostSocket;

    /** Calls as the game's C++ side does, from its own thread, while the UI thread runs. */
    private static boolean fromGameThread(Callable<Boolean> call) throws Exception {
        // The FutureTask runs on a thread named as the GL thread, while idleUntil keeps the main
        // looper running. That lets the call finish even if it waits for work posted to the UI
        // thread. task.get rethrows a failure as an ExecutionException.
        FutureTask<Boolean> task = new FutureTask<>(call);
        new Thread(task, "GLThread").start();
        idleUntil(task::isDone);
        return task.get();
    }

    /** The recorder of the publisher's mic volume reading; null while no reading runs. */
    private static Object micRecorder() {
        // Reflection failures become an AssertionError because the method is used inside a
        // BooleanSupplier lambda, which cannot throw checked exceptions.
        try {
            return getField(getField(PushService.getInstance(RuntimeEnvironment.getApplication()), "volumnDetecter"), "mAudioRecord");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * createRoom is refused before login. After the server is stopped, a new login reports a
     * failure with an empty payload instead of a success.
     */
    @Test
    public void loginGivesTheUsersFlagsAndAnUnreachableServiceAFailure() throws Exception {
        assertFalse(AudioLiveAdapter.createRoom("before login"));
        login();
        assertEquals("false true", GameEngine.last("onAudioLiveServicesLoginSuccess"));

        m_Server.stop();
        AudioLiveAdapter.login("dtd", 7, "u1", "Ann", "g-1");
        assertEquals("", awaitEvent(HandleType.eALS_Event_LoginFailure));
    }

    @Test
    public void createdRoomPublishesChatsPingsAndIsListedUntilRemoved() throws Exception {
        login();
        // The room is created from a non-UI thread, as native code would create it, and the call
        // itself must return true.
        assertTrue(fromGameThread(() -> AudioLiveAdapter.createRoom("ann-room")));
        JSONObject created = new JSONObject(awaitEvent(HandleType.eALS_Event_CreateRoomSuccess));
        String sessionId = created.getString("session_id");
        assertEquals("ann-room", created.getString("payload"));
        assertEquals("Ann", created.getJSONObject("roominfo").getString("name"));
        TXLivePusher pusher = getField(PushService.getInstance(m_App), "m_Pusher");
        assertTrue(pusher.isPushing());
        assertEquals("rtmp://127.0.0.1/live/" + sessionId, pusher.getPushUrl());
        idleUntil(AudioLiveAdapter::isChatReady);

        // Sixty seconds of looper time are enough for the room's periodic update, which
        // GroupService logs as "update room".
        idleFor(60);
        idleUntil(() -> !ShadowLog.getLogsForTag("GroupService").stream().noneMatch(l -> l.msg.equals("update room")));

        AudioLiveAdapter.getRoomList();
        assertTrue(awaitEvent(HandleType.eALS_Event_GetRoomList).contains(sessionId));
        AudioLiveAdapter.getCurrentRoom();
        assertTrue(awaitEvent(HandleType.eALS_Event_GetCurrentRoom).contains(sessionId));
        AudioLiveAdapter.getAnchorList();
        assertTrue(awaitEvent(HandleType.eALS_Event_GetAnchorList).contains(sessionId));

        // After removal, the stream stays stopped across pause and resume, and another minute
        // brings no chat client and no GroupService log. An anchor list asked for after that no
        // longer contains the session.
        AudioLiveAdapter.removeRoom();
        idleUntil(() -> !pusher.isPushing());
        m_Controller.pause();
        m_Controller.resume();
        assertFalse(pusher.isPushing());
        ShadowLog.clear();
        idleFor(60);
        assertNull(getField(PrivateChatService.getInstance(), "m_Client"));
        assertTrue(ShadowLog.getLogsForTag("GroupService").isEmpty());
        GameEngine.reset();
        AudioLiveAdapter.getAnchorList();
        assertFalse(awaitEvent(HandleType.eALS_Event_GetAnchorList).contains(sessionId));
    }

    @Test
    public void joinedRoomPlaysChatsPollsReconnectsAndStopsOnLeave() throws Exception {
        JSONObject session = hostARoom();
        login();
        AudioLiveAdapter.joinRoom(session.getString("session_id"));
        JSONObject joined = new JSONObject(awaitEvent(HandleType.eALS_Event_JoinRoomSuccess));
        // At join time only the host counts as online. The count rises to 2 once this user has
        // joined the chat room.
        assertEquals(1, joined.getInt("online_numb"));
        assertEquals("h1", joined.getJSONObject("ownerinfo").getString("uid"));
        TXLivePlayer player = getField(PlayService.getInstance(m_App), "m_Player");
        assertTrue(player.isPlaying());
        assertEquals(session.getJSONArray("components").getJSONObject(0).getJSONObject("data").getString("play_url"),
                player.getPlayUrl());

        assertTrue(new JSONObject(awaitEvent(HandleType.eALS_Event_UserJoinChatRoom)).getString("uid").equals("u1"));
        assertEquals("2", awaitEvent(HandleType.eALS_Event_UserCountUpdated));
        AudioLiveAdapter.sendChatMessage("hello");
        // The host sees the chat text as a TXT message, and the test reads the last message in its
        // inbox.
        idleUntil(() -> m_HostInbox.stream().anyMatch(m -> m.contains("\"TXT\"")));
        assertEquals("hello", new JSONObject(m_HostInbox.get(m_HostInbox.size() - 1)).getJSONObject("payload").getString("message"));
        m_HostSocket.send(new JSONObject().put("type", "TXT").put("from", new JSONObject().put("uid", "h1"))
                .put("payload", new JSONObject().put("message", "welcome")).toString());
        idleUntil(() -> GameEngine.last("onAudioLiveServicesReceiveChatMessage") != null);
        // A host message reaches the engine as the sender JSON followed by a space and the text.
        assertTrue(GameEngine.last("onAudioLiveServicesReceiveChatMessage").endsWith("\"h1\"} welcome"));

        GameEngine.reset();
        idleFor(10);
        assertEquals("2", awaitEvent(HandleType.eALS_Event_UserCountUpdated));

        CustomWebSocketClient dropped = getField(PrivateChatService.getInstance(), "m_Client");
        // Code 1006 marks an abnormal WebSocket closure. The chat then reports not ready, and
        // within ten more seconds it reconnects and rejoins the room.
        dropped.closeConnection(1006, "dropped");
        idleUntil(() -> !AudioLiveAdapter.isChatReady());
        GameEngine.reset();
        idleFor(10);
        awaitEvent(HandleType.eALS_Event_UserJoinChatRoom);
        assertTrue(AudioLiveAdapter.isChatReady());
        // the same 10 seconds ran a poll too: its answer comes before leaving
        idleUntil(() -> GameEngine.inbox().stream().filter(m -> m.contains("UserCountUpdated")).count() == 2);

        // After leaving, the player stops and the chat client is dropped. Twenty seconds of looper
        // time, plus a short sleep and idle for answers still on the network, must bring no engine
        // message at all.
        AudioLiveAdapter.leaveRoom();
        assertFalse(player.isPlaying());
        assertNull(getField(PrivateChatService.getInstance(), "m_Client"));
        GameEngine.reset();
        idleFor(20);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameEngine.inbox().toString(), GameEngine.inbox().isEmpty());
    }

    /**
     * The chat drops, so a reconnect is pending, and the user leaves before it fires. A failing
     * join follows, and ten seconds later no chat client has been reopened for the left room.
     */
    @Test
    public void aReconnectPendingWhenLeavingDoesNotReopenTheLeftRoom() throws Exception {
        JSONObject session = hostARoom();
        login();
        AudioLiveAdapter.joinRoom(session.getString("session_id"));
        idleUntil(AudioLiveAdapter::isChatReady);
        ((CustomWebSocketClient) getField(PrivateChatService.getInstance(), "m_Client")).closeConnection(1006, "dropped");
        idleUntil(() -> !AudioLiveAdapter.isChatReady());
        AudioLiveAdapter.leaveRoom();
        AudioLiveAdapter.joinRoom("no-such-session");
        awaitEvent(HandleType.eALS_Event_FatalError);
        idleFor(10);
        assertNull(getField(PrivateChatService.getInstance(), "m_Client"));
    }

    @Test
    public void followingNeedsAnAnchorAndJoiningNeedsAListedRoom() throws Exception {
        hostARoom();
        login();
        // Following succeeds for the hosting user, fails for a user id that hosts nothing, and
        // joining an unknown session is a fatal error.
        AudioLiveAdapter.operateFollow("7", "h1", true);
        awaitEvent(HandleType.eALS_Event_OperateFollowSuccess);
        AudioLiveAdapter.operateFollow("7", "nobody", true);
        awaitEvent(HandleType.eALS_Event_OperateFollowFailure);

        AudioLiveAdapter.joinRoom("no-such-session");
        awaitEvent(HandleType.eALS_Event_FatalError);
    }

    @Test
    public void roomsGoOnOnceTheUserGrantsAndFailOnADenial() throws Exception {
        shadowOf(m_App).denyPermissions(ROOM_PERMISSIONS);
        login();
        // The first round denies the request and the second grants it. The engine gets a fatal
        // error with an empty payload for the first createRoom, and a create success for the
        // second.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            AudioLiveAdapter.createRoom("ann-room");
            Intent request = nextStarted(PermissionActivity.class);
            // Creating a room asks for only these two of the three room permissions.
            String[] asked = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            Robolectric.buildActivity(PermissionActivity.class, request).setup().get()
                    .onRequestPermissionsResult(64, asked, new int[]{answer, answer});
        }
        assertEquals("", awaitEvent(HandleType.eALS_Event_FatalError));
        awaitEvent(HandleType.eALS_Event_CreateRoomSuccess);

        GameEngine.reset();
        // Joining asks for phone-state permission, and denying it ends in a fatal error; the null
        // session is never reached.
        AudioLiveAdapter.joinRoom(null);
        Robolectric.buildActivity(PermissionActivity.class, nextStarted(PermissionActivity.class)).setup().get()
                .onRequestPermissionsResult(64, new String[]{Manifest.permission.READ_PHONE_STATE},
                        new int[]{PackageManager.PERMISSION_DENIED});
        awaitEvent(HandleType.eALS_Event_FatalError);
    }

    @Test
    public void pauseResumeDestroyAndPhoneCallsDriveTheStreams() throws Exception {
        JSONObject session = hostARoom();
        login();
        AudioLiveAdapter.createRoom("ann-room");
        awaitEvent(HandleType.eALS_Event_CreateRoomSuccess);
        AudioLiveAdapter.joinRoom(session.getString("session_id"));
        awaitEvent(HandleType.eALS_Event_JoinRoomSuccess);
        TXLivePusher pusher = getField(PushService.getInstance(m_App), "m_Pusher");
        TXLivePlayer player = getField(PlayService.getInstance(m_App), "m_Player");

        TelephonyManager phone = (TelephonyManager) m_App.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses publishing and mutes playback, and returning to idle undoes both.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(pusher.isPaused());
        assertTrue(player.isMute());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(pusher.isPaused());
        assertFalse(player.isMute());

        AudioManager audio = (AudioManager) m_App.getSystemService(Context.AUDIO_SERVICE);
        // The adapter's mute state follows the music stream volume: 0 reads as muted and 5 as not
        // muted.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        assertTrue(AudioLiveAdapter.isMute());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertFalse(AudioLiveAdapter.isMute());

        // Pausing the activity stops both streams, and the mic volume reader lets go of its
        // recorder in the background, hence the wait. Resuming restarts the streams and the
        // reader.
        m_Controller.pause();
        assertFalse(pusher.isPushing());
        assertFalse(player.isPlaying());
        idleUntil(() -> micRecorder() == null);
        m_Controller.resume();
        assertTrue(pusher.isPushing());
        assertTrue(player.isPlaying());
        assertNotNull(micRecorder());

        // A room left while paused is not played again on resume. Destroying the activity leaves
        // both streams stopped.
        m_Controller.pause();
        AudioLiveAdapter.leaveRoom();
        m_Controller.resume();
        assertFalse(player.isPlaying());
        m_Controller.pause().stop().destroy();
        assertFalse(pusher.isPushing());
        assertFalse(player.isPlaying());
    }
}

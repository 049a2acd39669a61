/*
 * A singleton that turns GroupService room callbacks (create, join, leave, remove, list, session
 * update) into calls on an IPrivateChatServiceCallback, and keeps one websocket to the chat room.
 * On create or join it takes the CHAT component's room id and URL from the response, stores them
 * and opens the socket; onOpen then announces ONLINE, and incoming ONLINE and TXT frames are
 * parsed and forwarded to the handler. A socket close or error schedules a reconnect 10 seconds
 * later unless GroupService is in LEAVE_ROOM or REMOVE_ROOM, and leave or remove clears the stored
 * room so a queued reconnect does nothing. After a join, session info is requested 10 seconds
 * later, and the next request is queued only from onUpdateSessionSuccess. init must run first, or
 * events are dropped.
 */
package com.dalmelio.android.sdk.service.chat;

import android.os.Handler;
import android.support.annotation.MainThread;
import android.util.Log;

import com.dalmelio.android.sdk.service.group.GroupService;
import com.dalmelio.android.sdk.service.group.IGroupServiceCallback;
import com.dalmelio.android.sdk.service.user.UserService;
import com.dalmelio.android.sdk.utils.CustomWebSocketClient;
import com.dalmelio.android.sdk.utils.ICustomWebSocketHandler;

import java.net.URI;

import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateChatService implements ICustomWebSocketHandler, IChatService, IGroupServiceCallback {
    private static final String TAG = "PrivateChatService";

    /**
     * Created lazily by getInstance and never reset, so the handler and socket live as long as the
     * process.
     */
    private static PrivateChatService m_Instance = null;

    /**
     * Set by init. Every forward to the app checks it for null, so events that arrive before init
     * are dropped.
     */
    private volatile IPrivateChatServiceCallback handler;
    /**
     * Methods copy this to a local before checking isOpen, so a reassignment between the check and
     * the use cannot swap the socket under them.
     */
    private volatile CustomWebSocketClient m_Client;
    /**
     * An empty value means there is no room, which makes the reconnect runnable return without
     * connecting. It is filled from owner_url on create and from room_url on join.
     */
    private volatile String ownerUrl = "";
    /**
     * Follows the same empty-means-no-room rule, and is also copied into the client's RoomId for
     * outgoing frames.
     */
    private volatile String roomId = "";
    private volatile boolean updateRoomStart = false;
    /**
     * True only after the ONLINE announcement has been sent on the current socket. It is cleared
     * when a reconnect is scheduled while that socket is not open.
     */
    private volatile boolean ready = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the singleton, so
     * delayed runnables run through that thread's queue.
     */
    private Handler reconnectSocketHandler = new Handler();
    /**
     * Posted by startReconnectSocket. When it runs it gives up if the group is leaving or removing
     * or the stored room was cleared, and otherwise reconnects to the stored room.
     */
    private Runnable reconnectSocketRunnable = new Runnable() {
        @Override
        public void run() {
            GroupService.getInstance().runOnTheSameThread(new Runnable() {
                @Override
                public void run() {
                    if (GroupService.getInstance().getCurState() == GroupService.OperationState.LEAVE_ROOM
                            || GroupService.getInstance().getCurState() == GroupService.OperationState.REMOVE_ROOM) {
                        return;
                    }
                    // Leave and remove clear both fields, so a run that was already dispatched
                    // when they ran still does nothing.
                    if (ownerUrl.equals("") || roomId.equals("")) {
                        return;
                    }
                    // connectToChatRoom returns early when an open socket already points at this
                    // URL, so extra queued runs are harmless then.
                    connectToChatRoom(roomId ,ownerUrl);
                }
            });
        }
    };

    private Handler m_UpdateRoomHandler = new Handler();
    /**
     * Runs 10 s after startUpdateSessionInfo. It only asks GroupService for session info, and
     * nothing here queues another run.
     */
    private Runnable m_UpdateRoomRunnable = new Runnable() {
        @Override
        public void run() {
            GroupService.getInstance().runOnTheSameThread(new Runnable() {
                @Override
                public void run() {
                    updateRoom();
                }
            });
        }
    };

    private PrivateChatService(){

    }

    public static PrivateChatService getInstance() {
        if(m_Instance == null){
            m_Instance = new PrivateChatService();
        }
        return m_Instance;
    }

    /**
     * Replaces any earlier callback. Passing null silences every forward.
     */
    public void init(IPrivateChatServiceCallback handler) {
        this.handler = handler;
    }

    public boolean getReady(){
        return this.ready;
    }

    @Override
    public String getChatType() {
        // In this class the value only appears in log messages.
        return "CHAT_TYPE_LIVE";
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        // The socket callback is handed to GroupService.runOnTheSameThread, and m_Client is
        // re-read there because it may have been replaced or dropped by then.
        GroupService.getInstance().runOnTheSameThread(new Runnable() {
            @Override
            public void run() {
                CustomWebSocketClient client = m_Client;
                // A socket that is gone or closed when this runs gets a reconnect scheduled
                // instead of an announcement.
                if (client == null || !client.isOpen()) {
                    Log.e(TAG, "have not connect to room of type:" + getChatType());
                    startReconnectSocket();
                    return;
                }

                try {
                    // The from block carries the current user's identity and the room id, while
                    // the to block leaves the user fields blank and names only the room.
                    JSONObject chatData = new JSONObject();
                    chatData.put("type", "ONLINE");
                    JSONObject from = new JSONObject();
                    from.put("name",  UserService.getInstance().getCurUserInfo().getM_UserName());
                    from.put("gameid",  UserService.getInstance().getCurUserInfo().getM_GameId());
                    from.put("serverid",  UserService.getInstance().getCurUserInfo().getM_ServerId());
                    from.put("uid",  UserService.getInstance().getCurUserInfo().getM_UserId());
                    from.put("room_id",  client.RoomId);
                    chatData.put("from", from);
                    JSONObject to = new JSONObject();
                    to.put("gameid", "");
                    to.put("serverid", "");
                    to.put("uid", "");
                    to.put("room_id",  client.RoomId);
                    chatData.put("to", to);
                    Log.d(TAG, "ws send: " + chatData.toString());
                    client.send(chatData.toString());
                    // This is set only after send returns. Any exception while building or sending
                    // leaves ready unchanged and schedules a reconnect.
                    ready = true;
                } catch (Exception ex) {
                    startReconnectSocket();
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onMessage(final String message) {
        Log.d(TAG, "ws recv: " + message);
        GroupService.getInstance().runOnTheSameThread(new Runnable() {
            @Override
            public void run() {
                // With no handler the frame is logged above and then dropped.
                if (handler != null) {
                    try {
                        JSONObject res = new JSONObject(message);
                        // getString and getJSONObject throw when type or from is missing, and the
                        // catch routes that to onError, so a malformed frame schedules a reconnect
                        // unless the group is leaving or removing.
                        String type = res.getString("type");
                        JSONObject from = res.getJSONObject("from");
                        // ONLINE frames carry the room total in online_numb. The sender is
                        // reported as joined first and the count second. Types other than ONLINE
                        // and TXT are ignored.
                        if ("ONLINE".equals(type)) {
                            int curUserCount = res.getInt("online_numb");
                            handler.onUserJoinChatRoom(from);
                            handler.onUserCountUpdated(curUserCount);
                        } else if ("TXT".equals(type)) {
                            String mes = res.getJSONObject("payload").getString("message");
                            handler.receiveChat(from, mes);
                        }
                    } catch (Exception ex) {
                        onError(ex);
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onFragment(Framedata fragment) {

    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // Remote and local closes are treated alike. This includes the close that
        // connectToChatRoom makes when it replaces a socket, and the later run returns early if
        // the new socket is open at the same URL by then.
        if (GroupService.getInstance().getCurState() != GroupService.OperationState.REMOVE_ROOM
                && GroupService.getInstance().getCurState() != GroupService.OperationState.LEAVE_ROOM) {
            startReconnectSocket();
        }
    }

    @Override
    public void onError(Exception ex) {
        // Besides socket errors, this also receives frame parse failures and failed connects from
        // this class, so each of them leads to a retry.
        if (GroupService.getInstance().getCurState() != GroupService.OperationState.REMOVE_ROOM
                && GroupService.getInstance().getCurState() != GroupService.OperationState.LEAVE_ROOM) {
            startReconnectSocket();
        }
    }

    /**
     * If several components are CHAT, the last one wins. An empty components array reports
     * failure, while a non-empty array with no CHAT component reports nothing. A missing key
     * throws JSONException, which reports failure.
     */
    @Override
    public void onCreateRoomSuccess(JSONObject data) {
        try {
            JSONArray components = data.getJSONArray("components");
            if (components.length() >= 1) {
                JSONObject joChatRoom = null;
                for (int i = 0; i < components.length(); i++) {
                    JSONObject jo = components.getJSONObject(i);
                    if (jo.getString("service_name").equals(GroupService.GroupType.CHAT.toString())) {
                        joChatRoom = jo.getJSONObject("data");
                    }
                }
                if (joChatRoom != null) {
                    String sessionId = data.getString("session_id");
                    String payload = data.getString("payload");
                    JSONObject roomInfo = GroupService.getInstance().getRoomInfo(sessionId).toJsonObject();
                    ownerUrl = joChatRoom.getString("owner_url");
                    roomId = joChatRoom.getString("room_id");
                    // The connect is started before the handler hears of success. The socket opens
                    // later, and ONLINE is sent from onOpen.
                    connectToChatRoom(roomId, ownerUrl);
                    JSONObject successObj = new JSONObject();
                    successObj.put("session_id", sessionId);
                    successObj.put("payload", payload);
                    successObj.put("room_id", roomId);
                    successObj.put("roominfo", roomInfo);
                    if (handler != null) {
                        handler.onCreateRoomSuccess(successObj);
                    }
                }
            } else {
                if (handler != null) {
                    handler.onCreateRoomFailure();
                }
            }
        } catch (JSONException e) {
            if (handler != null) {
                handler.onCreateRoomFailure();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateRoomFailure(JSONObject data) {
        if (handler != null) {
            handler.onCreateRoomFailure();
        }
    }

    /**
     * Drops a pending reconnect and the stored room, then closes and drops the socket. onClose
     * skips reconnecting while GroupService is in REMOVE_ROOM or LEAVE_ROOM.
     */
    @Override
    public void onRemoveRoomSuccess(JSONObject data) {
        reconnectSocketHandler.removeCallbacks(reconnectSocketRunnable);
        ownerUrl = "";
        roomId = "";
        if (m_Client == null) {
            Log.e(TAG, "onRemoveRoomSuccess have not connect to room of type:" + getChatType());
            return;
        }

        m_Client.close();
        m_Client = null;
    }

    @Override
    public void onRemoveRoomFailure(JSONObject data) {
        // A failed remove tears down the same local state as a success.
        onRemoveRoomSuccess(data);
    }

    /**
     * Unlike create, the join data is nested under session, its URL key is room_url rather than
     * owner_url, and online_numb and userinfo are required. Any missing key reaches the broad
     * catch and reports join failure.
     */
    @Override
    public void onJoinRoomSuccess(JSONObject data) {
        try {
            if (!data.has("session")) {
                if (handler != null) {
                    handler.onJoinRoomFailure();
                }
                return;
            }
            JSONArray components = data.getJSONObject("session").getJSONArray("components");
            if (components.length() >= 1) {
                JSONObject joChatRoom = null;
                for (int i = 0; i < components.length(); i++) {
                    JSONObject jo = components.getJSONObject(i);
                    if (jo.getString("service_name").equals(GroupService.GroupType.CHAT.toString())) {
                        joChatRoom = jo.getJSONObject("data");
                    }
                }
                if (joChatRoom != null) {
                    String sessionId = data.getJSONObject("session").getString("session_id");
                    String payload = data.getJSONObject("session").getString("payload");
                    ownerUrl = joChatRoom.getString("room_url");
                    roomId = joChatRoom.getString("room_id");
                    int curUserCount = joChatRoom.getInt("online_numb");
                    JSONObject roomInfo = GroupService.getInstance().getRoomInfo(sessionId).toJsonObject();
                    JSONObject ownerInfo = data.getJSONObject("session").getJSONObject("userinfo");
                    connectToChatRoom(roomId, ownerUrl);
                    JSONObject successObj = new JSONObject();
                    successObj.put("session_id", sessionId);
                    successObj.put("online_numb", curUserCount);
                    successObj.put("room_id", roomId);
                    successObj.put("room_url", ownerUrl);
                    successObj.put("payload", payload);
                    successObj.put("roominfo", roomInfo);
                    successObj.put("ownerinfo", ownerInfo);
                    // Polling is started before the handler is told of the join.
                    startUpdateSessionInfo();
                    if (handler != null) {
                        handler.onJoinRoomSuccess(successObj);
                    }
                }
            } else {
                Log.e(TAG, "get room list array error.");
                if (handler != null) {
                    handler.onJoinRoomFailure();
                }
            }
        } catch (Exception e) {
            if (handler != null) {
                handler.onJoinRoomFailure();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onJoinRoomFailure(JSONObject data) {
        if (handler != null) {
            handler.onJoinRoomFailure();
        }
    }

    @Override
    public void onLeaveRoomSuccess(JSONObject data) {
        // Polling and a pending reconnect are stopped and the room forgotten first, so they stop
        // even when no socket exists.
        stopUpdateSessionInfo();
        reconnectSocketHandler.removeCallbacks(reconnectSocketRunnable);
        ownerUrl = "";
        roomId = "";
        if (m_Client == null) {
            Log.e(TAG, "onLeaveRoomSuccess have not connect to room of type:" + getChatType());
            return;
        }

        m_Client.close();
        m_Client = null;
    }

    @Override
    public void onLeaveRoomFailure(JSONObject data) {
        // A failed leave tears down the same local state as a success.
        onLeaveRoomSuccess(data);
    }

    @Override
    public void onPingRoomSuccess(JSONObject data) {

    }

    @Override
    public void onPingRoomFailure(JSONObject data) {

    }

    /**
     * Each CHAT component's online_numb is sent to the handler before the next poll is queued 10 s
     * out. Any parse error goes to onUpdateSessionFailure, which stops polling until the next
     * join.
     */
    @Override
    public void onUpdateSessionSuccess(JSONObject data) {
        try {
            JSONArray arr = data.getJSONArray("components");
            for (int i=0; i<arr.length(); i++) {
                JSONObject jo = arr.getJSONObject(i);
                if (jo.getString("service_name").equals(GroupService.GroupType.CHAT.toString())) {
                    int userCount = jo.getJSONObject("data").getInt("online_numb");
                    if (handler != null) {
                        handler.onUserCountUpdated(userCount);
                    }
                }
            }
            // The next poll is queued only after the whole reply has parsed.
            startUpdateSessionInfo();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            onUpdateSessionFailure(data);
        }
    }

    @Override
    public void onUpdateSessionFailure(JSONObject data) {
        Log.d(TAG, "onUpdateSessionFailure");
        // Removes the queued poll. Nothing restarts polling except another successful join.
        stopUpdateSessionInfo();
        if (handler != null) {
            handler.onUpdateSessionFailure();
        }
    }

    /**
     * The loop runs to total_numb, not to the length of session_list. For example, total_numb 3
     * with a 2-entry list throws at index 2, and the handler gets onGetRoomListFailure instead of
     * a partial list.
     */
    @Override
    public void onGetRoomListSuccess(JSONObject data) {
        try {
            int roomCount = data.getInt("total_numb");
            // Zero rooms is reported as a failure, not as an empty list.
            if (roomCount < 1) {
                Log.d(TAG, "get room count < 1");
                if (handler != null) {
                    handler.onGetRoomListFailure();
                }
                return;
            }

            JSONArray sessionList = data.getJSONArray("session_list");
            JSONArray roomList = new JSONArray();
            for (int i=0; i<roomCount; i++) {
                JSONObject sessionInfo = sessionList.getJSONObject(i);
                // Entries without a session object are skipped, so the result can be shorter than
                // total_numb.
                if(!sessionInfo.has("session"))
                    continue;
                JSONObject session = sessionInfo.getJSONObject("session");
                JSONObject room = new JSONObject();
                // Keys are renamed for the app, session_id to sessionId and payload to userData.
                room.put("sessionId", session.get("session_id"));
                room.put("userData", session.get("payload"));
                JSONArray components = session.getJSONArray("components");
                if(components != null){
                    JSONObject o = null;
                    for(int j=0;j<components.length();j++){
                        o = (JSONObject)components.get(j);
                        String serviceName = o.getString("service_name");
                        // A room with no CHAT component is listed without online_numb.
                        if(serviceName.equals(GroupService.GroupType.CHAT.toString())){
                            room.put("online_numb", o.getJSONObject("data").getInt("online_numb"));
                        }
                    }
                }
                roomList.put(room);
            }
            if (handler != null) {
                handler.onGetRoomListSuccess(roomList);
            }
        } catch (Exception e) {
            if (handler != null) {
                handler.onGetRoomListFailure();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onGetRoomListFailure(JSONObject data) {
        if (handler != null) {
            handler.onGetRoomListFailure();
        }
    }

    @Override
    public void onGetCurrentRoomSuccess(JSONObject data) {

    }

    @Override
    public void onGetCurrentRoomFailure(JSONObject data) {

    }

    @Override
    public void onOperateFollowSuccess() {

    }

    @Override
    public void onOperateFollowFailure() {

    }

    /**
     * Uses the same envelope as the ONLINE frame plus payload.message. It does not check ready, so
     * text can go out before ONLINE has been sent. With no open socket, and on errors, the message
     * is only logged and the handler hears nothing.
     */
    public void sendChat(String message) {
        CustomWebSocketClient client = m_Client;
        if (client == null || !client.isOpen()) {
            Log.e(TAG, "have not connect to room of type:" + getChatType());
            return;
        }

        JSONObject chatData = new JSONObject();
        try {
            chatData.put("type", "TXT");
            JSONObject from = new JSONObject();
            from.put("name",  UserService.getInstance().getCurUserInfo().getM_UserName());
            from.put("gameid",  UserService.getInstance().getCurUserInfo().getM_GameId());
            from.put("serverid",  UserService.getInstance().getCurUserInfo().getM_ServerId());
            from.put("uid",  UserService.getInstance().getCurUserInfo().getM_UserId());
            from.put("room_id",  client.RoomId);
            chatData.put("from", from);
            JSONObject to = new JSONObject();
            to.put("gameid", "");
            to.put("serverid", "");
            to.put("uid", "");
            to.put("room_id",  client.RoomId);
            chatData.put("to", to);
            JSONObject payload = new JSONObject();
            payload.put("message", message);
            chatData.put("payload", payload);
            client.send(chatData.toString());
        } catch (Exception e) {
            Log.e(TAG, "sendChat error : " + message);
            e.printStackTrace();
        }
    }

    /**
     * Only the URL is compared, not roomId. For example, a reconnect run with the socket still
     * open at the same URL is a no-op, while a closed socket is replaced.
     */
    @MainThread
    private void connectToChatRoom(String roomId, String roomUrl) {
        if (m_Client != null) {
            if (m_Client.isOpen()) {
                String clientUrl = m_Client.getURI().toString();
                if (clientUrl.equals(roomUrl)) {
                    return;
                }
            }
            // This is reached when the old socket is closed or points at another URL. Its close
            // can reach onClose and schedule a reconnect unless the group is leaving or removing.
            Log.e(TAG, "connectToChatRoom failed, m_Client is not closed.");
            m_Client.close();
            m_Client = null;
        }

        URI uri;
        try {
            uri = new URI(roomUrl);
            m_Client = new CustomWebSocketClient(uri, this);
            m_Client.RoomId = roomId;

            // The lost-connection check runs on a 30-second interval, and TCP no-delay sends small
            // chat frames without batching.
            m_Client.setConnectionLostTimeout(30);
            m_Client.setTcpNoDelay(true);

            // connect does not wait for the handshake. The result arrives later through onOpen,
            // onClose or onError.
            m_Client.connect();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            // A bad URL or a failed setup goes through onError and is retried 10 s later unless
            // the group is leaving or removing.
            onError(e);
        }
    }

    /**
     * Clears ready unless the socket is still open, and retries in 10 seconds. The runnable
     * re-checks the group state and the stored room before connecting.
     */
    private void startReconnectSocket(){
        CustomWebSocketClient client = m_Client;
        ready = ready && client != null && client.isOpen();
        // postDelayed does not dedupe, so an error followed by a close queues two runs.
        // removeCallbacks in leave and remove drops every pending run of this runnable.
        reconnectSocketHandler.postDelayed(reconnectSocketRunnable, 10*1000);
    }

    /**
     * Each call queues another run. Both onJoinRoomSuccess and onUpdateSessionSuccess call it.
     */
    private void startUpdateSessionInfo() {
        updateRoomStart = true;

        m_UpdateRoomHandler.postDelayed(m_UpdateRoomRunnable, 10 * 1000);
    }

    private void stopUpdateSessionInfo() {
        updateRoomStart = false;

        m_UpdateRoomHandler.removeCallbacks(m_UpdateRoomRunnable);
    }

    /**
     * Only issues the request, and nothing here waits for the reply.
     */
    private void updateRoom() {
        GroupService.getInstance().getSessionInfo();
    }
}

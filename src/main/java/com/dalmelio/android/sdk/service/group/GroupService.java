/*
 * Client for a room and session HTTP API that creates, removes, lists and joins rooms, pings the
 * current room, reads session details and posts follow status, kept as one shared instance. Public
 * operations mostly check the login token, may first wait on a runtime permission request, then
 * build a GET query or POST body and send it through HTTPClientManager. Every result is fanned out
 * to each callback that init picked by GroupType text, so init with a non-null Activity must come
 * before operations that need the Activity or permissions. Create and join responses update the
 * shared curRoomList and m_CurrentSessionId, which getRoomInfo and getSessionInfo read later. A
 * self-rescheduling timer pings the room every minute between startPingServer and stopPingServer.
 */
package com.dalmelio.android.sdk.service.group;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dalmelio.android.sdk.service.chat.PrivateChatService;
import com.dalmelio.android.sdk.service.dao.DaoRoomInfo;
import com.dalmelio.android.sdk.service.live.audio.AudioLiveService;
import com.dalmelio.android.sdk.service.user.UserService;
import com.dalmelio.android.sdk.utils.HTTPClientManager;
import com.dalmelio.android.sdk.utils.IHTTPResponseHandler;
import com.dalmelio.android.sdk.utils.permission.PermissionListener;
import com.dalmelio.android.sdk.utils.permission.PermissionsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupService {

    /**
     * Each constant's text is the wire value: it is sent in the components array of a create
     * request and is the key init uses to look up callbacks, so init takes "chat_room" or
     * "streaming_audio", not the constant names.
     */
    public enum GroupType {
        AUDIO("streaming_audio"),
        CHAT("chat_room");

        private final String text;

        GroupType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Records the last operation started, not its outcome: a value is set when that operation
     * begins sending and stays until another operation or init replaces it; list, current-room,
     * ping, session and follow calls leave it unchanged.
     */
    public enum OperationState {
        INIT,
        CREATE_ROOM,
        JOIN_ROOM,
        REMOVE_ROOM,
        LEAVE_ROOM
    }

    private static final String TAG = "GroupService";
    private final String SERVER_URL = "http://group-api.example:1932";
    public static final String SERVER_ACTION_CREATE_ROOM = "/create_session";
    public static final String SERVER_ACTION_REMOVE_ROOM = "/remove_session";
    public static final String SERVER_ACTION_LIST_ROOM = "/list_session";
    public static final String SERVER_ACTION_UPDATE_ROOM = "/update_session";
    public static final String SERVER_ACTION_POST_SESSION = "/post_session";
    public static final String SERVER_ACTION_GET_SESSION = "/get_session";

    /**
     * Callbacks chosen by init; every result of every operation goes to each of them in list
     * order, and with an empty list results are dropped without notice.
     */
    private List<IGroupServiceCallback> m_AvailableHandlers;
    private Activity m_Activity;
    /**
     * Fixed registry from GroupType text to the callback singleton serving it; it is filled during
     * construction, so both services' getInstance run when GroupService is first created.
     */
    private Map<String, IGroupServiceCallback> m_Handlers = new HashMap<String, IGroupServiceCallback>() {
        {
            put(GroupType.CHAT.toString(), PrivateChatService.getInstance());
            put(GroupType.AUDIO.toString(), AudioLiveService.getInstance());
        }
    };
    /**
     * Session id to name and description taken from create and join responses; entries are only
     * added or overwritten, never removed, so it keeps every room seen since construction.
     */
    private Map<String , DaoRoomInfo> curRoomList = new HashMap<>();
    /**
     * volatile so a read from another thread sees the latest value written by the main-thread
     * operations.
     */
    private volatile OperationState curState = OperationState.INIT;

    private static GroupService m_Instance;

    private HTTPClientManager m_HttpManager;
    private Handler m_PingHandler;
    private Runnable m_PingRunnable;
    /**
     * Set from session_id after a create or join response parses; null until then, and
     * getSessionInfo sends whatever it holds.
     */
    private String m_CurrentSessionId;

    private GroupService() {
        m_Activity = null;

        this.m_HttpManager = HTTPClientManager.getInstance();
        // Handler() binds to the Looper of the constructing thread, so the first getInstance call
        // must happen on a thread that has a Looper, and the ping timer then runs on that thread.
        this.m_PingHandler = new Handler();

        // pings the room and reschedules itself every minute
        this.m_PingRunnable = new Runnable() {
            @Override
            public void run() {
                pingRoom();
                m_PingHandler.postDelayed(this, 1000 * 60);
            }
        };
        this.m_AvailableHandlers = new ArrayList<>();
    }

    /**
     * Lazy singleton: the first call constructs the service and later calls return that same
     * object.
     */
    public static GroupService getInstance() {
        if (m_Instance == null) {
            m_Instance = new GroupService();
        }
        return m_Instance;
    }

    public OperationState getCurState() {
        return this.curState;
    }

    @MainThread
    public void init(Activity activity, String... handlers) {
        // The state is reset to INIT even when activity is null, but in that case the previous
        // callbacks and Activity are kept because the method returns before clearing them.
        this.curState = OperationState.INIT;

        if (null == activity) {
            return;
        }
        m_AvailableHandlers.clear();
        // Names are looked up in m_Handlers, so passing a name twice registers the same callback
        // twice and it then receives each result twice.
        for (String g : handlers) {
            m_AvailableHandlers.add(m_Handlers.get(g));
        }
        m_Activity = activity;
    }

    /**
     * User(HOST) create a room, depending on token info
     *
     * @return true if success, false if error
     */
    @MainThread
    public boolean createRoom(String userData, GroupType... types) {
        if (m_Activity == null) {
            Log.e(TAG, "createRoom : invalid context, please login at first");
            return false;
        } else if (UserService.getInstance().getCurUserInfo().getToken() == null) {
            Log.e(TAG, "createRoom : invalid token, please login at first");
            return false;
        }
        // With both permissions already granted the request is sent now; otherwise it waits for
        // the permission callback and the method still returns true, so true only means the
        // attempt was started.
        if (PermissionsUtil.hasPermission(m_Activity, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            doCreateRoom(userData, types);
        } else {
            PermissionsUtil.requestPermission(m_Activity, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    doCreateRoom(userData, types);
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                    // Denial reports failure with null to every callback; no request is sent and
                    // curState keeps its previous value.
                    for (IGroupServiceCallback callback : m_AvailableHandlers) {
                        callback.onCreateRoomFailure(null);
                    }
                }
            }, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, false, null);
        }
        return true;
    }

    /**
     * User(HOST) remove a room, depending on token info
     *
     * @return true if success, false if error
     */
    @MainThread
    public boolean removeRoom() {
        if (m_Activity == null) {
            Log.e(TAG, "removeRoom: invalid context, please login at first");
            return false;
        } else if (UserService.getInstance().getCurUserInfo().getToken() == null) {
            Log.e(TAG, "removeRoom : invalid token, please login at first");
            return false;
        }

        // The state changes before the request goes out, so it reads REMOVE_ROOM even when the
        // removal fails.
        this.curState = OperationState.REMOVE_ROOM;

        try {
            // The token goes into the query, encoded with Uri.encode, with an empty body; success
            // and failure both forward the server's JSON unchanged, and curRoomList is left as it
            // was.
            postRequest(SERVER_ACTION_REMOVE_ROOM + "?token=" + Uri.encode(UserService.getInstance().getCurUserInfo().getToken()), "", new IHTTPResponseHandler() {
                @Override
                public void Dohandle(boolean bSuccess, JSONObject joRes) {
                    for (IGroupServiceCallback h : m_AvailableHandlers) {
                        if (bSuccess) {
                            h.onRemoveRoomSuccess(joRes);
                        } else {
                            h.onRemoveRoomFailure(joRes);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while building or sending the request land here; server-side
            // errors arrive through Dohandle.
            for (IGroupServiceCallback callback : m_AvailableHandlers) {
                callback.onRemoveRoomFailure(null);
            }
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return true;
    }


    /**
     * get current joined room, depending on token info
     *
     * @return true if success, false if error
     */
    @MainThread
    public boolean getCurrentRoom() {
        // Unlike createRoom this needs no Activity from init, only a login token.
        if (UserService.getInstance().getCurUserInfo().getToken() == null) {
            Log.e(TAG, "getCurrentRoom : invalid token, please login at first");
            return false;
        }

        try {
            // Same gameid, serverid and token query as the private getRoomList overload with no
            // type key, so the server's default list comes back; pairs appear in HashMap order.
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("gameid", UserService.getInstance().getCurUserInfo().getM_GameId());
            paramsMap.put("serverid", UserService.getInstance().getCurUserInfo().getM_ServerId());
            paramsMap.put("token", UserService.getInstance().getCurUserInfo().getToken());


            getRequest(SERVER_ACTION_LIST_ROOM, paramsMap, new IHTTPResponseHandler() {
                @Override
                public void Dohandle(boolean bSuccess, JSONObject joRes) {
                    if (!bSuccess) {
                        for (IGroupServiceCallback h : m_AvailableHandlers) {
                            h.onGetCurrentRoomFailure(null);
                        }
                        return;
                    }

                    Log.d(TAG, joRes.toString());
                    try {
                        // A missing total_numb throws and ends in the catch below; a count of 0 is
                        // reported as failure with null, so callbacks cannot tell an empty list
                        // from a failed request.
                        int countnum = joRes.getInt("total_numb");
                        if (countnum < 1) {
                            Log.d(TAG, "get room count < 1");
                            for (IGroupServiceCallback callback : m_AvailableHandlers) {
                                callback.onGetCurrentRoomFailure(null);
                            }
                            return;
                        }
                        for (IGroupServiceCallback h : m_AvailableHandlers) {
                            // Success forwards the whole list response rather than one entry of
                            // it.
                            h.onGetCurrentRoomSuccess(joRes);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        for (IGroupServiceCallback h : m_AvailableHandlers) {
                            h.onGetCurrentRoomFailure(null);
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            for (IGroupServiceCallback callback : m_AvailableHandlers) {
                callback.onGetCurrentRoomFailure(null);
            }
        }
        return true;
    }

    /**
     * get room list, depending on token info
     *
     * @param bType ALL is true, others is false
     * @return true if success, false if error
     */
    @MainThread
    public boolean getRoomList(boolean bType) {
        if (UserService.getInstance().getCurUserInfo().getToken() == null) {
            Log.e(TAG, "getRoomList : invalid token, please login at first");
            return false;
        }

        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("gameid", UserService.getInstance().getCurUserInfo().getM_GameId());
            paramsMap.put("serverid", UserService.getInstance().getCurUserInfo().getM_ServerId());
            paramsMap.put("token", UserService.getInstance().getCurUserInfo().getToken());

            // true adds type=all; false sends no type key at all, the same query getCurrentRoom
            // sends.
            if (bType) {
                paramsMap.put("type", "all");
            }

            getRequest(SERVER_ACTION_LIST_ROOM, paramsMap, new IHTTPResponseHandler() {
                @Override
                public void Dohandle(boolean bSuccess, JSONObject joRes) {
                    if (!bSuccess) {
                        for (IGroupServiceCallback h : m_AvailableHandlers) {
                            h.onGetRoomListFailure(null);
                        }
                        return;
                    }

                    Log.d(TAG, joRes.toString());
                    try {
                        // Handled as in getCurrentRoom: a count below 1 or a missing total_numb
                        // reports failure with null, otherwise the full response goes to
                        // onGetRoomListSuccess.
                        int countnum = joRes.getInt("total_numb");
                        if (countnum < 1) {
                            Log.d(TAG, "get room count < 1");
                            for (IGroupServiceCallback callback : m_AvailableHandlers) {
                                callback.onGetRoomListFailure(null);
                            }
                            return;
                        }
                        for (IGroupServiceCallback h : m_AvailableHandlers) {
                            h.onGetRoomListSuccess(joRes);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        for (IGroupServiceCallback h : m_AvailableHandlers) {
                            h.onGetRoomListFailure(null);
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            for (IGroupServiceCallback callback : m_AvailableHandlers) {
                callback.onGetRoomListFailure(null);
            }
        }
        return true;
    }

    /**
     * join a room, depending on token info
     *
     * @return true if success, false if error
     */
    @MainThread
    public boolean joinRoom(final String sessionId) {
        if (UserService.getInstance().getCurUserInfo().getToken() == null) {
            Log.e(TAG, "joinRoom: invalid token, please login at first");
            return false;
        }

        // Checks READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE rather than the RECORD_AUDIO pair
        // createRoom checks; doJoinRoom runs now or after the grant, and true only means the
        // attempt was started.
        if (PermissionsUtil.hasPermission(m_Activity, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            doJoinRoom(sessionId);
        } else {
            PermissionsUtil.requestPermission(m_Activity, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    doJoinRoom(sessionId);
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                    for (IGroupServiceCallback callback : m_AvailableHandlers) {
                        callback.onJoinRoomFailure(null);
                    }
                }
            }, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, false, null);
        }
        return true;
    }

    @MainThread
    public boolean leaveRoom() {

        // No request is sent and no login check is made: leaving only sets the state and tells
        // every callback it succeeded, with null.
        this.curState = OperationState.LEAVE_ROOM;
        try {
            for (IGroupServiceCallback callback : m_AvailableHandlers) {
                callback.onLeaveRoomSuccess(null);
            }
        } catch (Exception e) {
            // Reached only if a callback throws; every callback, including any already told of
            // success, then gets onLeaveRoomFailure.
            for (IGroupServiceCallback h : m_AvailableHandlers) {
                h.onLeaveRoomFailure(null);
            }
        }
        return true;
    }

    /**
     * The first ping fires 60000 ms after this call, not at once; each call starts another
     * self-rescheduling chain, so two calls ping twice a minute until stopPingServer removes all
     * pending posts of the runnable.
     */
    public void startPingServer() {
        // start the ping mechanism
        this.m_PingHandler.postDelayed(this.m_PingRunnable, 1000 * 60);
    }

    /**
     * Clears every pending post of the shared runnable; a later startPingServer begins a fresh
     * 60-second wait.
     */
    public void stopPingServer() {
        // stop ping handler
        this.m_PingHandler.removeCallbacks(this.m_PingRunnable);
    }

    /**
     * Runs the action on the Activity's UI thread, directly if already there; before init has
     * stored an Activity the action is dropped.
     */
    public void runOnTheSameThread(Runnable action) {
        if (null != this.m_Activity) {
            this.m_Activity.runOnUiThread(action);
        }
    }

    /**
     * ping room, depending on token info
     *
     * @return true if success, false if error
     */
    @MainThread
    private boolean pingRoom() {
        // Returning false here skips only this ping: the runnable still reposts itself, so pings
        // resume once an Activity and a token are both present.
        if (m_Activity == null) {
            Log.e(TAG, "pingRoom: invalid context, please login at first");
            return false;
        } else if (UserService.getInstance().getCurUserInfo().getToken() == null) {
            Log.e(TAG, "pingRoom : invalid token, please login at first");
            return false;
        }

        // Hands the send to the Activity's UI thread, so it runs there even when the ping timer's
        // Looper belongs to another thread; the return value reflects only the checks above.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // POSTs to the update action with the token in the query and an empty body;
                    // the server's JSON, success or not, goes to the ping callbacks.
                    postRequest(SERVER_ACTION_UPDATE_ROOM + "?token=" + Uri.encode(UserService.getInstance().getCurUserInfo().getToken()), "",
                    new IHTTPResponseHandler() {

                        @Override
                        public void Dohandle(boolean bSuccess, JSONObject joRes) {
                            Log.d(TAG, "update room");
                            for (IGroupServiceCallback h : m_AvailableHandlers) {
                                if (bSuccess) {
                                    h.onPingRoomSuccess(joRes);
                                } else {
                                    h.onPingRoomFailure(joRes);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage());
                    for (IGroupServiceCallback callback : m_AvailableHandlers) {
                        callback.onPingRoomFailure(null);
                    }
                }
            }
        });
        return true;
    }

    @MainThread
    public void getSessionInfo() {
        // Queries the session action for m_CurrentSessionId, so it is meant to follow a successful
        // create or join; there is no token or Activity check here.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("sessionid", m_CurrentSessionId);
        paramsMap.put("token", UserService.getInstance().getCurUserInfo().getToken());

        getRequest(SERVER_ACTION_GET_SESSION, paramsMap, new IHTTPResponseHandler() {
            @Override
            public void Dohandle(boolean bSuccess, JSONObject joRes) {
                // Failure passes joRes through, as removeRoom and pingRoom also do, while create,
                // list and join failures pass null.
                if (!bSuccess) {
                    for (IGroupServiceCallback h : m_AvailableHandlers) {
                        h.onUpdateSessionFailure(joRes);
                    }
                    return;
                }
                try {
                    for (IGroupServiceCallback h : m_AvailableHandlers) {
                        h.onUpdateSessionSuccess(joRes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    for (IGroupServiceCallback h : m_AvailableHandlers) {
                        h.onUpdateSessionFailure(joRes);
                    }
                }
            }
        });
    }

    /**
     * operate follow or followed(undo) , depending on anchor and token info
     *
     * @param bIsFollow follow is true and followed is false
     * @return true if success, false if error
     */
    @MainThread
    public boolean operateFollow(String targetServerId, String targetUid, boolean bIsFollow) {
        // Body example for a follow:
        // {"post_id":"anchor_follow_status","token":...,"target_gameid":<current user's game
        // id>,"target_serverid":...,"target_uid":...,"follow_status":"true"}; follow_status is a
        // string, not a JSON boolean, and target_gameid is not a parameter.
        JSONObject joFollow = new JSONObject();
        try {
            joFollow.put("post_id", "anchor_follow_status");
            joFollow.put("token", UserService.getInstance().getCurUserInfo().getToken());
            joFollow.put("target_gameid", UserService.getInstance().getCurUserInfo().getM_GameId());
            joFollow.put("target_serverid", targetServerId);
            joFollow.put("target_uid", targetUid);
            joFollow.put("follow_status", bIsFollow ? "true" : "false");

            // The token travels both in the body and in the query; callbacks receive no payload
            // either way.
            postRequest(SERVER_ACTION_POST_SESSION + "?token=" + Uri.encode(UserService.getInstance().getCurUserInfo().getToken()), joFollow.toString(), new IHTTPResponseHandler() {
                @Override
                public void Dohandle(boolean bSuccess, JSONObject joRes) {
                    if (!bSuccess) {
                        for (IGroupServiceCallback h : m_AvailableHandlers) {
                            h.onOperateFollowFailure();
                        }
                        return;
                    }
                    try {
                        for (IGroupServiceCallback h : m_AvailableHandlers) {
                            h.onOperateFollowSuccess();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        for (IGroupServiceCallback h : m_AvailableHandlers) {
                            h.onOperateFollowFailure();
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            for (IGroupServiceCallback h : m_AvailableHandlers) {
                h.onOperateFollowFailure();
            }
        }
        return true;
    }


    /**
     * Overload used by doJoinRoom: the same query as getCurrentRoom with no type, and the caller's
     * handler gets the raw response without any total_numb check.
     */
    @MainThread
    private void getRoomList(IHTTPResponseHandler handler) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("gameid", UserService.getInstance().getCurUserInfo().getM_GameId());
        paramsMap.put("serverid", UserService.getInstance().getCurUserInfo().getM_ServerId());
        paramsMap.put("token", UserService.getInstance().getCurUserInfo().getToken());
        getRequest(SERVER_ACTION_LIST_ROOM, paramsMap, handler);
    }

    @MainThread
    private void getRequest(String serverAction, Map<String, String> paramsMap, IHTTPResponseHandler handler) {
        // The URL is base address, action and query: for example the list action with {token: "a
        // b"} gives SERVER_URL + "/list_session?token=a%20b".
        String strURL = String.format("%s%s?%s", SERVER_URL, serverAction, this.getParams(serverAction, paramsMap));
        // the query holds the token, so it is left out of the log
        Log.d(TAG, "get url:" + SERVER_URL + serverAction);
        this.m_HttpManager.DoGet(strURL, handler);
    }

    @MainThread
    private void postRequest(String serverAction, String strJsonData, IHTTPResponseHandler handler) {
        // Callers append ?token=... to serverAction themselves, so here the action is only joined
        // to the base address and no query is built.
        String strURL = String.format("%s%s", SERVER_URL, serverAction);
        this.m_HttpManager.DoPost(strURL, strJsonData, handler);
        // query and body may hold the token, so only the path is logged
        int queryStart = strURL.indexOf('?');
        Log.d(TAG, "post url:" + (queryStart < 0 ? strURL : strURL.substring(0, queryStart)));
    }

    /**
     * Joins key=value pairs with "&", encoding only values with Uri.encode while keys go in raw;
     * HashMap iteration order decides the order of pairs, and i only marks whether a separator is
     * due.
     */
    @MainThread
    private String getParams(String serverAction, Map<String, String> paramsMap) {
        StringBuilder sbparams = new StringBuilder();

        int i = 0;
        for (String key : paramsMap.keySet()) {
            if (i != 0) {
                sbparams.append("&");
            }
            sbparams.append(key).append("=").append(Uri.encode(paramsMap.get(key)));
            i++;
        }
        return sbparams.toString();
    }

    @MainThread
    private void doCreateRoom(String userData, GroupType... types) {
        // The state is set only once permissions allow the send, so a pending or denied permission
        // request leaves the previous state.
        this.curState = OperationState.CREATE_ROOM;
        // Body example: types AUDIO, CHAT give
        // {"payload":userData,"components":["streaming_audio","chat_room"]}, with component order
        // following the varargs order.
        JSONObject joCreateRoom = new JSONObject();
        try {
            joCreateRoom.put("payload", userData);
            JSONArray arrTypes = new JSONArray();
            for (GroupType it : types) {
                arrTypes.put(it.toString());
            }
            joCreateRoom.put("components", arrTypes);

            postRequest(SERVER_ACTION_CREATE_ROOM + "?token=" + Uri.encode(UserService.getInstance().getCurUserInfo().getToken()), joCreateRoom.toString(), new IHTTPResponseHandler() {
                @Override
                public void Dohandle(boolean bSuccess, JSONObject joRes) {
                    if (!bSuccess) {
                        for (IGroupServiceCallback h : m_AvailableHandlers) {
                            h.onCreateRoomFailure(null);
                        }
                        return;
                    }

                    Log.d(TAG, joRes.toString());
                    try {
                        DaoRoomInfo daoRoom = new DaoRoomInfo();
                        // The response must carry roominfo.name, roominfo.description and
                        // session_id; any missing key throws, reports failure and returns before
                        // the room is stored or success is sent.
                        JSONObject joRoomInfo = joRes.getJSONObject("roominfo");
                        daoRoom.setName(joRoomInfo.getString("name"));
                        daoRoom.setDescription(joRoomInfo.getString("description"));
                        m_CurrentSessionId = joRes.getString("session_id");
                        insertRoomInfo(m_CurrentSessionId, daoRoom);
                    } catch (Exception e) {
                        e.printStackTrace();
                        for (IGroupServiceCallback h : m_AvailableHandlers) {
                            h.onCreateRoomFailure(null);
                        }
                        return;
                    }
                    // Success callbacks run outside the try, after the room is stored and
                    // m_CurrentSessionId updated, so getRoomInfo and getSessionInfo already see
                    // the new room from inside them.
                    for (IGroupServiceCallback h : m_AvailableHandlers) {
                        h.onCreateRoomSuccess(joRes);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            for (IGroupServiceCallback callback : m_AvailableHandlers) {
                callback.onCreateRoomFailure(null);
            }
        }
    }

    /**
     * Public, so calling it directly skips joinRoom's token and permission checks; it fetches the
     * default room list and picks the room by matching session_id locally, with no separate join
     * request to the server.
     */
    @MainThread
    public void doJoinRoom(final String sessionId) {
        this.curState = OperationState.JOIN_ROOM;

        try {
            getRoomList(new IHTTPResponseHandler() {
                @Override
                public void Dohandle(boolean bSuccess, JSONObject joRes) {
                    if (!bSuccess) {
                        Log.e(TAG, "get room list error.");
                        for (IGroupServiceCallback callback : m_AvailableHandlers) {
                            callback.onJoinRoomFailure(null);
                        }
                        return;
                    }

                    Log.d(TAG, joRes.toString());

                    try {
                        int countnum = joRes.getInt("total_numb");
                        // A count of 0 passes here, but the loop then finds nothing and reports
                        // "there is no room session"; only a negative count takes the else branch.
                        if (countnum >= 0) {
                            JSONArray arrayRoom = joRes.getJSONArray("session_list");

                            // a null sessionId picks the first listed session
                            JSONObject joTargetRoom = null;
                            // The scan is bounded by total_numb, not the array length, and entries
                            // without a session object are skipped; for example sessionId "s2"
                            // with entries [s1, s2] stops at index 1, and a count above the array
                            // length makes getJSONObject throw into the failure catch.
                            for (int i = 0; i < countnum; i++) {
                                if (!arrayRoom.getJSONObject(i).has("session")) {
                                    continue;
                                }
                                JSONObject joSession = arrayRoom.getJSONObject(i).getJSONObject("session");
                                if (null == sessionId && joSession.has("session_id")) {
                                    joTargetRoom = arrayRoom.getJSONObject(i);
                                    break;
                                }
                                if (joSession.getString("session_id").equals(sessionId)) {
                                    joTargetRoom = arrayRoom.getJSONObject(i);
                                    break;
                                }
                            }

                            if (null == joTargetRoom) {
                                Log.e(TAG, "there is no room session : " + sessionId);
                                for (IGroupServiceCallback callback : m_AvailableHandlers) {
                                    callback.onJoinRoomFailure(null);
                                }
                                return;
                            }

                            // The matched entry must hold session.roominfo.name and description; a
                            // missing key throws before m_CurrentSessionId changes and reports
                            // failure.
                            DaoRoomInfo room = new DaoRoomInfo();
                            JSONObject joRoomInfo = joTargetRoom.getJSONObject("session").getJSONObject("roominfo");
                            room.setName(joRoomInfo.getString("name"));
                            room.setDescription(joRoomInfo.getString("description"));
                            m_CurrentSessionId = joTargetRoom.getJSONObject("session").getString("session_id");
                            insertRoomInfo(m_CurrentSessionId, room);
                            for (IGroupServiceCallback h : m_AvailableHandlers) {
                                // Callbacks get the matched list entry, not the whole list
                                // response.
                                h.onJoinRoomSuccess(joTargetRoom);
                            }

                        } else {
                            Log.e(TAG, "there is no room list.");
                            for (IGroupServiceCallback callback : m_AvailableHandlers) {
                                callback.onJoinRoomFailure(null);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        for (IGroupServiceCallback callback : m_AvailableHandlers) {
                            callback.onJoinRoomFailure(null);
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Only exceptions while building or sending the list request land here; list errors
            // arrive through Dohandle.
            for (IGroupServiceCallback callback : m_AvailableHandlers) {
                callback.onJoinRoomFailure(null);
            }
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns null for any session id not created or joined since construction.
     */
    public DaoRoomInfo getRoomInfo(String sessionId) {
        return curRoomList.get(sessionId);
    }

    /**
     * Overwrites an earlier entry for the same id, so joining a room again refreshes its stored
     * name and description.
     */
    protected void insertRoomInfo(String sessionId, DaoRoomInfo daoRoom) {
        curRoomList.put(sessionId, daoRoom);
    }
}

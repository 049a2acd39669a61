/*
 * Links native code to the audio-live-with-chat manager singleton in both directions. init
 * installs one callback that forwards each manager event to the three native entry points, turning
 * JSON payloads into strings and event kinds into the ordinal of a HandleType constant. The other
 * static methods pass requests from the native side straight to the manager and return its result
 * unchanged. The adapter keeps no state of its own: each call looks up the manager through
 * getInstance().
 */
package com.dalmelio.android.sdk.adapter;

import android.app.Activity;

import com.dalmelio.android.sdk.feature.audiowithchat.AudioLiveWithChatManager;
import com.dalmelio.android.sdk.feature.audiowithchat.IAudioLiveWithChatCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioLiveAdapter {

    /**
     * Native code receives these values only as ordinal() integers, so the order of the constants
     * is part of the contract: inserting or reordering entries shifts the numbers. For example,
     * eALS_Event_LoginFailure is 3, eALS_Event_UserCountUpdated is 7 and
     * eALS_Event_OperateFollowFailure is 14.
     */
    public enum HandleType {
        eALS_Event_UserEnter,
        eALS_Event_AuthorizeSuccess,
        eALS_Event_AuthorizeFailure,
        eALS_Event_LoginFailure,
        eALS_Event_CreateRoomSuccess,
        eALS_Event_JoinRoomSuccess,
        eALS_Event_UserJoinChatRoom,
        eALS_Event_UserCountUpdated,
        eALS_Event_GetRoomList,
        eALS_Event_GetCurrentRoom,
        eALS_Event_GetAnchorList,
        eALS_Event_FatalError,
        eALS_Event_NormalError,
        eALS_Event_OperateFollowSuccess,
        eALS_Event_OperateFollowFailure,
    }

    public static void onMicVolumUpdate(double volume) {
    }

    /**
     * General event sink implemented in native code. data is JSON text, a decimal count or the
     * empty string, depending on the event.
     */
    public static native void onAudioLiveServicesHandle(int HandleType, String data);
    /**
     * Login success carries two flags rather than a string payload, so it has its own native entry
     * point.
     */
    public static native void onAudioLiveServicesLoginSuccess(boolean isAnchor, boolean isAuthorized);
    /**
     * from is the sender's JSON object serialized with toString(). The chat text is passed on
     * unchanged.
     */
    public static native void onAudioLiveServicesReceiveChatMessage(String from, String chatMessage);

    public static void init(final Activity activity) {
        AudioLiveWithChatManager.getInstance().init(activity, new IAudioLiveWithChatCallback() {
            @Override
            public void onLoginSuccess(Boolean isAnchor, Boolean isAuthorized) {
                // The Boolean arguments are auto-unboxed to boolean here, so a null flag would
                // throw a NullPointerException.
                onAudioLiveServicesLoginSuccess(isAnchor, isAuthorized);
            }

            @Override
            public void onLoginFailure() {
                // Failure events carry no data, so native code gets the empty string together with
                // ordinal 3.
                onAudioLiveServicesHandle(HandleType.eALS_Event_LoginFailure.ordinal(), "");
            }

            @Override
            public void onCreateSuccess(JSONObject userData) {
                // The JSON object is sent as its text form. A null userData would throw a
                // NullPointerException at toString().
                onAudioLiveServicesHandle(HandleType.eALS_Event_CreateRoomSuccess.ordinal(), userData.toString());
            }

            @Override
            public void onJoinSuccess(JSONObject userData) {
                onAudioLiveServicesHandle(HandleType.eALS_Event_JoinRoomSuccess.ordinal(), userData.toString());
            }

            @Override
            public void onReceiveChatMessage(JSONObject fromData, String chatMessage) {
                onAudioLiveServicesReceiveChatMessage(fromData.toString(), chatMessage);
            }

            @Override
            public void onUserJoinChatRoom(JSONObject userData) {
                onAudioLiveServicesHandle(HandleType.eALS_Event_UserJoinChatRoom.ordinal(), userData.toString());
            }

            @Override
            public void onUserCountUpdated(int userCount) {
                // The count is sent as decimal text, e.g. 42 becomes "42", under ordinal 7.
                onAudioLiveServicesHandle(HandleType.eALS_Event_UserCountUpdated.ordinal(), String.valueOf(userCount));
            }

            @Override
            public void onGetRoomList(JSONArray roomList) {
                // The whole array is serialized as a single JSON string; native code has to parse
                // it itself.
                onAudioLiveServicesHandle(HandleType.eALS_Event_GetRoomList.ordinal(), roomList.toString());
            }

            @Override
            public void onGetCurrentRoom(JSONObject roomData) {
                onAudioLiveServicesHandle(HandleType.eALS_Event_GetCurrentRoom.ordinal(), roomData.toString());
            }

            @Override
            public void onGetAnchorList(JSONArray anchorList) {
                onAudioLiveServicesHandle(HandleType.eALS_Event_GetAnchorList.ordinal(), anchorList.toString());
            }

            @Override
            public void onFatalError() {
                // Fatal and normal errors differ only by ordinal (11 versus 12); neither carries
                // details.
                onAudioLiveServicesHandle(HandleType.eALS_Event_FatalError.ordinal(), "");
            }

            @Override
            public void onNormalError() {
                onAudioLiveServicesHandle(HandleType.eALS_Event_NormalError.ordinal(), "");
            }

            @Override
            public void onOperateFollowSuccess() {
                onAudioLiveServicesHandle(HandleType.eALS_Event_OperateFollowSuccess.ordinal(), "");
            }

            @Override
            public void onOperateFollowFailure() {
                onAudioLiveServicesHandle(HandleType.eALS_Event_OperateFollowFailure.ordinal(), "");
            }
        });
    }


    /**
     * Returns the manager's boolean as is. Login outcomes reach native code only through the
     * callback installed in init.
     */
    public static boolean login(String gameId, int serverid, String uid, String userName, String googleId)
    {
        return AudioLiveWithChatManager.getInstance().login(gameId, serverid, uid, userName, googleId);
    }

    public static boolean createRoom(String userData)
    {
        return AudioLiveWithChatManager.getInstance().createRoom(userData);
    }

    public static boolean removeRoom()
    {
        return AudioLiveWithChatManager.getInstance().removeRoom();
    }

    public static boolean joinRoom(String sessionId)
    {
        return AudioLiveWithChatManager.getInstance().joinRoom(sessionId);
    }

    public static boolean leaveRoom()
    {
        return AudioLiveWithChatManager.getInstance().leaveRoom();
    }

    public static boolean getRoomList()
    {
        return AudioLiveWithChatManager.getInstance().getRoomList();
    }

    public static boolean getCurrentRoom()
    {
        return AudioLiveWithChatManager.getInstance().getCurrentRoom();
    }

    public static boolean getAnchorList()
    {
        return AudioLiveWithChatManager.getInstance().getAnchorList();
    }

    /**
     * isFollow selects between following and unfollowing. The outcome is reported through the
     * OperateFollow success or failure events.
     */
    public static boolean operateFollow(String anchorServerId, String anchorUid, boolean isFollow)
    {
        return AudioLiveWithChatManager.getInstance().operateFollow(anchorServerId, anchorUid, isFollow);
    }

    /**
     * Unlike the other requests, this one returns nothing to the caller.
     */
    public static void sendChatMessage(String message) {
        AudioLiveWithChatManager.getInstance().sendChatMessage(message);
    }

    /**
     * onPause, onResume and onDestroy are forwarded to the shared manager instance with no extra
     * handling.
     */
    public static void onPause() {
        AudioLiveWithChatManager.getInstance().onPause();
    }

    public static void onResume() {
        AudioLiveWithChatManager.getInstance().onResume();
    }

    public static void onDestroy() {
        AudioLiveWithChatManager.getInstance().onDestroy();
    }

    /**
     * Both queries simply return the manager's current answer, so the adapter caches nothing.
     */
    public static boolean isChatReady(){
        return AudioLiveWithChatManager.getInstance().isChatReady();
    }

    public static boolean isMute(){
        return AudioLiveWithChatManager.getInstance().isMute();
    }
}

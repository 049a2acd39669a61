/*
 * Callback contract that PrivateChatService reports to: success or failure of room listing,
 * creating, joining, fetching the current room and session updates, plus incoming chat text, user
 * joins and online-count changes.
 */
package com.dalmelio.android.sdk.service.chat;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IPrivateChatServiceCallback {
    public void onGetRoomListSuccess(JSONArray rooms);

    public void onGetRoomListFailure();

    public void onCreateRoomSuccess(JSONObject roomInfo);

    public void onCreateRoomFailure();

    public void onJoinRoomSuccess(JSONObject roomInfo);

    public void onJoinRoomFailure();

    public void onGetCurrentRoomSuccess(JSONObject roomInfo);

    public void onGetCurrentRoomFailure();

    public void onUpdateSessionFailure();

    public void receiveChat(JSONObject user, String message);

    public void onUserJoinChatRoom(JSONObject user);

    public void onUserCountUpdated(int users);
}

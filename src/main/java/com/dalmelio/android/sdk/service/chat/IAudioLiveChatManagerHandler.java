/*
 * Callback contract for an audio live chat room: success and failure notices for listing,
 * creating, joining and connecting to rooms, plus incoming chat text, user joins, online-count
 * changes, room closing and errors.
 */
package com.dalmelio.android.sdk.service.chat;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IAudioLiveChatManagerHandler {
    public void onError(Exception ex);

    public void onGetRoomListSuccess(JSONArray sessions);

    public void onGetRoomListFailure();

    public void onCreateRoomSuccess(String sdkRoomId);

    public void onCreateRoomFailure();

    public void onJoinRoomSuccess(JSONObject users);

    public void onJoinRoomFailure();

    public void onConnectRoomSuccess();

    public void onConnectRoomFailure();

    public void receiveChat(JSONObject user, String message);

    public void onUserJoinChatRoom(JSONObject user);

    public void onUserCountUpdated(int users);

    public void onRoomClose();
}

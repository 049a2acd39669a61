/*
 * Declares seven pairs of success and failure callbacks, each taking a JSONObject result: room
 * creation, removal, listing, joining, leaving and pinging, plus session updates.
 */
package com.dalmelio.android.sdk.service.group;

import org.json.JSONObject;

public interface IGroupManagerHandler {

    void onCreateRoomSuccess(JSONObject result);

    void onCreateRoomFailure(JSONObject result);

    void onRemoveRoomSuccess(JSONObject result);

    void onRemoveRoomFailure(JSONObject result);

    void onGetRoomListSuccess(JSONObject result);

    void onGetRoomListFailure(JSONObject result);

    void onJoinRoomSuccess(JSONObject result);

    void onJoinRoomFailure(JSONObject result);

    void onLeaveRoomSuccess(JSONObject result);

    void onLeaveRoomFailure(JSONObject result);

    void onPingRoomSuccess(JSONObject result);

    void onPingRoomFailure(JSONObject result);

    void onUpdateSessionSuccess(JSONObject result);

    void onUpdateSessionFailure(JSONObject result);
}

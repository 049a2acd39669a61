/*
 * Contract through which room operations report their outcome. Every operation has a success and a
 * failure method that receives a JSONObject, except the follow pair, which receives nothing.
 * AudioLiveService implements it and turns these outcomes into audio streaming actions.
 */
package com.dalmelio.android.sdk.service.group;

import org.json.JSONObject;

public interface IGroupServiceCallback {

    void onCreateRoomSuccess(JSONObject data);
    void onCreateRoomFailure(JSONObject data);

    void onRemoveRoomSuccess(JSONObject data);
    void onRemoveRoomFailure(JSONObject data);

    void onGetRoomListSuccess(JSONObject data);
    void onGetRoomListFailure(JSONObject data);

    void onGetCurrentRoomSuccess(JSONObject data);
    void onGetCurrentRoomFailure(JSONObject data);

    void onJoinRoomSuccess(JSONObject data);
    void onJoinRoomFailure(JSONObject data);

    void onLeaveRoomSuccess(JSONObject data);
    void onLeaveRoomFailure(JSONObject data);

    void onPingRoomSuccess(JSONObject data);
    void onPingRoomFailure(JSONObject data);

    void onUpdateSessionSuccess(JSONObject data);
    void onUpdateSessionFailure(JSONObject data);

    void onOperateFollowSuccess();
    void onOperateFollowFailure();
}

/*
 * Results the audio live service reports to the app, in success and failure pairs. Only successes
 * carry data, and onJoinRoomSuccess receives an object holding just online_numb rather than the
 * session.
 */
package com.dalmelio.android.sdk.service.live.audio;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IAudioLiveServiceCallback {

    void onCreateRoomSuccess(String payload);
    void onCreateRoomFailure();

    void onGetRoomListSuccess(JSONArray sessionArray);
    void onGetRoomListFailure();

    void onGetAnchorListSuccess(JSONArray sessionArray);
    void onGetAnchorListFailure();

    void onGetCurrentRoomSuccess(JSONObject sessionObj);
    void onGetCurrentRoomFailure();

    void onJoinRoomSuccess(JSONObject sessionObj);
    void onJoinRoomFailure();

    void onOperateFollowSuccess();
    void onOperateFollowFailure();
}

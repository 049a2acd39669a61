/*
 * Declares app callbacks for room creation, room and anchor lists, joining and user count changes.
 * onUserCountUpdated is the only member without a success and failure pair.
 */
package com.dalmelio.android.sdk.service.live.audio;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IAudioLiveServiceManagerHandler {

    void onCreateRoomSuccess(String payload);
    void onCreateRoomFailure();

    void onGetRoomListSuccess(JSONArray sessionArray);
    void onGetRoomListFailure();

    void onGetAnchorListSuccess(JSONArray sessionArray);
    void onGetAnchorListFailure();

    void onJoinRoomSuccess(JSONObject obj);
    void onJoinRoomFailure();

    void onUserCountUpdated(int userCount);

}

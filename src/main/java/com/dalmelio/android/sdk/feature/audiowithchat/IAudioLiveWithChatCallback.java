/*
 * Declares everything the client receives from AudioLiveWithChatManager and its two handlers:
 * login, create and join results, lists, the current room, follow results, chat and user events,
 * and fatal errors.
 */
package com.dalmelio.android.sdk.feature.audiowithchat;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IAudioLiveWithChatCallback {
	void onLoginSuccess(Boolean isAnchor, Boolean isAuthorized);
	void onLoginFailure();
    
    void onCreateSuccess(final JSONObject roomData);
    
    void onJoinSuccess(final JSONObject roomData);
    
    void onGetRoomList(final JSONArray roomList);
    
    /**
     * Also called with null when the anchor-list request fails.
     */
    void onGetAnchorList(final JSONArray roomList);
    
    void onGetCurrentRoom(final JSONObject room);
    
    void onOperateFollowSuccess();
    
    void onOperateFollowFailure();

	void onFatalError();

	void onNormalError();

	void onReceiveChatMessage(JSONObject from, String message);

	void onUserCountUpdated(int count);

	void onUserJoinChatRoom(JSONObject user);
}

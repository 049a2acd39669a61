/*
 * Receives audio-room service results and passes them on to the callback that
 * AudioLiveWithChatManager stored in init, fetched through its singleton on every call. Create and
 * join failures become onFatalError. Room list, anchor list, current room and follow results are
 * forwarded as they arrive.
 */
package com.dalmelio.android.sdk.feature.audiowithchat;

import com.dalmelio.android.sdk.service.live.audio.IAudioLiveServiceCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioLiveServiceHandler implements IAudioLiveServiceCallback {

	@Override
	public void onCreateRoomSuccess(String userData) {
		
	}

	@Override
	public void onCreateRoomFailure() {
		// getCallBack stays null until init's UI-thread task has run, so these forwards need init
		// to have finished first.
		AudioLiveWithChatManager.getInstance().getCallBack().onFatalError();
	}

	@Override
	public void onJoinRoomSuccess(JSONObject resObj) {
		
	}

	@Override
	public void onJoinRoomFailure() {
		AudioLiveWithChatManager.getInstance().getCallBack().onFatalError();
	}

	@Override
	public void onGetRoomListSuccess(JSONArray roomList) {
		AudioLiveWithChatManager.getInstance().getCallBack().onGetRoomList(roomList);
	}

	@Override
	public void onGetRoomListFailure() {
		
	}

	@Override
	public void onGetAnchorListSuccess(JSONArray roomList) {
		AudioLiveWithChatManager.getInstance().getCallBack().onGetAnchorList(roomList);
	}

	@Override
	public void onGetAnchorListFailure() {
		// A failed anchor-list request still reaches the client as onGetAnchorList, with null, so
		// the client must read a null list as failure.
		AudioLiveWithChatManager.getInstance().getCallBack().onGetAnchorList(null);
	}

	@Override
	public void onGetCurrentRoomSuccess(JSONObject room) {
		AudioLiveWithChatManager.getInstance().getCallBack().onGetCurrentRoom(room);
	}

	@Override
	public void onGetCurrentRoomFailure() {
		
	}

	@Override
	public void onOperateFollowSuccess() {
		AudioLiveWithChatManager.getInstance().getCallBack().onOperateFollowSuccess();
	}

	@Override
	public void onOperateFollowFailure() {
		AudioLiveWithChatManager.getInstance().getCallBack().onOperateFollowFailure();
	}

}

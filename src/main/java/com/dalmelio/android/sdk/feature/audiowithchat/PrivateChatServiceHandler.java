/*
 * Receives chat-service events and passes them to the manager's callback, holding the latest
 * create or join result in two fields until it is delivered. A success stores its data, clears the
 * other field, forwards the data if it is not null, then resets both fields. Failures of create,
 * join, current room and session update reset both fields and report onFatalError. Chat messages,
 * user joins and user counts pass straight through.
 */
package com.dalmelio.android.sdk.feature.audiowithchat;

import com.dalmelio.android.sdk.service.chat.IPrivateChatServiceCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateChatServiceHandler implements IPrivateChatServiceCallback {
	
	/**
	 * Volatile so a write on one thread is seen by others; both fields return to null after each
	 * delivery or failure.
	 */
	volatile JSONObject createRoomData = null;
	volatile JSONObject joinRoomData = null;
	
	public PrivateChatServiceHandler(){
		
	}
	
	public void reset(){
		createRoomData = null;
		joinRoomData = null;
	}

	@Override
	public void onCreateRoomSuccess(final JSONObject userData) {
		createRoomData = userData;
		joinRoomData = null;
		// A null userData is stored but not forwarded, so the client gets no onCreateSuccess and
		// both fields stay null.
		if(createRoomData != null){//finish
			AudioLiveWithChatManager.getInstance().getCallBack().onCreateSuccess(createRoomData);
			reset();
		}
	}

	@Override
	public void onCreateRoomFailure() {
		reset();
        AudioLiveWithChatManager.getInstance().getCallBack().onFatalError();
	}

	@Override
	public void onGetRoomListSuccess(JSONArray roomList) {
	}

	@Override
	public void onGetRoomListFailure() {
	}

	@Override
	public void onJoinRoomSuccess(final JSONObject resObj) {
		joinRoomData = resObj;
		createRoomData = null;
		if(joinRoomData != null){//finish
			AudioLiveWithChatManager.getInstance().getCallBack().onJoinSuccess(joinRoomData);
			reset();
		}
	}

	@Override
	public void onJoinRoomFailure() {
		reset();
        AudioLiveWithChatManager.getInstance().getCallBack().onFatalError();
	}

	@Override
	public void onGetCurrentRoomSuccess(final JSONObject room) {
		// Unlike the failure path, success leaves the two fields untouched and forwards the room
		// unchanged.
		AudioLiveWithChatManager.getInstance().getCallBack().onGetCurrentRoom(room);
	}

	@Override
	public void onGetCurrentRoomFailure() {
		reset();
        AudioLiveWithChatManager.getInstance().getCallBack().onFatalError();
	}

	@Override
	public void receiveChat(final JSONObject from, final String message) {
		AudioLiveWithChatManager.getInstance().getCallBack().onReceiveChatMessage(from, message);
	}

	@Override
	public void onUserJoinChatRoom(final JSONObject user) {
		AudioLiveWithChatManager.getInstance().getCallBack().onUserJoinChatRoom(user);
	}

	@Override
	public void onUserCountUpdated(final int count) {
		AudioLiveWithChatManager.getInstance().getCallBack().onUserCountUpdated(count);
	}

	@Override
	public void onUpdateSessionFailure() {
		reset();
        AudioLiveWithChatManager.getInstance().getCallBack().onFatalError();
	}
}

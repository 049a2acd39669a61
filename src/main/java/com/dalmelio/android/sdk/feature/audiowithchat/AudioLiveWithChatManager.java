/*
 * Gives the client one singleton entry point over the group, audio, chat, user, push and play
 * services. init stores the activity and callback on the UI thread and registers two handlers that
 * turn service results into callback calls. Each room method checks that init has run, then runs
 * its GroupService call on the UI thread and blocks until it returns. The boolean it returns only
 * says whether the request was accepted; results come later through the callback. The lifecycle
 * methods forward to the push and play services.
 */
package com.dalmelio.android.sdk.feature.audiowithchat;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.dalmelio.android.sdk.service.chat.PrivateChatService;
import com.dalmelio.android.sdk.service.group.GroupService;
import com.dalmelio.android.sdk.service.live.audio.AudioLiveService;
import com.dalmelio.android.sdk.service.live.audio.PlayService;
import com.dalmelio.android.sdk.service.live.audio.PushService;
import com.dalmelio.android.sdk.service.user.IUserServiceCallback;
import com.dalmelio.android.sdk.service.user.UserService;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioLiveWithChatManager {
	
	private static final String TAG = "AudioLiveWithChat";
	
	/**
	 * Created lazily and shared with both handlers, which reach the client callback through it.
	 */
	private static AudioLiveWithChatManager m_Instance;
	/**
	 * Set only inside init's UI-thread task. Methods that null-check it return false or do nothing
	 * until then; onPause, onResume and onDestroy use it unchecked, so they need init done first.
	 */
	private Activity m_Activity;
	private IAudioLiveWithChatCallback m_Callback;
	/**
	 * Handed to AudioLiveService in init; the chat handler below is handed to PrivateChatService.
	 */
	AudioLiveServiceHandler audioLiveServiceHandler = new AudioLiveServiceHandler();
	PrivateChatServiceHandler privateChatServiceHandler = new PrivateChatServiceHandler();

	public IAudioLiveWithChatCallback getCallBack(){
		return m_Callback;
	}
	public static AudioLiveWithChatManager getInstance() {
		if (m_Instance == null) {
			m_Instance = new AudioLiveWithChatManager();
		}
		return m_Instance;
	}
	
	/**
	 * Returns at once; the fields are set later on the UI thread, so a call made right after init
	 * from another thread can still see m_Activity null and get false.
	 */
	public void init(final Activity activity, IAudioLiveWithChatCallback callback){
		if (activity == null) {
			Log.e(TAG, "wrong activity");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
		        m_Activity = activity;
				GroupService.getInstance().init(m_Activity, GroupService.GroupType.AUDIO.toString(),
						GroupService.GroupType.CHAT.toString());
		        AudioLiveService.getInstance().init(m_Activity, audioLiveServiceHandler);
		        PrivateChatService.getInstance().init(privateChatServiceHandler);
				m_Callback = callback;
			}
		});
	}
	
	//==============================interface of UserService ======================///
		public boolean login(final String gameId, final int serverid, final String uid, final String userName,
				final String googleId){
			if (m_Activity == null) {
				Log.e(TAG, "wrong activity, please init at first");
				return false;
			}
			// The true returned below means only that the login was posted; its outcome comes
			// later through onLoginSuccess or onLoginFailure.
			m_Activity.runOnUiThread(new Runnable() {
				public void run() {
					UserService.getInstance().init(gameId, serverid, uid, userName, googleId, new IUserServiceCallback() {
						
						@Override
						public void onSuccess(JSONObject data) {
							try {
								// Both keys must be present as booleans. If either is missing or
								// has another type, the JSONException is only printed and neither
								// login callback is called.
								boolean isAnchor = data.getBoolean("anchor");
								boolean isAuthorized = data.getBoolean("authorized");
								m_Callback.onLoginSuccess(isAnchor, isAuthorized);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(JSONObject data) {
							m_Callback.onLoginFailure();
						}
					});
				}
			});
			return true;
		}
		
		/**
		 * true means GroupService accepted the request; the room data reaches the client later
		 * through onCreateSuccess, sent by the chat handler.
		 */
		public boolean createRoom(final String userData) {
			if (m_Activity == null) {
				Log.e(TAG, "wrong activity, please init at first");
				return false;
			}
			// A one-element array lets the anonymous Runnable write a result that this thread
			// reads once runOnUiThreadAndWait returns, since captured locals must be effectively
			// final.
			final boolean[] ret = new boolean[]{false};
			runOnUiThreadAndWait(new Runnable() {
				public void run() {
					AudioLiveService.getInstance().resetData();
					if(GroupService.getInstance().createRoom(userData,
							GroupService.GroupType.AUDIO, GroupService.GroupType.CHAT)){
						ret[0] = true;
					}
				}
			});
			return ret[0];
		}
		
		public boolean removeRoom() {
			if (m_Activity == null) {
				Log.e(TAG, "wrong activity, please init at first");
				return false;
			}
			final boolean[] ret = new boolean[]{false};
			runOnUiThreadAndWait(new Runnable() {
				public void run() {
					ret[0] = GroupService.getInstance().removeRoom();
				}
			});
			return ret[0];
		}
		
		public boolean joinRoom(final String sessionId) {
			if (m_Activity == null) {
				Log.e(TAG, "wrong activity, please init at first");
				return false;
			}
			final boolean[] ret = new boolean[]{false};
			runOnUiThreadAndWait(new Runnable() {
				public void run() {
					AudioLiveService.getInstance().resetData();
					if(GroupService.getInstance().joinRoom(sessionId)){
						ret[0] = true;
					}
				}
			});
			return ret[0];
		}
		
		public boolean leaveRoom(){
			if (m_Activity == null) {
				Log.e(TAG, "wrong activity, please init at first");
				return false;
			}
			final boolean[] ret = new boolean[]{false};
			runOnUiThreadAndWait(new Runnable() {
				public void run() {
					ret[0] = GroupService.getInstance().leaveRoom();
				}
			});
			return ret[0];
		}
		
		public boolean getRoomList(){
			if (m_Activity == null) {
				Log.e(TAG, "wrong activity, please init at first");
				return false;
			}
			final boolean[] ret = new boolean[]{false};
			runOnUiThreadAndWait(new Runnable() {
				public void run() {
					// The same GroupService call serves both lists: false asks for rooms, answered
					// through onGetRoomList, and getAnchorList passes true, answered through
					// onGetAnchorList.
					ret[0] = GroupService.getInstance().getRoomList(false);
				}
			});
			return ret[0];
		}
		
		public boolean getCurrentRoom(){
			if (m_Activity == null) {
				Log.e(TAG, "wrong activity, please init at first");
				return false;
			}
			final boolean[] ret = new boolean[]{false};
			runOnUiThreadAndWait(new Runnable() {
				public void run() {
					ret[0] = GroupService.getInstance().getCurrentRoom();
				}
			});
			return ret[0];
			
		}
		
		public boolean getAnchorList(){
			if (m_Activity == null) {
				Log.e(TAG, "wrong activity, please init at first");
				return false;
			}
			final boolean[] ret = new boolean[]{false};
			runOnUiThreadAndWait(new Runnable() {
				public void run() {
					ret[0] = GroupService.getInstance().getRoomList(true);
				}
			});
			return ret[0];
		}
		
		public boolean operateFollow(final String anchorServerId, final String anchorUid, final boolean isFollow){
			if (m_Activity == null) {
				Log.e(TAG, "wrong activity, please init at first");
				return false;
			}
			final boolean[] ret = new boolean[]{false};
			runOnUiThreadAndWait(new Runnable() {
				public void run() {
					ret[0] = GroupService.getInstance().operateFollow(anchorServerId, anchorUid, isFollow);
				}
			});
			return ret[0];
		}
		
		/**
		 * Runs the task on the UI thread and returns once it has run, so that the room calls can
		 * return its result to a caller on another thread, such as the game's. On the UI thread it
		 * runs at once.
		 */
		private void runOnUiThreadAndWait(final Runnable task) {
			// Counted down in finally, so an exception in the task still releases the waiting
			// thread instead of blocking it forever.
			final CountDownLatch done = new CountDownLatch(1);
			m_Activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						task.run();
					} finally {
						done.countDown();
					}
				}
			});
			try {
				done.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag. The caller then returns whatever ret[0] holds at
				// that moment, which is false if the task has not run yet.
				Thread.currentThread().interrupt();
			}
		}

		/**
		 * Needs no init check, because it asks PrivateChatService directly.
		 */
		public boolean isChatReady(){
			return PrivateChatService.getInstance().getReady();
		}
		
		/**
		 * Mute here means the music stream volume is 0; before init it always reports not muted.
		 */
		public boolean isMute(){
			if (m_Activity == null) {
				return false;
			}
			AudioManager audioManager = (AudioManager) m_Activity.getSystemService(Context.AUDIO_SERVICE);
			if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)
				return true;
			return false;
		}
		
		/**
		 * Fire and forget: nothing reports whether the message was sent.
		 */
		public void sendChatMessage(final String message){
			if (m_Activity == null) {
				Log.e(TAG, "wrong activity, please init at first");
				return;
			}
			m_Activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					PrivateChatService.getInstance().sendChat(message);
				}
			});
		}
		
		/**
		 * Pauses publishing and playback together; onResume and onDestroy handle the same two
		 * services in the same order.
		 */
		public void onPause() {
			m_Activity.runOnUiThread(new Runnable() {
				public void run() {
					PushService.getInstance(m_Activity).Pause();
					PlayService.getInstance(m_Activity).Pause();
				}
			});
		}

		public void onResume() {
			m_Activity.runOnUiThread(new Runnable() {
				public void run() {
					PushService.getInstance(m_Activity).Resume();
					PlayService.getInstance(m_Activity).Resume();
				}
			});
		}

		public void onDestroy() {
			m_Activity.runOnUiThread(new Runnable() {
				public void run() {
					PushService.getInstance(m_Activity).Destroy(m_Activity);
					PlayService.getInstance(m_Activity).Destroy(m_Activity);
				}
			});
		}
		/**
		 * Play and push errors both reach the client as onFatalError, called on the caller's
		 * thread, not posted to the UI thread.
		 */
		public void onPlayError() {
			m_Callback.onFatalError();
		}

		public void onPushError() {
			m_Callback.onFatalError();
		}
	
}

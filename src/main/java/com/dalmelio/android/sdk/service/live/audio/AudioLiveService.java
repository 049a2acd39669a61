/*
 * Turns room results into audio streaming. A successful create publishes the room's audio stream
 * through PushService and starts the ping server. A successful join plays the stream through
 * PlayService. Leave, remove or a failed session update stop them. One lazily created instance is
 * shared, and init must supply the Activity and the app handler before the stream callbacks act.
 * Non-empty pushUrl and playUrl mark a live publish and a live play: they refuse a second create
 * or join, and once cleared they make the shutdown methods return early. Results reach the app as
 * IAudioLiveServiceCallback calls.
 */
package com.dalmelio.android.sdk.service.live.audio;

import android.app.Activity;
import android.util.Log;

import com.dalmelio.android.sdk.service.group.GroupService;
import com.dalmelio.android.sdk.service.group.IGroupServiceCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioLiveService implements IGroupServiceCallback {

    private static AudioLiveService m_Instance = null;
    private final static String TAG = "AudioLiveService";

    /**
     * Empty means nothing is being published; onCreateRoomSuccess sets it, and shutdownPush or
     * resetData clears it.
     */
    private volatile String pushUrl = "";
    /**
     * Empty means nothing is being played; onJoinRoomSuccess sets it, and shutdownPlay or
     * resetData clears it.
     */
    private volatile String playUrl = "";
    /**
     * Receives the app-facing results; every use checks for null, so results are dropped while it
     * is unset.
     */
    private volatile IAudioLiveServiceCallback handler = null;
    private Activity m_Activity = null;

    /**
     * Clears both URLs without calling PlayService or PushService, so the create and join guards
     * accept a new room afterwards.
     */
    public void resetData() {
        pushUrl = "";
        playUrl = "";
    }

    private AudioLiveService() {
    }
    /**
     * Creates the single instance on the first call; later calls return it.
     */
    public static AudioLiveService getInstance() {
        if (m_Instance == null)
            m_Instance = new AudioLiveService();
        return m_Instance;
    }

    /**
     * Must run before the group callbacks. m_Activity supplies the Context for PlayService and
     * PushService. Until it is set, the create, list, current-room and join success callbacks and
     * both shutdown methods return early.
     */
    public void init(Activity activity, IAudioLiveServiceCallback handler) {
        m_Activity = activity;
        this.handler = handler;
    }

    @Override
    public void onCreateRoomSuccess(JSONObject data) {
        // Both guard returns skip the handler, so the app hears neither success nor failure in
        // these cases.
        if (m_Activity == null) {
            Log.e(TAG, "joinRoom : invalid context, please login at first");
            return;
        }
        if (!pushUrl.equals("")) {
            Log.e(TAG, "there is an existing live room, call leaveRoom fist.");
            return;
        }
        try {
            // A missing payload, components or service_name, or an audio component without
            // publish_url, throws JSONException and is reported as create failure.
            String payload = data.getString("payload");

            JSONArray components = data.getJSONArray("components");
            if (components.length() >= 1) {
                JSONObject joStreamingAudio = null;
                for (int i = 0; i < components.length(); i++) {
                    JSONObject jo = components.getJSONObject(i);
                    String service_name = jo.getString("service_name");
                    // The first component whose service_name matches the AUDIO group type is
                    // taken, and the loop breaks there.
                    if (service_name.equals(GroupService.GroupType.AUDIO.toString())) {
                        joStreamingAudio = jo.getJSONObject("data");
                        break;
                    }
                }
                if (joStreamingAudio != null) {
                    pushUrl = joStreamingAudio.getString("publish_url");
                }
                // pushUrl is still empty when no audio component was found, which routes to
                // failure.
                if (!pushUrl.equals("")) {
                    //stop any running stream before publishing the new one.
                    PushService pm = PushService.getInstance(m_Activity) ;
                    // init does nothing after its first call. A publish left running is stopped so
                    // the pusher carries only the new URL.
                    pm.init();
                    if (pm.IsPushing()) {
                        pm.stopPublishRtmp();
                    }
                    pm.startPublishRtmp(pushUrl);

                    //start ping service
                    GroupService.getInstance().startPingServer();
                    if (handler != null)
                        handler.onCreateRoomSuccess(payload);
                }
                else {
                    Log.e(TAG, "push url is null.");
                    if (handler != null)
                        handler.onCreateRoomFailure();
                }
            }
            else {
                // An empty components array is reported as failure.
                if (handler != null)
                    handler.onCreateRoomFailure();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (handler != null)
                handler.onCreateRoomFailure();
        }
    }

    @Override
    public void onCreateRoomFailure(JSONObject data) {
        if (handler != null)
            handler.onCreateRoomFailure();
    }

    @Override
    public void onRemoveRoomSuccess(JSONObject data) {
        shutdownPush();
    }

    @Override
    public void onRemoveRoomFailure(JSONObject data) {
        // Failure is handled like success: the local publish is stopped whatever the server
        // answered.
        onRemoveRoomSuccess(data);
    }

    @Override
    public void onGetRoomListSuccess(JSONObject data) {
        if (m_Activity == null) {
            Log.e(TAG, "getRoomList: invalid context, please login at first");
            return;
        }
        boolean isAll = false;
        try {
            // A type of "all" routes the result to the anchor list callbacks; a missing or
            // different type routes to the room list callbacks. Example:
            // {"type":"all","total_numb":0} ends in onGetAnchorListFailure.
            if (data.has("type")) {
                isAll = data.getString("type").equals("all");
            }
            // total_numb is required; zero or negative counts are reported as failure before
            // session_list is read.
            int count = data.getInt("total_numb");
            if (count < 1) {
                Log.d(TAG, "get room count < 1");
                if (isAll) {
                    if (handler != null)
                        handler.onGetAnchorListFailure();
                } else {
                    if (handler != null)
                        handler.onGetRoomListFailure();
                }
                return;
            }
            JSONArray sessionList = data.getJSONArray("session_list");
            if (isAll) {
                if (handler != null)
                    handler.onGetAnchorListSuccess(sessionList);
            } else {
                if (handler != null)
                    handler.onGetRoomListSuccess(sessionList);
            }

        } catch (Exception e) {
            // A missing total_numb or session_list lands here and fails through the same route
            // that type chose.
            e.printStackTrace();
            if (isAll) {
                if (handler != null)
                    handler.onGetAnchorListFailure();
            } else {
                if (handler != null)
                    handler.onGetRoomListFailure();
            }
        }
    }

    @Override
    public void onGetRoomListFailure(JSONObject data) {
        boolean isAll = false;
        try {
            // data may be null here; the room list route is then used, and an unreadable type also
            // falls back to it.
            if (data != null && data.has("type")) {
                isAll = data.getString("type").equals("all");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isAll) {
            if (handler != null)
                handler.onGetAnchorListFailure();
        } else {
            if (handler != null)
                handler.onGetRoomListFailure();
        }
    }

    @Override
    public void onGetCurrentRoomSuccess(JSONObject data) {
        if (m_Activity == null) {
            Log.e(TAG, "getRoomList: invalid context, please login at first");
            return;
        }
        try {
            // Only total_numb and each entry's session key are read. Example: if only the second
            // entry has a session, that whole entry is reported, not just its session object.
            int count = data.getInt("total_numb");
            if (count < 1) {
                Log.d(TAG, "get room count < 1");
                if (handler != null)
                    handler.onGetCurrentRoomFailure();
                return;
            }
            JSONArray sessionList = data.getJSONArray("session_list");
            for (int i = 0; i < sessionList.length(); i++) {
                JSONObject session = sessionList.getJSONObject(i);
                if (session.has("session")) {
                    if (handler != null)
                        handler.onGetCurrentRoomSuccess(session);
                    return;
                }
            }
            // no listed entry holds a session
            if (handler != null)
                handler.onGetCurrentRoomFailure();

        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null)
                handler.onGetCurrentRoomFailure();
        }
    }

    @Override
    public void onGetCurrentRoomFailure(JSONObject data) {
        if (handler != null)
            handler.onGetCurrentRoomFailure();
    }

    @Override
    public void onJoinRoomSuccess(JSONObject data) {
        if (m_Activity == null) {
            Log.e(TAG, "joinRoom : invalid context, please login at first");
            return;
        }
        // A second join is refused until shutdownPlay clears playUrl.
        if (!playUrl.equals("")) {
            Log.e(TAG, "there is an existing live room, call leaveRoom fist.");
            return;
        }
        try {
            // A response without session is a join failure.
            if (!data.has("session")) {
                if (handler != null)
                    handler.onJoinRoomFailure();
                return;
            }
            JSONObject joSession = data.getJSONObject("session");
            JSONArray components = joSession.getJSONArray("components");
            if (components.length() >= 1) {
                JSONObject joStreamingAudio = null;
                // There is no break, so if several components match AUDIO, the data of the last
                // one wins.
                for (int i = 0; i < components.length(); i++) {
                    JSONObject jo = components.getJSONObject(i);
                    String service_name = jo.getString("service_name");
                    if (service_name.equals(GroupService.GroupType.AUDIO.toString())) {
                        joStreamingAudio = jo.getJSONObject("data");
                    }
                }
                int curUserCount = 0;
                if (joStreamingAudio != null) {
                    // A missing online_numb throws, which reports join failure with playUrl
                    // still empty.
                    curUserCount = joStreamingAudio.getInt("online_numb");
                    playUrl = joStreamingAudio.getString("play_url");
                }
                if (!playUrl.equals("")) {
                    PlayService pm = PlayService.getInstance(m_Activity);
                    pm.init();
                    if (pm.IsPlaying())
                        pm.Stop();
                    pm.StartPlay(playUrl);

                    // The handler gets only the online count, e.g. {"online_numb":12}, not the
                    // session data.
                    JSONObject successObj = new JSONObject();
                    successObj.put("online_numb", curUserCount);

                    if (handler != null)
                        handler.onJoinRoomSuccess(successObj);
                }
                else {
                    Log.e(TAG, "play url is null.");
                    if (handler != null)
                        handler.onJoinRoomFailure();
                }

            }
            else {
                Log.e(TAG, "get room list array error.");
                if (handler != null)
                    handler.onJoinRoomFailure();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null)
                handler.onJoinRoomFailure();
        }
    }

    @Override
    public void onJoinRoomFailure(JSONObject data) {
        if (handler != null)
            handler.onJoinRoomFailure();
    }

    @Override
    public void onLeaveRoomSuccess(JSONObject data) {
        // shutdownPlay returns early if play was already shut down, so repeated leave results do
        // nothing more.
        shutdownPlay();
    }

    @Override
    public void onLeaveRoomFailure(JSONObject data) {
        // The local player is stopped whether or not the server confirmed the leave.
        onLeaveRoomSuccess(data);
    }

    /**
     * Ping and session-update success need no local action.
     */
    @Override
    public void onPingRoomSuccess(JSONObject data) {
    }

    @Override
    public void onPingRoomFailure(JSONObject data) {
    }

    @Override
    public void onUpdateSessionSuccess(JSONObject data) {
    }

    @Override
    public void onUpdateSessionFailure(JSONObject data) {
        // A failed session update stops both play and publish; each shutdown returns early if its
        // URL is already empty.
        shutdownPlay();
        shutdownPush();
    }

    @Override
    public void onOperateFollowSuccess() {
        if (handler != null) {
            handler.onOperateFollowSuccess();
        }
    }

    @Override
    public void onOperateFollowFailure() {
        if (handler != null) {
            handler.onOperateFollowFailure();
        }
    }

    ////////inner actions///////////////
    protected void shutdownPlay() {
        // The player is stopped and playUrl cleared even when it is not playing (paused or
        // failed), so that a resume does not restart the left stream.
        if (m_Activity == null) {
            Log.d(TAG, "shutdownPlay : invalid context, please login at first");
            return;
        }

        if (playUrl.equals("")) {
            Log.d(TAG, "you have already shutdownPlay");
            return;
        }
        try {
            PlayService playService = PlayService.getInstance(m_Activity);
            playService.init();
            playService.Stop();
            // playUrl is cleared only after Stop returns, so if Stop throws, the URL stays set and
            // a later call tries again.
            playUrl = "";
        }catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

    }

    protected void shutdownPush() {
        if (m_Activity == null) {
            Log.e(TAG, "shutdownPush: invalid context, please login at first");
            return;
        }

        if (pushUrl.equals("")) {
            Log.d(TAG, "you have already shutdownPush");
            return;
        }
        // pushUrl is cleared before stopping, so a repeated call returns at the empty check. The
        // ping server and the pusher stop even when it is not pushing (paused), so that a resume
        // does not publish again.
        pushUrl = "";
        //stop ping server
        GroupService.getInstance().stopPingServer();

        PushService pm = PushService.getInstance(m_Activity);
        // init comes first because the pusher is created lazily and stopPublishRtmp uses it.
        pm.init();
        pm.stopPublishRtmp();

    }
}

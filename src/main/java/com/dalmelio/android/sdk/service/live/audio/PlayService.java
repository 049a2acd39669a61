/*
 * Wraps one TXLivePlayer for audio playback. getInstance creates a single shared instance bound to
 * the first Context given. init lazily builds the player, its config and a call-state listener
 * that mutes playback during phone calls. StartPlay keeps the URL so Pause and Resume can stop and
 * restart the same stream, while Stop drops it. Player events are logged, and those that call
 * onPlayError are forwarded to AudioLiveWithChatManager.
 */
package com.dalmelio.android.sdk.service.live.audio;

import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalmelio.android.sdk.feature.audiowithchat.AudioLiveWithChatManager;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;

import java.lang.ref.WeakReference;

public class PlayService implements ITXLivePlayListener {
    private final String TAG = "PlayService";
    private static PlayService m_Instance;
    private Context context;
    private TXLivePlayer m_Player;
    private TXLivePlayConfig m_PlayConfig;

    /**
     * Stream type passed to startPlay; init sets it to 0 and no other code in this class changes
     * it.
     */
    private int m_PlayType;
    /**
     * Null means there is no stream to resume.
     */
    private String m_PlayUrl = null;

    private PhoneStateListener m_PhoneListener;

    /**
     * Makes init a one-time setup. Pause, Resume and Destroy do nothing before init.
     */
    private boolean inited = false;

    private PlayService(Context context) {
        this.context = context;
    }
    /**
     * Later calls return the same instance and ignore their context argument.
     */
    public static PlayService getInstance(Context context) {
        if (m_Instance == null)
            m_Instance = new PlayService(context);
        return m_Instance;
    }

    public void init() {
        if (!inited) {
            m_Player = new TXLivePlayer(context);
            m_PlayConfig = new TXLivePlayConfig();
            m_PlayType = 0;
            m_Player.setConfig(m_PlayConfig);
            m_PhoneListener = new TXPhoneStateListener(m_Player);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Registered for call state, so the player is muted while the phone rings or a call is
            // active.
            tm.listen(m_PhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            inited = true;
        }
    }

    /**
     * Needs init first, since m_Player is null until then.
     */
    public boolean IsPlaying() {
        return m_Player.isPlaying();
    }

    public void Pause() {
        if (!inited)
            return ;
        if (m_Player.isPlaying()) {
            // stopPlay(false) leaves m_PlayUrl set, so Resume can restart the same stream.
            m_Player.stopPlay(false);
        }
    }

    /**
     * The listener is detached before stopping, so no play events arrive after Stop, and the kept
     * URL is dropped, so Resume does not restart the stream. This is safe to call before init
     * because it checks m_Player.
     */
    public void Stop() {
        if (m_Player != null) {
            m_Player.stopRecord();
            m_Player.setPlayListener(null);
            m_Player.stopPlay(true);
        }
        m_PlayUrl = null;
    }

    public void Resume() {
        if (!inited)
            return ;
        // Restarts only when a URL remains from StartPlay and the player is idle; after Stop there
        // is nothing to resume.
        if (m_PlayUrl != null && !m_Player.isPlaying()) {
            m_Player.startPlay(m_PlayUrl, m_PlayType);
        }
    }

    /**
     * Stops playback and unregisters the call listener with LISTEN_NONE; the context passed in
     * only supplies the TelephonyManager.
     */
    public void Destroy(Context context) {
        if (!inited)
            return;
        Stop();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(m_PhoneListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * The listener is reattached because Stop clears it. m_PlayUrl is kept until Stop so Resume
     * can restart the same stream after Pause.
     */
    public void StartPlay(String playUrl) {
        m_Player.setPlayListener(this);
        m_Player.setAutoPlay(true);
        m_Player.startPlay(playUrl, m_PlayType);
        m_PlayUrl = playUrl;
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        // Only the three cases that call onPlayError reach AudioLiveWithChatManager; the other
        // listed events are only logged, and unlisted ones are ignored.
        switch (event) {
            case -2301:
                Log.e(TAG, "PLAY_ERR_NET_DISCONNECT");
                AudioLiveWithChatManager.getInstance().onPlayError();
                break;
            case -2302:
                Log.e(TAG, "PLAY_ERR_GET_RTMP_ACC_URL_FAIL");
                AudioLiveWithChatManager.getInstance().onPlayError();
                break;
            case 2105:
                Log.e(TAG, "PLAY_WARNING_VIDEO_PLAY_LAG");
                break;
            case 2103:
                Log.e(TAG, "PLAY_WARNING_RECONNECT");
                break;
            case 2102:
                Log.e(TAG, "PLAY_WARNING_AUDIO_DECODE_FAIL");
                AudioLiveWithChatManager.getInstance().onPlayError();
                break;
            case 3001:
                Log.e(TAG, "PLAY_WARNING_DNS_FAIL");
                break;
            case 3002:
                Log.e(TAG, "PLAY_WARNING_SEVER_CONN_FAIL");
                break;
            case 3003:
                Log.e(TAG, "PLAY_WARNING_SHAKE_FAIL");
                break;

            default:
                break;
        }
    }

    @Override
    public void onNetStatus(Bundle status) {

    }

    /**
     * Holds the player weakly so the listener registered with TelephonyManager does not keep it
     * reachable; once the player is collected, call state changes do nothing.
     */
    static class TXPhoneStateListener extends PhoneStateListener {
        WeakReference<TXLivePlayer> mPlayer;

        public TXPhoneStateListener(TXLivePlayer player){
            mPlayer = new WeakReference<TXLivePlayer>(player);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            TXLivePlayer player = mPlayer.get();
            // Ringing and off-hook mute the player and idle unmutes it; playback is muted, not
            // stopped.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (player != null) {
                        player.setMute(false);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (player != null) {
                        player.setMute(true);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (player != null) {
                        player.setMute(true);
                    }
                    break;
            }
        }
    };

}

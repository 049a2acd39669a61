/*
 * Wraps one TXLivePusher that publishes microphone audio to an RTMP URL. getInstance shares a
 * single instance bound to the first Context. init lazily builds the pusher, its config, a
 * call-state listener and a mic volume detector. startPublishRtmp configures pure-audio mode and
 * starts the pusher and mic volume reading. Pause and Resume stop and restart it with the kept
 * URL, and stopPublishRtmp drops the URL. Microphone, audio encoding and DNS errors are forwarded
 * to AudioLiveWithChatManager; other push events are only logged.
 */
package com.dalmelio.android.sdk.service.live.audio;

import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalmelio.android.sdk.feature.audiowithchat.AudioLiveWithChatManager;
import com.dalmelio.android.sdk.utils.AudioVolumnDetecter;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import java.lang.ref.WeakReference;

public class PushService implements ITXLivePushListener {
    private final String TAG = "LivePushManager";
    private static PushService m_Instance;
    private Context context;
    private TXLivePusher m_Pusher;
    private TXLivePushConfig m_PushConfig;

    /**
     * Null means there is nothing to resume; startPublishRtmp sets it and stopPublishRtmp clears
     * it.
     */
    private String m_PushUrl;

    private TXPhoneStateListener m_PhoneStateListener;
    private AudioVolumnDetecter volumnDetecter;

    /**
     * Makes init a one-time setup. Pause, Resume and Destroy do nothing before it.
     */
    private boolean inited = false;

    private PushService(Context context) {
        this.context = context;
    }
    /**
     * Later calls return the same instance and ignore their context argument.
     */
    public static PushService getInstance(Context context) {
        if (m_Instance == null)
            m_Instance = new PushService(context);
        return m_Instance;
    }
    public void init() {
        if (!inited) {
            m_Pusher = new TXLivePusher(context);
            m_PushConfig = new TXLivePushConfig();
            m_Pusher.setConfig(m_PushConfig);
            m_PhoneStateListener = new TXPhoneStateListener(m_Pusher);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(m_PhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            // The detector is created here and getNoiseLevel is called once; mic volume reading
            // itself starts and stops with publishing.
            volumnDetecter = new AudioVolumnDetecter();
            volumnDetecter.getNoiseLevel();
            inited = true;
        }
    }

    public void Pause() {
        if (!inited)
            return ;
        // Background music and mic volume reading stop with the pusher, while m_PushUrl is kept
        // for Resume.
        if (m_Pusher.isPushing()) {
            m_Pusher.stopPusher();
            m_Pusher.stopBGM();
            volumnDetecter.stopGetMicVolumn();
        }
    }

    public void Resume() {
        if (!inited)
            return ;
        // Restarts only when a URL remains from startPublishRtmp and nothing is pushing.
        if (m_PushUrl != null && !m_Pusher.isPushing()) {
            m_Pusher.startPusher(m_PushUrl);
            volumnDetecter.startGetMicVolumn();
        }
    }

    public void Destroy(Context context) {
        if (!inited)
            return;
        // Stops publishing and unregisters the call listener; the context passed in only supplies
        // the TelephonyManager.
        stopPublishRtmp();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(m_PhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Needs init first, since m_Pusher is null until then; the result is a boxed Boolean.
     */
    public Boolean IsPushing() {
        return m_Pusher.isPushing();
    }
    /**
     * The listener is cleared before stopping, so no push events follow. m_PushUrl is dropped, so
     * Resume does not publish again; Pause keeps it.
     */
    public void stopPublishRtmp(){
        m_PushUrl = null;
        m_Pusher.stopBGM();
        m_Pusher.setPushListener(null);
        m_Pusher.stopPusher();
        volumnDetecter.stopGetMicVolumn();
    }

    //publish rtmp stream to the urls.
    public void startPublishRtmp(String rtmpUrl){
        m_PushUrl = rtmpUrl;
        //set pure audio stream publish model 纯音频模式
        m_PushConfig.enablePureAudioPush(true);
        m_PushConfig.setCustomModeType(0);
        m_Pusher.setPushListener(this);
        //disable ping domian
        m_PushConfig.enableNearestIP(false);
        // The audio sample rate is set to 48000 Hz, and setANS(true) turns on the pusher's ANS
        // option.
        m_PushConfig.setAudioSampleRate(48000);
        m_PushConfig.setANS(true);
        m_Pusher.setConfig(m_PushConfig);
        m_Pusher.startPusher(rtmpUrl);
        volumnDetecter.startGetMicVolumn();
    }

    @Override
    public void onPushEvent(int event, Bundle param) {
        // Only the four cases that call onPushError reach AudioLiveWithChatManager; the other
        // listed events, including network disconnect, are only logged.
        switch (event) {
            case -1302:
                Log.e(TAG, "PUSH_ERR_OPEN_MIC_FAIL");
                AudioLiveWithChatManager.getInstance().onPushError();
                break;
            case -1307:
                Log.e(TAG, "PUSH_ERR_NET_DISCONNECT");
                break;
            case 1102:
                Log.e(TAG, "PUSH_WARNING_RECONNECT");
                break;
            case -1304:
                Log.e(TAG, "PUSH_ERR_AUDIO_ENCODE_FAIL");
                 AudioLiveWithChatManager.getInstance().onPushError();
                break;
            case 3001:
                Log.e(TAG, "PUSH_WARNING_DNS_FAIL");
                AudioLiveWithChatManager.getInstance().onPushError();
                break;
            case 3002:
                Log.e(TAG, "PUSH_WARNING_SEVER_CONN_FAIL");
                break;
            case 3003:
                Log.e(TAG, "PUSH_WARNING_SHAKE_FAIL");
                break;
            case 3004:
                Log.e(TAG, "PUSH_WARNING_SERVER_DISCONNECT");
                break;
            case -1311:
                Log.e(TAG, "PUSH_ERR_MIC_RECORD_FAIL");
                AudioLiveWithChatManager.getInstance().onPushError();
                break;
            case 1101:
                Log.e(TAG, "PUSH_WARNING_NET_BUSY");
                break;
            default:
                break;
        }

    }

    @Override
    public void onNetStatus(Bundle status) {

    }

    /**
     * Holds the pusher weakly so the listener registered with TelephonyManager does not keep it
     * reachable.
     */
    static class TXPhoneStateListener extends PhoneStateListener {
        WeakReference<TXLivePusher> mPusher;

        public TXPhoneStateListener(TXLivePusher pusher){
            mPusher = new WeakReference<TXLivePusher>(pusher);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            TXLivePusher pusher = mPusher.get();
            // Ringing and off-hook pause the pusher and idle resumes it; unlike Pause, this leaves
            // m_PushUrl and the volume detector untouched.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (pusher != null) {
                        pusher.resumePusher();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (pusher != null) {
                        pusher.pausePusher();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (pusher != null) {
                        pusher.pausePusher();
                    }
                    break;
            }
        }
    };

}

// Stand-in for the LiteAV live SDK's stream pusher (served nowhere, a live media engine); see
// README. It keeps the pushing state, the URL and whether it is paused, and sends no media.
package com.tencent.rtmp;

import android.content.Context;

public class TXLivePusher {
    private String m_PushUrl;
    private boolean m_Pushing = false;
    private boolean m_Paused = false;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) { }

    public void setPushListener(ITXLivePushListener listener) { }

    public int startPusher(String url) {
        m_PushUrl = url;
        m_Pushing = true;
        m_Paused = false;
        return 0;
    }

    public void stopPusher() {
        m_Pushing = false;
        m_Paused = false;
    }

    public void pausePusher() {
        m_Paused = m_Pushing;
    }

    public void resumePusher() {
        m_Paused = false;
    }

    public boolean isPushing() { return m_Pushing; }

    public void stopBGM() {
    }

    public String getPushUrl() { return m_PushUrl; }

    public boolean isPaused() { return m_Paused; }
}

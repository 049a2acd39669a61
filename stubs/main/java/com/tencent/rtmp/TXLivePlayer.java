// Stand-in for the LiteAV live SDK's stream player (served nowhere, a live media engine); see
// README. It keeps the playing state, the URL and whether it is muted, and plays no media.
package com.tencent.rtmp;

import android.content.Context;

public class TXLivePlayer {
    private String m_PlayUrl;
    private boolean m_Playing = false;
    private boolean m_Mute = false;

    public TXLivePlayer(Context context) {
    }

    public void setConfig(TXLivePlayConfig config) { }

    public void setPlayListener(ITXLivePlayListener listener) { }

    public void setAutoPlay(boolean autoPlay) { }

    public int startPlay(String url, int type) {
        m_PlayUrl = url;
        m_Playing = true;
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        m_Playing = false;
        return 0;
    }

    public int stopRecord() {
        return 0;
    }

    public boolean isPlaying() { return m_Playing; }

    public void setMute(boolean mute) { m_Mute = mute; }

    public String getPlayUrl() { return m_PlayUrl; }

    public boolean isMute() { return m_Mute; }
}

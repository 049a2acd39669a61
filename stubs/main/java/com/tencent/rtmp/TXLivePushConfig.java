// Stand-in for the LiteAV live SDK's push settings (served nowhere); see README. It keeps the
// settings and applies none: the stand-in pusher sends no media.
package com.tencent.rtmp;

public class TXLivePushConfig {
    private boolean m_PureAudio;
    private int m_CustomModeType;
    private boolean m_NearestIP = true;
    private int m_AudioSampleRate;
    private boolean m_ANS;

    public void enablePureAudioPush(boolean enable) { m_PureAudio = enable; }

    public void setCustomModeType(int type) { m_CustomModeType = type; }

    public void enableNearestIP(boolean enable) { m_NearestIP = enable; }

    public void setAudioSampleRate(int sampleRate) { m_AudioSampleRate = sampleRate; }

    public void setANS(boolean enable) { m_ANS = enable; }
}

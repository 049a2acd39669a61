// Stand-in for the LiteAV live SDK's push settings (served nowhere); see README. It applies none:
// the stand-in pusher sends no media.
package com.tencent.rtmp;

public class TXLivePushConfig {
    public void enablePureAudioPush(boolean enable) { }

    public void setCustomModeType(int type) { }

    public void enableNearestIP(boolean enable) { }

    public void setAudioSampleRate(int sampleRate) { }

    public void setANS(boolean enable) { }
}

// Stand-in for the LiteAV live SDK's play settings (served nowhere); see README.
package com.tencent.rtmp;

public class TXLivePlayConfig {
}

// Engine stand-in (see GameEngine): the C++ side of AudioLiveAdapter. Event codes are recorded by
// their HandleType name.
package org.cocos2dx.engine;

import com.dalmelio.android.sdk.adapter.AudioLiveAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AudioLiveAdapter.class)
public class ShadowAudioLiveAdapter {
    @Implementation
    public static void onAudioLiveServicesHandle(int handleType, String data) {
        // An event code outside the range of HandleType throws ArrayIndexOutOfBoundsException
        // here, and nothing is recorded in the inbox.
        GameEngine.receive("onAudioLiveServicesHandle", AudioLiveAdapter.HandleType.values()[handleType].name(), data);
    }

    @Implementation
    public static void onAudioLiveServicesLoginSuccess(boolean isAnchor, boolean isAuthorized) {
        GameEngine.receive("onAudioLiveServicesLoginSuccess", isAnchor, isAuthorized);
    }

    @Implementation
    public static void onAudioLiveServicesReceiveChatMessage(String from, String chatMessage) {
        GameEngine.receive("onAudioLiveServicesReceiveChatMessage", from, chatMessage);
    }
}

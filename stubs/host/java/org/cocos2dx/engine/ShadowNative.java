// Engine stand-in (see GameEngine): the C++ side of org.cocos2dx.ext.Native.
package org.cocos2dx.engine;

import org.cocos2dx.ext.Native;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Native.class)
public class ShadowNative {
    /**
     * Each getter returns the value last set on the GameEngine field, so a test must set it before
     * the Java side reads it.
     */
    @Implementation
    public static double nativeGetPayTotalDollar() { return GameEngine.payTotalDollar; }

    @Implementation
    public static int nativeGetLevel() { return GameEngine.level; }

    @Implementation
    public static String nativeGetUID() { return GameEngine.uid; }

    @Implementation
    public static void nativePostEventLog(String type, String value) { GameEngine.receive("nativePostEventLog", type, value); }

    @Implementation
    public static void nativeSetGcmRegisterId(String registerId) { GameEngine.receive("nativeSetGcmRegisterId", registerId); }

    @Implementation
    public static void nativeSetBaiduRegisterId(String channelId, String userId) {
        GameEngine.receive("nativeSetBaiduRegisterId", channelId, userId);
    }

    @Implementation
    public static void nativeSetADMRegisterId(String registrationId) { GameEngine.receive("nativeSetADMRegisterId", registrationId); }
}

/*
 * Picks a push backend (FCM, ADM or the default BAIDU) and forwards registration ids from the push
 * services to native code through Native. doRegisterPushService first calls getPushType, which
 * updates the shared static pushType, and then doRegisterPushAccount, which reads it. getPushType
 * picks FCM when the publish channel name is "market_global", otherwise ADM when the ADM class can
 * be loaded. Neither check resets the field, so BAIDU or a value set by an earlier call stays in
 * place.
 */
package org.dalvaria.notifies;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.cocos2dx.ext.Native;
import org.dalvaria.IF.IF;
import org.dalvaria.util.GameContext;

public class AmazonNotificationManager {
    private static String TAG = "WAH AMZ NotifyManager";

    /**
     * Starts as BAIDU, and getPushType overwrites it only when one of its checks succeeds.
     */
    private static PushType pushType = PushType.BAIDU;

    public enum PushType {
        FCM, ADM, BAIDU;
    }

    public static void doWhenLogin() {
        Log.d(TAG, "doWhenLogin");
        GameContext.getGameInstance().registerPushService();
    }

    /**
     * judge push system to use and register it
     */
    public static void doRegisterPushService() {
        Log.d(TAG, "doRegisterPushService");

        // The return value is dropped; the call is made for its side effect on pushType, which
        // must be set before doRegisterPushAccount logs and switches on it.
        AmazonNotificationManager.getPushType();

        doRegisterPushAccount();
    }

    public static void doRegisterPushAccount() {
        Log.d(TAG, "doRegisterPushAccount " + pushType + " for push");

        switch (pushType) {
            case FCM:
                break;
            case ADM:
                break;
            default:
                break;
        }
    }

    /**
     * Passes the Baidu channel and user ids to native code unchanged.
     */
    public static void doWhenRegisteredBaidu(String channelId, String userId) {
        Native.nativeSetBaiduRegisterId(channelId, userId);
    }

    public static void doWhenRegisteredADM(String registrationId) {
        Native.nativeSetADMRegisterId(registrationId);
    }

    public static PushType getPushType() {
        // FCM is tested first, so a "market_global" build on a device that also has the ADM
        // classes still uses FCM.
        if (isSupportsFCM()) {
            pushType = PushType.FCM;
        } else if (deviceSupportsADM()) {
            pushType = PushType.ADM;
        }
        Log.d(TAG, "Using " + pushType + " for push");
        return pushType;
    }


    // //////////////////////////////////////////////////
    //  Android相对函数
    // //////////////////////////////////////////////////
    private static PackageManager getPackageManager() {
        return GameContext.getActivityInstance().getPackageManager();
    }

    private static String getPackageName() {
        return GameContext.getActivityInstance().getPackageName();
    }

    private static PackageInfo getPackageInfo(final String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException nnfe) {
            // package not installed: null is returned
        }

        return packageInfo;
    }


    // //////////////////////////////////////////////////
    //  服务支持的函数
    // //////////////////////////////////////////////////
    private static boolean isSupportsFCM() {
        final String channelName = IF.getInstance().getPublishChannelName();
        // Comparing from the constant side means a null channel name gives false instead of
        // throwing.
        return "market_global".equals(channelName);
    }

    /**
     * Stops at the first permission that is not granted and logs it. An empty array returns true.
     */
    private static boolean hasPermissions(final String[] perms) {
        for (final String perm : perms) {
            if (getPackageManager().checkPermission(perm, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, "permission [" + perm + "] is missing!");
                return false;
            }
        }
        return true;
    }

    /**
     * deviceSupportsADM determines if the ADM classes are available on the device.
     */
    private static boolean deviceSupportsADM() {
        boolean deviceSupportsADM = false;

        try {
            // Probes at runtime for the ADM class; a ClassNotFoundException leaves the flag false
            // instead of failing.
            Class.forName("com.amazon.device.messaging.ADM");
            deviceSupportsADM = true;
        } catch (final ClassNotFoundException cnfe) {
        }

        return deviceSupportsADM;
    }
}

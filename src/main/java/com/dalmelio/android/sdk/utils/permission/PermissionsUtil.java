package com.dalmelio.android.sdk.utils.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;

/**
 * Runtime permissions: asks Android through PermissionActivity and tells the listener once the
 * user has answered.
 */
public class PermissionsUtil {

    private static int m_NextKey = 0;
    private static final HashMap<String, PermissionListener> m_Listeners = new HashMap<>();

    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Permissions already granted go straight to permissionGranted. This build shows no rationale
     * first, whatever showTip and tip say.
     */
    public static void requestPermission(Context context, PermissionListener listener, String[] permissions,
                                         boolean showTip, String tip) {
        if (hasPermission(context, permissions)) {
            listener.permissionGranted(permissions);
            return;
        }
        String key = String.valueOf(++m_NextKey);
        m_Listeners.put(key, listener);
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions);
        intent.putExtra(PermissionActivity.EXTRA_KEY, key);
        context.startActivity(intent);
    }

    static PermissionListener fetchListener(String key) {
        return m_Listeners.remove(key);
    }
}

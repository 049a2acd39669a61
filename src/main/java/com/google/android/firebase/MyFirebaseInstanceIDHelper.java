/*
 * Keeps the current user id, a login flag and the Firebase token in static fields, and passes the
 * token to native code once a login has been recorded and a non-empty token is known; both a login
 * and a token update try the send.
 */
package com.google.android.firebase;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import org.cocos2dx.ext.Native;

public class MyFirebaseInstanceIDHelper {

    private static String mFirebaseInstanceID = null;
    private static String mCurUserId = "";
    private static boolean isUserLoginComplete = false;

    public MyFirebaseInstanceIDHelper() {}

    /**
     * The flag becomes true and the token is re-read only when userId differs from the stored id,
     * so repeating the same id leaves the flag false and the send below does nothing.
     */
    public static void setUserLoginComplete(String userId) {
        isUserLoginComplete = false;
        if (!mCurUserId.equals(userId)) {
            mCurUserId = userId;
            isUserLoginComplete = true;
            mFirebaseInstanceID = FirebaseInstanceId.getInstance().getToken();
        }
        sendFirebaseInstanceIDToGameService();
    }

    public static void setFirebaseInstanceID(String id) {
        mFirebaseInstanceID = id;
        sendFirebaseInstanceIDToGameService();
    }

    public static void sendFirebaseInstanceIDToGameService() {
        if (isUserLoginComplete) {
            // TextUtils.isEmpty is true for both null and "", so no token is sent before one has
            // been obtained.
            if (!TextUtils.isEmpty(mFirebaseInstanceID)) {
                //send to native
                Native.nativeSetGcmRegisterId(mFirebaseInstanceID);
            }
        }
    }
}

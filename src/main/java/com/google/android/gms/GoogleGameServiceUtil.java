/*
 * Singleton that wraps one GoogleGameServiceHelper built from an Activity in initialize, and
 * forwards sign-in, leaderboard, achievement, score and lifecycle calls to it. Until initialize
 * succeeds the helper is null, so each forwarding method does nothing and the query methods return
 * false or an empty string. Exceptions from construction and from onActivityResult are printed
 * instead of thrown.
 */
package com.google.android.gms;

import android.app.Activity;
import android.content.Intent;

public class GoogleGameServiceUtil {

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily and its creation is guarded by the JVM's class initialization without explicit
     * locking.
     */
    private static class GoogleGameServiceUtilHolder {
        private static final GoogleGameServiceUtil instance = new GoogleGameServiceUtil();
    }

    public static GoogleGameServiceUtil getInstance() {
        return GoogleGameServiceUtilHolder.instance;
    }

    private GoogleGameServiceHelper mGameServiceHelper = null;

    private GoogleGameServiceUtil() {}

    /**
     * Calling this again replaces the helper; if the constructor throws, the field keeps its
     * earlier value, which is null on the first call, and every later call is a no-op.
     */
    public void initialize(Activity activity) {
        try {
            mGameServiceHelper = new GoogleGameServiceHelper(activity);
            mGameServiceHelper.setConnectOnStart(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isGoogleSignedIn() {
        return mGameServiceHelper != null ? mGameServiceHelper.isSignedIn() : false;
    }

    public void doGoogleSignIn() {
        if (mGameServiceHelper != null) {
            mGameServiceHelper.signIn();
        }
    }

    public void doGoogleSignInByLoading() {
        if (mGameServiceHelper != null) {
            mGameServiceHelper.signInByLoading();
        }
    }

    public String getGoogleLoginInfo() {
        return mGameServiceHelper != null ? mGameServiceHelper.getLoginInfo_GoogleGameService() : "";
    }

    public void doGoogleSignOut() {
        if (mGameServiceHelper != null) {
            mGameServiceHelper.signOut();
        }
    }

    public boolean isGooglePlayServicesAvailable() {
        return mGameServiceHelper != null ? mGameServiceHelper.isGooglePlayServicesAvailable() : false;
    }

    public void openLeaderBoards() {
        if (mGameServiceHelper != null)
            mGameServiceHelper.openLeaderBoards();
    }

    public void openAchievements() {
        if (mGameServiceHelper != null)
            mGameServiceHelper.openAchievements();
    }

    public void submitScore(int score) {
        if (mGameServiceHelper != null)
            mGameServiceHelper.submitScore(score);
    }

    public void unlockAchievements(String id) {
        if (mGameServiceHelper != null)
            mGameServiceHelper.unlockAchievements(id);
    }

    public void onStart(Activity activity) {
        if (mGameServiceHelper != null) {
            mGameServiceHelper.onStart(activity);
        }
    }

    public void onStop() {
        if (mGameServiceHelper != null) {
            mGameServiceHelper.onStop();
        }
    }

    /**
     * Every request code is passed on unchanged, and an exception from the helper is printed and
     * dropped so the activity callback returns normally.
     */
    public void onActivityResult(int request, int response, Intent data) {
        if (mGameServiceHelper != null) {
            try {
                mGameServiceHelper.onActivityResult(request, response, data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}

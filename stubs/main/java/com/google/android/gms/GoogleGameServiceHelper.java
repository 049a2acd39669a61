// Stand-in for Google Play Games sign-in (play-services-games is served nowhere); see README. A
// local player signs in at once; signed-in state, submitted scores and unlocked achievements are
// kept in memory, and no Google screen is shown.
package com.google.android.gms;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGameServiceHelper {
    private static final String TAG = "GoogleGameServiceHelper";

    private Activity m_Activity;
    private boolean m_ConnectOnStart = true;
    /** The player chose to sign in and has not signed out. */
    private boolean m_UserSignedIn = false;
    /** Connected: between onStart and onStop, once signed in. */
    private boolean m_Connected = false;
    private final List<Integer> m_Scores = new ArrayList<>();
    private final Set<String> m_Achievements = new HashSet<>();

    public GoogleGameServiceHelper(Activity activity) {
        m_Activity = activity;
    }

    public void setConnectOnStart(boolean connectOnStart) { m_ConnectOnStart = connectOnStart; }

    public boolean isSignedIn() { return m_UserSignedIn && m_Connected; }

    public void signIn() {
        m_UserSignedIn = true;
        m_Connected = true;
    }

    public void signInByLoading() {
        signIn();
    }

    public String getLoginInfo_GoogleGameService() {
        if (!isSignedIn()) {
            return "";
        }
        JSONObject info = new JSONObject();
        try {
            info.put("playerId", "local-" + m_Activity.getPackageName());
            info.put("displayName", "Player");
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return info.toString();
    }

    public void signOut() {
        m_UserSignedIn = false;
        m_Connected = false;
    }

    public boolean isGooglePlayServicesAvailable() { return true; }

    public void openLeaderBoards() {
        Log.d(TAG, "openLeaderBoards scores: " + m_Scores);
    }

    public void openAchievements() {
        Log.d(TAG, "openAchievements unlocked: " + m_Achievements);
    }

    public void submitScore(int score) {
        if (isSignedIn()) {
            m_Scores.add(score);
        }
    }

    public void unlockAchievements(String id) {
        if (isSignedIn()) {
            m_Achievements.add(id);
        }
    }

    public void onStart(Activity activity) {
        m_Activity = activity;
        m_Connected = m_UserSignedIn || m_ConnectOnStart;
        m_UserSignedIn = m_Connected;
    }

    public void onStop() {
        m_Connected = false;
    }

    public void onActivityResult(int request, int response, Intent data) {
        Log.d(TAG, "onActivityResult " + request + " " + response);
    }
}

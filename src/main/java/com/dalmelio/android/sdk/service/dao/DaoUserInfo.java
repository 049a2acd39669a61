/*
 * Holds one user's game, server, identity and token fields, filled through setters and serialized
 * by getJsonObject.
 */
package com.dalmelio.android.sdk.service.dao;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DaoUserInfo {
    private final static String TAG = "DaoUserInfo";
    private String m_GameId; 			// 游戏id
    private String m_ServerId;			// 服务器id
    private String m_UserId; 			// 用户id
    private String m_UserName;			// 用户昵称
    private String token;				// 验证token
    /**
     * Boxed Boolean, so an unset flag stays null rather than false.
     */
    private Boolean isAnchor;
    private Boolean isAuthorized;

    public DaoUserInfo() { }

    public String getM_GameId() { return m_GameId; }

    public void setM_GameId(String m_GameId) { this.m_GameId = m_GameId; }

    public String getM_ServerId() { return m_ServerId; }

    public void setM_ServerId(String m_ServerId) { this.m_ServerId = m_ServerId; }

    public String getM_UserId() { return m_UserId; }

    public void setM_UserId(String m_UserId) { this.m_UserId = m_UserId; }

    public String getM_UserName() { return m_UserName; }

    public void setM_UserName(String m_UserName) { this.m_UserName = m_UserName; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public Boolean getAnchor() { return isAnchor; }

    public void setAnchor(Boolean anchor) { isAnchor = anchor; }

    public Boolean getAuthorized() { return isAuthorized; }

    public void setAuthorized(Boolean authorized) { isAuthorized = authorized; }

    /**
     * Builds a fresh JSONObject on each call from the current field values.
     */
    public JSONObject getJsonObject() {
        JSONObject ui = new JSONObject();
        try {
            // With Android's JSONObject, putting a null value removes the key, so an unset field
            // is left out of the output rather than written as null.
            ui.put("gameid", m_GameId);
            ui.put("serverid", m_ServerId);
            ui.put("uid", m_UserId);
            ui.put("name", m_UserName);
            ui.put("token", token);
            ui.put("isAnchor", isAnchor);
            ui.put("isAuthorized", isAuthorized);
        } catch (JSONException e) {
            // The error is only logged, and the fields added so far are still returned, so callers
            // never see the exception.
            Log.e(TAG, e.getMessage());
        }
        return ui;
    }
}

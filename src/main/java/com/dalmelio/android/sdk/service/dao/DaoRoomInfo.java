/*
 * Holds a room's name and description, each set by its own setter, and turns them into a JSON
 * object with the keys name and description.
 */
package com.dalmelio.android.sdk.service.dao;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DaoRoomInfo {
    private final static String TAG = "DaoRoomInfo";
    private String m_Name;              // 房间名
    private String m_Description;       // 房间描述

    public DaoRoomInfo() { }

    public void setName(String name) { this.m_Name = name; }

    public void setDescription(String description) { this.m_Description = description; }

    /**
     * Builds a new object on every call; unset fields are absent.
     */
    public JSONObject toJsonObject() {
        JSONObject ri = new JSONObject();
        try {
            ri.put("name", m_Name);
            ri.put("description", m_Description);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return ri;
    }
}

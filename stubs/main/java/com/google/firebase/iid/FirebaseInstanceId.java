// Stand-in for Firebase Instance ID (a real token comes only from Google's servers); see README.
// It makes one random token for this install's process and keeps it.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId m_Instance = null;
    private final String m_Token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (m_Instance == null) {
            m_Instance = new FirebaseInstanceId();
        }
        return m_Instance;
    }

    public String getToken() {
        return m_Token;
    }
}

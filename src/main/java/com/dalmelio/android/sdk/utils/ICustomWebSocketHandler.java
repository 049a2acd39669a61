/*
 * Receives the events CustomWebSocketClient forwards: open, text message, fragment, close with
 * code, reason and side, and error.
 */
package com.dalmelio.android.sdk.utils;

import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public interface ICustomWebSocketHandler {
    void onOpen( ServerHandshake handshakedata );

    void onMessage(String message );

    void onFragment( Framedata fragment );

    void onClose( int code, String reason, boolean remote );

    void onError( Exception ex );
}

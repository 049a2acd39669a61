/*
 * A WebSocket client on the Java-WebSocket library that logs each connection event and forwards
 * open, message, fragment, close and error events to an optional ICustomWebSocketHandler. Pong
 * frames are only logged.
 */
package com.dalmelio.android.sdk.utils;

import android.util.Log;

import java.net.URI;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class CustomWebSocketClient extends WebSocketClient {

    private static final String TAG = "CustomWebSocketClient";
    private ICustomWebSocketHandler mHandler = null;
    public String RoomId;
    public CustomWebSocketClient( URI serverUri ,ICustomWebSocketHandler handler) {
        // Uses the RFC 6455 draft, passes no extra HTTP headers and sets a connect timeout of
        // 30000 ms.
        super( serverUri, new Draft_6455(),null,30000 );
        mHandler = handler;
    }


    @Override
    public void onOpen( ServerHandshake handshakedata ) {
        Log.d(TAG,"opened connection" );
        if(mHandler!=null)
        {
            mHandler.onOpen( handshakedata );
        }

    }


    @Override
    public void onMessage( String message ) {
        Log.d(TAG,"received: " + message );
        if(mHandler!=null)
        {
            mHandler.onMessage( message );
        }
    }

    @Override
    public void onFragment( Framedata fragment ) {
        // Turns the fragment payload into a String with the platform default charset for logging
        // only; the handler gets the raw frame.
        Log.d(TAG,"received fragment: " + new String( fragment.getPayloadData().array() ) );
        if(mHandler!=null)
        {
            mHandler.onFragment( fragment );
        }
    }

    @Override
    public void onClose( int code, String reason, boolean remote ) {
        // The remote flag shows whether the peer or this side closed the connection.
        Log.d(TAG,"Connection closed by " + ( remote ? "remote peer" : "self" ) + " code: " + Integer.toString( code ) + " reason: " + reason );
        if(mHandler!=null)
        {
            mHandler.onClose( code, reason, remote );
        }
    }

    @Override
    public void onError( Exception ex ) {
        // The stack trace is printed before the exception is passed on, so it is printed even when
        // no handler is set.
        ex.printStackTrace();
        if(mHandler!=null)
        {
            mHandler.onError( ex );
        }
    }

    @Override
    public void onWebsocketPong( WebSocket conn, Framedata f ) {
        Log.d(TAG,"on pong ... ");
    }
}

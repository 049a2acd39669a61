/*
 * Sends GET and POST requests on a shared cached thread pool and reports each result back on the
 * main thread. request does the network work on a pool thread, then posts handler.Dohandle through
 * a Handler on the main looper. getInstance builds the one shared instance lazily, and DoGet and
 * DoPost both go through it. Answers arrive in the order they finish, not the order they were
 * sent.
 */
package com.dalmelio.android.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Runs HTTP requests off the main thread and hands each answer to its handler on the main thread:
 * success for a 2xx answer with a JSON body, failure for anything else (with the JSON body, if
 * any, else null).
 */
public class HTTPClientManager {

    private static final String TAG = "HTTPClientManager";
    /**
     * The same limit applies to connecting and to reading, so either phase fails once it stalls
     * for 10 seconds.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    private static HTTPClientManager m_Instance = null;

    private final ExecutorService m_Executor = Executors.newCachedThreadPool();
    private final Handler m_MainHandler = new Handler(Looper.getMainLooper());

    private HTTPClientManager() {
    }

    public static HTTPClientManager getInstance() {
        if (m_Instance == null) {
            m_Instance = new HTTPClientManager();
        }
        return m_Instance;
    }

    public void DoGet(String url, IHTTPResponseHandler handler) {
        request("GET", url, null, handler);
    }

    public void DoPost(String url, String body, IHTTPResponseHandler handler) {
        request("POST", url, body, handler);
    }

    private void request(final String method, final String url, final String body, final IHTTPResponseHandler handler) {
        m_Executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                JSONObject response = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    // Only a POST carries a body; DoGet passes null, so no output stream is
                    // opened.
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = conn.getResponseCode();
                    // Codes under 400 are read from the normal stream and the rest from the error
                    // stream. The error stream may be null, and readAll then gives an empty
                    // string.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    // Only 2xx counts as success. For example, 201 gives 201 / 100 == 2, while 304
                    // is read from the normal stream yet reports failure.
                    success = code / 100 == 2;
                    // A body that is not a JSON object, including an empty one, throws here, so
                    // the handler gets failure and null.
                    response = new JSONObject(readAll(in));
                } catch (Exception e) {
                    success = false;
                    // the URL may hold the token, so only the failure is logged
                    Log.e(TAG, method + " failed: " + e.getClass().getSimpleName());
                }
                // These copies are final so that the posted Runnable can capture them.
                final boolean isSucceed = success;
                final JSONObject responseData = response;
                m_MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.Dohandle(isSucceed, responseData);
                    }
                });
            }
        });
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] chunk = new byte[4096];
                for (int n; (n = stream.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
            }
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}

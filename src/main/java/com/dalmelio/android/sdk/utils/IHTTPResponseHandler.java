/*
 * Receives whether an HTTP request succeeded, with its JSON response.
 */
package com.dalmelio.android.sdk.utils;

import org.json.JSONObject;

/**
 * 一个HTTP请求的回调接口
 */
public interface IHTTPResponseHandler {
    void Dohandle(boolean isSucceed, JSONObject responseData);
}

/*
 * Receives the result of a user service request as JSON.
 */
package com.dalmelio.android.sdk.service.user;

import org.json.JSONObject;

public interface IUserServiceCallback {
    void onSuccess(JSONObject responseData);

    void onFailure(JSONObject responseData);
}

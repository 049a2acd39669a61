package com.dalmelio.android.sdk.service.user;

import org.json.JSONObject;

/**
 * 提供 用户管理器 所要做出的反映事件
 */
public interface IUserManagerHandler {
    /**
     * 成功的回调
     * @param responseData
     */
    void onSuccess(JSONObject responseData);

    /**
     * error 处理回调
     * @param responseData
     */
    void onFailure(JSONObject responseData);

}

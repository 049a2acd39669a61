/*
 * Logs a player in against a remote user server and keeps the returned account data for later
 * reads. init builds a signed JSON login request, and postRequest sends it through
 * HTTPClientManager. The response callback copies the token, flags and user fields into the one
 * DaoUserInfo this singleton holds, then reports success or failure to the caller's callback.
 * getCurUserInfo and getCurUserInfoJson read that same shared object, so what they return depends
 * on whether a login has completed.
 */
package com.dalmelio.android.sdk.service.user;

import android.util.Log;

import com.dalmelio.android.sdk.service.dao.DaoUserInfo;
import com.dalmelio.android.sdk.utils.HTTPClientManager;
import com.dalmelio.android.sdk.utils.IHTTPResponseHandler;
import com.dalmelio.android.sdk.utils.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService {

    private static final String TAG = "UserService";

    private static UserService instance = null;

    /**
     * Appended last to the string that is hashed into the request checksum.
     */
    private final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
    private final String SERVER_URL = "http://social.service.example:1932";
    private static final String SERVER_ACTION_LOGIN = "/user_login";

    private DaoUserInfo myUserInfo = null;

    private UserService() {
        myUserInfo = new DaoUserInfo();
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static UserService getInstance()
    {
        if(null == instance)
        {
            instance = new UserService();
        }
        return instance;
    }

    /**
     * Builds the login body, signs it, and posts it; the handler may be null, and each result path
     * checks for that before calling it.
     */
    public void init(String strGameConfigId, int nServerConfigId, String strUserId, String strUserName, String strGoogleId, final IUserServiceCallback handler)
    {
        JSONObject postData = new JSONObject();
        try {
            postData.put("gameid",strGameConfigId);
            postData.put("serverid",String.valueOf(nServerConfigId));
            postData.put("userid",strUserId);
            postData.put("googleid",strGoogleId);

            //构建签名
            long timestamp =  System.currentTimeMillis()/1000;
            postData.put("timestamp",timestamp);
            // Only the game id, server id, user id and timestamp (in seconds) are signed, in that
            // order; with game "g1", server 3, user "u9" and timestamp 100 the hashed text is
            // "g13u9100" followed by the key, while the Google id and user name are left out.
            String content = strGameConfigId+nServerConfigId+strUserId+timestamp+PRIVATE_KEY;
            String strChecksum = Md5Util.getMd5(content);
            postData.put("checksum",strChecksum);

            JSONObject oauthObj = new JSONObject();
            {
                oauthObj.put("name",strUserName);
                oauthObj.put("description","");
                oauthObj.put("from","google_play");
                oauthObj.put("id",strGoogleId);
            }
            postData.put("oauth",oauthObj);


            postRequest(SERVER_ACTION_LOGIN,postData.toString(),new IHTTPResponseHandler() {
                @Override
                public void Dohandle(boolean isSucceed, JSONObject responseData) {
                    if(!isSucceed)
                    {
                        if(handler!=null)
                        {
                            handler.onFailure(responseData);
                        }
                        return;
                    }
                    Log.d(TAG,responseData.toString());
                    try {
                        // A missing key here or in any read below throws JSONException, which the
                        // catch turns into onFailure; fields already set on myUserInfo before the
                        // throw keep their new values.
                        JSONObject userinfo =   responseData.getJSONObject("userinfo");
                        if(userinfo == null)
                        {
                            if(handler!=null)
                            {
                                handler.onFailure(responseData);
                            }
                            return;
                        }
                        // Anchor, authorized and token come from the top level of the response,
                        // not from the userinfo object.
                        myUserInfo.setAnchor(responseData.getBoolean("anchor"));
                        myUserInfo.setAuthorized(responseData.getBoolean("authorized"));
                        myUserInfo.setToken(responseData.getString("token"));

                        //记录玩家信息
                        myUserInfo.setM_UserName(userinfo.getString("name"));
                        myUserInfo.setM_UserId(userinfo.getString("uid"));
                        myUserInfo.setM_ServerId(userinfo.getString("serverid"));
                        myUserInfo.setM_GameId(userinfo.getString("gameid"));
                    } catch (JSONException e) {
                        Log.e(TAG,"get token failed.");
                        e.printStackTrace();
                        if(handler!=null)
                        {
                            handler.onFailure(responseData);
                        }
                        return;
                    }

                    if(handler!=null)
                    {
                        handler.onSuccess(responseData);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if(handler!=null)
            {
                handler.onFailure(null);
            }
        }

    }

    private void postRequest(String action,String strPostData,IHTTPResponseHandler handle)
    {
        // The full URL is the server address followed by the action path, for example the address
        // plus "/user_login".
        String requesturl =   String.format("%s%s",SERVER_URL,action);
        HTTPClientManager.getInstance().DoPost(requesturl,strPostData,handle);
        Log.d(TAG,"post url:"+requesturl+" data:"+strPostData);
    }

    /**
     * Before any login this is the data of the empty DaoUserInfo made in the constructor.
     */
    public JSONObject getCurUserInfoJson()
    {
        return this.myUserInfo.getJsonObject();
    }

    /**
     * Returns the live object that the login callback writes to, not a copy.
     */
    public DaoUserInfo getCurUserInfo()
    {
        return this.myUserInfo;
    }

}

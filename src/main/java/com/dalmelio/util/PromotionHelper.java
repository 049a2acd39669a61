/*
 * Collects cross-promotion details from three sources: AppsFlyer conversion data, the Google Play
 * referrer string, and a player row read from a content provider. Each handler turns its source
 * into a flat JSON object of fields. A handler sends that JSON text to the native
 * sendCrossPromotionInfo only when its source matches. The handlers share no state, but the native
 * library must be loaded before any of them sends, or the native call throws UnsatisfiedLinkError.
 */
package com.dalmelio.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalmelio.crosspromotion.BFCrossPromotionHelper;
import com.google.android.apps.analytics.MyAnalyticsReceiver;

import java.util.Map;

import org.json.JSONObject;

/**
 * 跨应用推广，处理各种渠道的逻辑。
 */

public class PromotionHelper {
    private static final String TAG = "DTD";

    // AppsFlyer的处理逻辑
    public static void handleAFCrossPromotionInfo(Map<String, String> conversionData) {
        // A null map is ignored. Every entry is logged before filtering, even when the data is not
        // from cross-promotion.
        if (null != conversionData) {
            for (String attrName : conversionData.keySet())
                Log.d(TAG, "onInstallConversionDataLoaded attribute: " + attrName + " = " + conversionData.get(attrName));
            // Only data whose media_source is exactly af_cross_promotion is forwarded, and then
            // the whole map is copied, not selected keys.
            if (conversionData.containsKey("media_source") && "af_cross_promotion".equals(conversionData.get("media_source"))) {
                JSONObject jsonObject = new JSONObject();
                for (String attrName : conversionData.keySet()) {
                    try {
                        jsonObject.put(attrName, conversionData.get(attrName));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.length() > 0) {
                    sendCrossPromotionInfo(jsonObject.toString());
                }
            }
        }
    }

    // Google Play的处理逻辑
    public static void handleGPReferrerInfo(Context context) {
        String strReferrer = MyAnalyticsReceiver.getAdReferrer(context);
        // The marker may appear anywhere in the raw referrer, in a key or in a value.
        if (!TextUtils.isEmpty(strReferrer) && strReferrer.contains("dalmelio_cross_promotion")) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The referrer is parsed as a query string and values are not URL-decoded. For
                // example "a=1&src=dalmelio_cross_promotion" gives
                // {"a":"1","src":"dalmelio_cross_promotion"}. Pieces like "x", "k=" or "k=v=w" do
                // not split into exactly two parts, so they are dropped.
                String[] arrayParams = strReferrer.split("\\&");
                for (int i = 0; i < arrayParams.length; i++) {
                    String[] params = arrayParams[i].split("\\=");
                    if (params.length == 2) {
                        try {
                            jsonObject.put(params[0], params[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent only if at least one well-formed key=value pair was parsed.
            if (jsonObject.length() > 0) {
                sendCrossPromotionInfo(jsonObject.toString());
            }

        }
    }

    // ContentProvider的处理逻辑
    public static void handleContentProvider(final Context context) {
        Map<String, Object> map = BFCrossPromotionHelper.loadCurrentPlayerData(context, BFCrossPromotionHelper.COM_TYPHOON_LASTSURVIVE_CONTENT_URI);
        // Both the app column and the uid column must be present. Their values are stored in the
        // JSON under the keys app_name and l2s_uid.
        if (map.containsKey(BFCrossPromotionHelper.getColumnAppKey()) && map.containsKey(BFCrossPromotionHelper.getColumnUidKey())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("app_name", map.get(BFCrossPromotionHelper.getColumnAppKey()));
                jsonObject.put("l2s_uid", map.get(BFCrossPromotionHelper.getColumnUidKey()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jsonObject.length() > 0) {
                Log.d(TAG, "handleContentProvider: " + jsonObject.toString());
                sendCrossPromotionInfo(jsonObject.toString());
            }
        }
    }

    // 向native层发送信息
    public native static void sendCrossPromotionInfo(String info);
}

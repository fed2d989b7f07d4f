package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the push client's settings, kept per app in its preferences "xg_push".
 */
public class XGPushConfig {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
    }

    public static void setAccessId(Context context, long accessId) {
        prefs(context).edit().putLong("access_id", accessId).apply();
    }

    public static void setAccessKey(Context context, String accessKey) {
        prefs(context).edit().putString("access_key", accessKey).apply();
    }

    /**
     * The device token of the last registration, or null while not registered.
     */
    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }
}

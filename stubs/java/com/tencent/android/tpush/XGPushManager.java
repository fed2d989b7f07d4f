package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the push client and its server: registration, the bound account and tags, kept
 * per app with XGPushConfig. No message is ever pushed.
 */
public class XGPushManager {
    private static final String TAG = "XGPush";

    public static void registerPush(Context context, XGIOperateCallback callback) {
        registerPush(context, null, callback);
    }

    public static void registerPush(Context context, String account) {
        registerPush(context, account, null);
    }

    /**
     * Fails while no access id or key is set. Else the device keeps its token, made at the first
     * registration; a given account is bound to it, and the account "*" unbinds it.
     */
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        SharedPreferences sp = XGPushConfig.prefs(context);
        if (sp.getLong("access_id", 0) == 0 || sp.getString("access_key", null) == null) {
            Log.w(TAG, "register fail: access id or key not set");
            if (callback != null) {
                callback.onFail(null, 1, "access id or key not set");
            }
            return;
        }
        String token = sp.getString("token", null);
        if (token == null) {
            // The token is a random 32-digit hex string made locally and kept until unregisterPush
            // removes it. The real client gets its token from the push server and reports the
            // result later. Here the callback runs before registerPush returns.
            token = UUID.randomUUID().toString().replace("-", "");
        }
        SharedPreferences.Editor editor = sp.edit().putString("token", token);
        if ("*".equals(account)) {
            editor.remove("account");
            Log.i(TAG, "account unbound");
        } else if (account != null) {
            editor.putString("account", account);
            Log.i(TAG, "account bound: " + account);
        }
        editor.apply();
        Log.i(TAG, "registered, token " + token);
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }

    public static void unregisterPush(Context context) {
        XGPushConfig.prefs(context).edit().remove("token").apply();
        Log.i(TAG, "unregistered");
    }

    public static void setTag(Context context, String tag) {
        Set<String> tags = tags(context);
        tags.add(tag);
        XGPushConfig.prefs(context).edit().putStringSet("tags", tags).apply();
        Log.i(TAG, "tags " + tags);
    }

    public static void deleteTag(Context context, String tag) {
        Set<String> tags = tags(context);
        tags.remove(tag);
        XGPushConfig.prefs(context).edit().putStringSet("tags", tags).apply();
        Log.i(TAG, "tags " + tags);
    }

    private static Set<String> tags(Context context) {
        return new HashSet<>(XGPushConfig.prefs(context).getStringSet("tags", new HashSet<String>()));
    }
}

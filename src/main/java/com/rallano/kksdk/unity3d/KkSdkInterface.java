/*
 * Bridges calls from Unity scripts to the KkSdkApi singleton and reports outcomes back through
 * UnitySendMessage. Each public entry point takes plain strings or primitives and switches to the
 * Android UI thread with runOnUiThread. Where needed it builds SDK objects from JSON text with
 * parserInitialConfigJson or parserGameUserJson, then invokes the SDK with the current Unity
 * activity as context. Asynchronous results go to notifyUnityPlayer, which wraps a code and data
 * into a JSON message for the Main Camera object and the method name the caller supplied. Success
 * is signalled with RESULT_OK, and failures forward the SDK's own error code and message.
 */
package com.rallano.kksdk.unity3d;

import android.content.Context;
import android.util.Pair;

import com.rallano.kksdk.api.KkSdkApi;
import com.rallano.kksdk.api.callback.CallbackStatus;
import com.rallano.kksdk.api.callback.KkApiCallback;
import com.rallano.kksdk.api.callback.VoiceVolumeChangeListener;
import com.rallano.kksdk.api.pojo.GameUser;
import com.rallano.kksdk.api.pojo.InitialConfig;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class KkSdkInterface {

    /**
     * The success code sent to Unity is the position of ACTION_OK in the enum, so reordering
     * CallbackStatus changes the number Unity scripts must compare against.
     */
    public static final int RESULT_OK = CallbackStatus.ACTION_OK.ordinal();


    /**
     * The context is read from UnityPlayer at call time rather than cached, so SDK calls use
     * whatever activity Unity holds at that moment.
     */
    private static Context getContext() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Sends {"code": code, "data": data} as a string to the method named by callback on the Main
     * Camera object, so the Unity scene needs an object with that name and a matching method. Null
     * data becomes an empty string, so the data key is always present. Any failure while building
     * or sending is printed and swallowed, so callers never see an exception.
     */
    public static void notifyUnityPlayer(String callback, int code, Object data) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("code", code);
            jobj.put("data", data == null ? "" : data);
            UnityPlayer.UnitySendMessage("Main Camera", callback, jobj.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void initSdk(final String configJson, final String callback) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When configJson is malformed, the parser still returns a config built from
                // builder defaults, so initialisation proceeds with a null appId instead of
                // failing here.
                InitialConfig config = parserInitialConfigJson(configJson);
                KkSdkApi.getInstance(getContext()).initKkSdk(config, new KkApiCallback<String>() {
                    @Override
                    public void onSuccess(String openId) {
                        // The openId that the SDK returns on success becomes the data field of the
                        // message.
                        notifyUnityPlayer(callback, RESULT_OK, openId);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        notifyUnityPlayer(callback, errorCode, msg);
                    }
                });
            }
        });
    }

    /**
     * There is no callback here, so Unity receives no message when the SDK has been destroyed.
     */
    public static void destroy() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KkSdkApi.getInstance(getContext()).destroyKkSdk();
            }
        });
    }

    /**
     * Nothing in this class observes the activity lifecycle, so resume and pause reach the SDK
     * only when Unity calls these two methods.
     */
    public static void onActivityResume() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KkSdkApi.getInstance(getContext()).onActivityResume();
            }
        });
    }

    public static void onActivityPause() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KkSdkApi.getInstance(getContext()).onActivityPause();
            }
        });
    }

    public static void login(final String token, final String gameUserJson, final String callback) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The raw token is forwarded together with the parsed user. On success Unity gets
                // RESULT_OK with an empty data string, because null data is replaced in
                // notifyUnityPlayer.
                GameUser gameUser = parserGameUserJson(gameUserJson);
                KkSdkApi.getInstance(getContext()).login(token, gameUser, new KkApiCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        notifyUnityPlayer(callback, RESULT_OK, null);
                    }

                    @Override
                    public void onError(int errorCode, String errMsg) {
                        notifyUnityPlayer(callback, errorCode, errMsg);
                    }
                });
            }
        });
    }

    /**
     * Logout has no callback, so Unity gets no confirmation.
     */
    public static void logout() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KkSdkApi.getInstance(getContext()).logout();
            }
        });
    }


    /**
     * The listener stays registered after this call returns, and each change sends a separate
     * message to the same callback name. The payload is itself a JSON string, so the data arrives
     * double-encoded. For example, playing true at volume 80 gives data
     * "{\"playing\":true,\"volumeValue\":80}".
     */
    public static void enableVoiceVolumeChangeListener(final String callback) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KkSdkApi.getInstance(getContext()).setVoiceVolumeChangeListener(new VoiceVolumeChangeListener() {
                    @Override
                    public void onVoicePlayStatusChanged(boolean voicePlaying, int volume) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("playing", voicePlaying);
                            jsonObject.put("volumeValue", volume);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The message is sent even if building the JSON failed, in which case
                        // Unity receives whatever fields were added before the failure.
                        notifyUnityPlayer(callback, RESULT_OK, jsonObject.toString());
                    }
                });
            }
        });
    }

    /**
     * Both team names are passed through unchanged, and neither mode switch reports back to Unity.
     */
    public static void switchWindowInPkMode(final String team1name, final String team2name) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KkSdkApi.getInstance(getContext()).switchWindowInPkMode(team1name, team2name);
            }
        });
    }

    public static void switchWindowInDefMode() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KkSdkApi.getInstance(getContext()).switchWindowInDefMode();
            }
        });
    }

    public static void createChatRoom(final String bindId, final String callback) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On success the SDK delivers a pair of room id and member limit, which is
                // repacked as a JSON string. For example, ("r1", 8) becomes data
                // "{\"roomId\":\"r1\",\"memberLimit\":8}".
                KkSdkApi.getInstance(getContext()).createChatRoom(bindId, new KkApiCallback<Pair<String, Integer>>() {
                    @Override
                    public void onSuccess(Pair<String, Integer> result) {

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("roomId", result.first);
                            jsonObject.put("memberLimit", result.second);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        notifyUnityPlayer(callback, RESULT_OK, jsonObject.toString());
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        notifyUnityPlayer(callback, code, errMsg);
                    }
                });
            }
        });
    }

    /**
     * Dismiss, join and quit share one shape: a room id goes in, and either RESULT_OK with empty
     * data or the SDK's error code and message comes out.
     */
    public static void dismissChatRoom(final String roomId, final String callback) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KkSdkApi.getInstance(getContext()).dismissChatRoom(roomId, new KkApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        notifyUnityPlayer(callback, RESULT_OK, null);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        notifyUnityPlayer(callback, code, errMsg);
                    }
                });
            }
        });
    }

    public static void joinChatRoom(final String roomId, final String callback) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KkSdkApi.getInstance(getContext()).joinChatRoom(roomId, new KkApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        notifyUnityPlayer(callback, RESULT_OK, null);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        notifyUnityPlayer(callback, code, errMsg);
                    }
                });
            }
        });
    }

    public static void quitChatRoom(final String roomId, final String callback) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KkSdkApi.getInstance(getContext()).quitChatRoom(roomId, new KkApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        notifyUnityPlayer(callback, RESULT_OK, null);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        notifyUnityPlayer(callback, code, errMsg);
                    }
                });
            }
        });
    }

    public static void createAndJoinChatRoom(final String bindId, final String callback) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike createChatRoom, the success result is a single string forwarded as is,
                // not wrapped in a JSON object.
                KkSdkApi.getInstance(getContext()).createAndJoinChatRoom(bindId, new KkApiCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        notifyUnityPlayer(callback, RESULT_OK, result);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        notifyUnityPlayer(callback, code, errMsg);
                    }
                });
            }
        });
    }

    /**
     * updateGameUserInfo, addGameFriend and removeGameFriend all parse the same user JSON format,
     * so the same handling of missing or malformed fields applies to each.
     */
    public static void updateGameUserInfo(final String gameUserJson, final String callback) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameUser gameUser = parserGameUserJson(gameUserJson);
                KkSdkApi.getInstance(getContext()).updateGameUserInfo(gameUser, new KkApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        notifyUnityPlayer(callback, RESULT_OK, null);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        notifyUnityPlayer(callback, code, errMsg);
                    }
                });
            }
        });
    }

    public static void addGameFriend(final String gameUserJson, final String callback) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameUser gameUser = parserGameUserJson(gameUserJson);
                KkSdkApi.getInstance(getContext()).addGameFriend(gameUser, new KkApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        notifyUnityPlayer(callback, RESULT_OK, null);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        notifyUnityPlayer(callback, code, errMsg);
                    }
                });
            }
        });
    }

    public static void removeGameFriend(final String gameUserJson, final String callback) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameUser gameUser = parserGameUserJson(gameUserJson);
                KkSdkApi.getInstance(getContext()).removeGameFriend(gameUser, new KkApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        notifyUnityPlayer(callback, RESULT_OK, null);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        notifyUnityPlayer(callback, code, errMsg);
                    }
                });
            }
        });
    }

    /**
     * There is no callback, so Unity cannot observe whether the voice settings took effect.
     */
    public static void setVoiceConfig(final boolean isForceSpeaker, final int volume) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KkSdkApi.getInstance(getContext()).setVoiceConfig(isForceSpeaker, volume);
            }
        });
    }


    /**
     * Each string field is read with optString, so a missing key gives an empty string rather than
     * null. extraInfo is null unless its key holds a JSON object. If json is not a valid object,
     * the exception is printed and a GameUser with every field null is returned, so callers always
     * receive an instance.
     */
    public static GameUser parserGameUserJson(String json) {
        GameUser gameUser = new GameUser();
        try {
            JSONObject jsonObject = new JSONObject(json);
            gameUser.accountInfo = jsonObject.optString("accountInfo");
            gameUser.roleName = jsonObject.optString("roleName");
            gameUser.roleId = jsonObject.optString("roleId");
            gameUser.serverId = jsonObject.optString("serverId");
            gameUser.serverName = jsonObject.optString("serverName");
            gameUser.logoUrl = jsonObject.optString("logoUrl");
            gameUser.extraInfo = jsonObject.optJSONObject("extraInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return gameUser;
    }

    /**
     * Starts from the Builder defaults and only ever turns options on. A flag is applied only when
     * its key is present and optBoolean reads it as true, so false or an absent key keeps the
     * default. Because both addon defaults are already true, setting needFriendAddon or
     * needGroupAddon to false still leaves that addon enabled. For example,
     * {"appId":"a","debug":true} gives appId "a", debug on, PK mode off and both addons on.
     */
    public static InitialConfig parserInitialConfigJson(String json) {
        InitialConfig.Builder builder = new InitialConfig.Builder();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // When the appId key is absent, appId stays null in the built config.
            if (jsonObject.has("appId")) {
                builder.setAppId(jsonObject.optString("appId"));
            }

            if (jsonObject.has("debug") && jsonObject.optBoolean("debug")) {
                builder.enableDebug();
            }

            if (jsonObject.has("usePkModeOnly") && jsonObject.optBoolean("usePkModeOnly")) {
                builder.setUsePKModeOnly();
            }

            if (jsonObject.has("needFriendAddon") && jsonObject.optBoolean("needFriendAddon")) {
                builder.enableFriendAddon();
            }

            if (jsonObject.has("needGroupAddon") && jsonObject.optBoolean("needGroupAddon")) {
                builder.enableGroupAddon();
            }

        } catch (JSONException e) {
            // Only the JSONObject constructor can throw in this block, so malformed JSON applies
            // no option and the default config is returned.
            e.printStackTrace();
        }

        return builder.build();
    }
}

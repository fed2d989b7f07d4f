package com.rallano.kksdk.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.rallano.kksdk.api.ISdkBridge;
import com.rallano.kksdk.api.biz.KkWindowMode;
import com.rallano.kksdk.api.biz.KkWindowService;
import com.rallano.kksdk.api.callback.CallbackHelper;
import com.rallano.kksdk.api.callback.CallbackStatus;
import com.rallano.kksdk.api.callback.KkApiCallback;
import com.rallano.kksdk.api.callback.VoiceVolumeChangeListener;
import com.rallano.kksdk.api.inner.SdkContext;
import com.rallano.kksdk.api.inner.SdkLoader;
import com.rallano.kksdk.api.inner.util.Logger;
import com.rallano.kksdk.api.inner.util.Md5Util;
import com.rallano.kksdk.api.pojo.GameUser;
import com.rallano.kksdk.api.pojo.InitialConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the KK SDK's implementation inside its support apk, and for its voice server: plain
 * state in memory, no network and no sound.
 */
public class SdkBridgeImpl implements ISdkBridge {
    /** The support apk's versionCode, as in stubs/sdk/AndroidManifest.xml. */
    static final int APK_VERSION = 302;
    static final int MEMBER_LIMIT = 10;

    private final Context context;
    private InitialConfig config;
    private String openId;
    private GameUser user;
    private final Map<String, Integer> rooms = new LinkedHashMap<>();
    private String joinedRoom;
    private final Map<String, GameUser> friends = new LinkedHashMap<>();
    private VoiceVolumeChangeListener listener;
    private int volume = 100;

    public SdkBridgeImpl(Context context) {
        this.context = context;
    }

    @Override
    public void init(InitialConfig kkConfig, KkApiCallback<String> callback) {
        if (config != null) {
            CallbackHelper.doCallback(CallbackStatus.ACTION_SDK_ALREADY_INIT, null, callback);
        } else if (TextUtils.isEmpty(kkConfig.getAppId())) {
            CallbackHelper.doCallback(CallbackStatus.ACTION_SDK_APPID_ILLEGAL, null, callback);
        } else {
            SdkLoader.setupSoLibsForLoad((SdkContext) context, APK_VERSION);
            config = kkConfig;
            openId = Md5Util.stringMd5(context.getPackageName() + "/" + kkConfig.getAppId());
            Intent intent = new Intent(context, KkWindowService.class).setAction(KkWindowService.ACTION_INITIAL)
                    .putExtra(KkWindowService.EXTRA_WRAPPER_CLASS_NAME, WindowServiceWrapper.class.getName());
            context.startService(intent);
            Logger.info("kk sdk init, openId " + openId);
            CallbackHelper.doCallback(CallbackStatus.ACTION_OK, openId, callback);
        }
    }

    @Override
    public void destroy(KkApiCallback<Void> callback) {
        config = null;
        user = null;
        rooms.clear();
        joinedRoom = null;
        friends.clear();
        listener = null;
        CallbackHelper.doCallback(CallbackStatus.ACTION_OK, null, callback);
    }

    @Override
    public void onActivityResume() {
        if (joinedRoom != null) {
            voice(true);
        }
    }

    @Override
    public void onActivityPause() {
        if (joinedRoom != null) {
            voice(false);
        }
    }

    @Override
    public void login(String token, GameUser gameUser, KkApiCallback<String> callback) {
        if (refused(callback, false)) {
            return;
        }
        user = gameUser;
        CallbackHelper.doCallback(CallbackStatus.ACTION_OK, userOpenId(), callback);
    }

    @Override
    public void logout() {
        if (joinedRoom != null) {
            joinedRoom = null;
            voice(false);
        }
        user = null;
    }

    @Override
    public void setVoiceVolumeChangeListener(VoiceVolumeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void switchWindowInDefMode() {
        if (config == null || config.usePkModeOnly()) {
            Logger.error("default window mode refused");
            return;
        }
        Bundle args = new Bundle();
        args.putInt("mode", KkWindowMode.WIN_MODE_NORMAL);
        showWindow(args);
    }

    @Override
    public void switchWindowInPkMode(String team1name, String team2name) {
        if (config == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("mode", KkWindowMode.WIN_MODE_PK);
        args.putString("team1", team1name);
        args.putString("team2", team2name);
        showWindow(args);
    }

    private void showWindow(Bundle args) {
        context.startService(new Intent(context, KkWindowService.class).setAction("SHOW")
                .putExtra(KkWindowService.EXTRA_WINDOW_CLASS, VoiceWindow.class.getName())
                .putExtra("args", args));
    }

    @Override
    public void createChatRoom(String bindId, KkApiCallback<Pair<String, Integer>> callback) {
        if (!refused(callback, true)) {
            CallbackHelper.doCallback(CallbackStatus.ACTION_OK, new Pair<>(newRoom(bindId), MEMBER_LIMIT), callback);
        }
    }

    @Override
    public void dismissChatRoom(String chatRoomOpenId, KkApiCallback<Void> callback) {
        if (!refused(callback, true) && heldRoom(chatRoomOpenId, callback)) {
            leave(chatRoomOpenId);
            rooms.remove(chatRoomOpenId);
            CallbackHelper.doCallback(CallbackStatus.ACTION_OK, null, callback);
        }
    }

    @Override
    public void joinChatRoom(String chatRoomOpenId, KkApiCallback<Void> callback) {
        if (!refused(callback, true) && heldRoom(chatRoomOpenId, callback)) {
            join(chatRoomOpenId);
            CallbackHelper.doCallback(CallbackStatus.ACTION_OK, null, callback);
        }
    }

    @Override
    public void quitChatRoom(String chatRoomOpenId, KkApiCallback<Void> callback) {
        if (!refused(callback, true) && heldRoom(chatRoomOpenId, callback)) {
            leave(chatRoomOpenId);
            CallbackHelper.doCallback(CallbackStatus.ACTION_OK, null, callback);
        }
    }

    @Override
    public void createAndJoinChatRoom(String bindId, KkApiCallback<String> callback) {
        if (!refused(callback, true)) {
            String roomId = newRoom(bindId);
            join(roomId);
            CallbackHelper.doCallback(CallbackStatus.ACTION_OK, roomId, callback);
        }
    }

    @Override
    public void updateGameUserInfo(GameUser updateTo, KkApiCallback<Void> callback) {
        if (!refused(callback, true)) {
            user = updateTo;
            Logger.info("user is now " + updateTo.roleId + " " + updateTo.roleName);
            CallbackHelper.doCallback(CallbackStatus.ACTION_OK, null, callback);
        }
    }

    @Override
    public void addGameFriend(GameUser gameFriend, KkApiCallback<Void> callback) {
        if (!refused(callback, true)) {
            friends.put(gameFriend.roleId, gameFriend);
            Logger.info("friends " + friends.keySet());
            CallbackHelper.doCallback(CallbackStatus.ACTION_OK, null, callback);
        }
    }

    @Override
    public void removeGameFriend(GameUser gameFriend, KkApiCallback<Void> callback) {
        if (!refused(callback, true)) {
            friends.remove(gameFriend.roleId);
            Logger.info("friends " + friends.keySet());
            CallbackHelper.doCallback(CallbackStatus.ACTION_OK, null, callback);
        }
    }

    @Override
    public void setVoiceConfig(boolean isForceSpeaker, int voiceVol) {
        volume = voiceVol;
        if (joinedRoom != null) {
            voice(true);
        }
    }

    /** Answers NOT_INITIAL, or NOT_LOGIN when a login is needed and there is none. */
    private boolean refused(KkApiCallback<?> callback, boolean needLogin) {
        CallbackStatus status = config == null ? CallbackStatus.ACTION_SDK_NOT_INITIAL
                : needLogin && user == null ? CallbackStatus.ACTION_SDK_NOT_LOGIN : null;
        if (status != null) {
            CallbackHelper.doCallback(status, null, callback);
        }
        return status != null;
    }

    private boolean heldRoom(String roomId, KkApiCallback<?> callback) {
        if (!rooms.containsKey(roomId)) {
            CallbackHelper.doCallback(CallbackStatus.ACTION_SDK_CHAT_ROOM_ID_ILLEGAL, null, callback);
            return false;
        }
        return true;
    }

    private String userOpenId() {
        return Md5Util.stringMd5(openId + "/" + user.serverId + "/" + user.roleId);
    }

    /** Room ids are made from the bind id, so binding the same id again gives the same room. */
    private String newRoom(String bindId) {
        String roomId = "kk_" + bindId;
        rooms.put(roomId, MEMBER_LIMIT);
        Logger.info("rooms " + rooms.keySet());
        return roomId;
    }

    private void join(String roomId) {
        joinedRoom = roomId;
        voice(true);
    }

    private void leave(String roomId) {
        if (roomId.equals(joinedRoom)) {
            joinedRoom = null;
            voice(false);
        }
    }

    private void voice(boolean playing) {
        if (listener != null) {
            listener.onVoicePlayStatusChanged(playing, volume);
        }
    }
}

package com.rallano.kksdk.api;

import android.util.Pair;

import com.rallano.kksdk.api.callback.KkApiCallback;
import com.rallano.kksdk.api.callback.VoiceVolumeChangeListener;
import com.rallano.kksdk.api.pojo.GameUser;
import com.rallano.kksdk.api.pojo.InitialConfig;

/**
 * Implemented by a class loaded at runtime from a separate dex by KkSdkApi. Callers should go
 * through KkSdkApi, which only forwards calls once this bridge has been loaded. Calls made before
 * init either fail through the callback or are dropped.
 */
public interface ISdkBridge {

	/**
	 * KK SDK初始化
	 * 
	 * @param callback
	 *            onSuccess(String):当成功时会回调KK的openId
	 */
	public void init(InitialConfig kkConfig, KkApiCallback<String> callback);

	
	/**
	 * 及时销毁，释放资源。
	 * 
	 * 需要调用init重新初始化。
	 */
	public void destroy(KkApiCallback<Void> callback);
	
	/**
	 * 在游戏主Activity的onResume执行时调用
	 */
	public void onActivityResume();

	/**
	 * 在游戏主Activity的onPause执行时调用
	 */
	public void onActivityPause();
	
	/**
	 * 登录KK
	 * 此方法调用时需要SDK是已经初始化的状态。
	 * 
	 * @param token
	 *            填写与游戏服务器沟通后的TOKEN。
	 * @param gameUser
	 *            填写当前登录用户的信息
	 * @param callback
	 *            登录成功后回调，可以在onSuccess(String)中收到KK返回的用户openId
	 * 
	 */
	public void login(String token, GameUser gameUser,
			KkApiCallback<String> callback);

	/**
	 * 登出KK
	 * 
	 */
	public void logout();

	/**
	 * KkSdkApi drops this call silently while no bridge is loaded, so a listener set before init
	 * completes is never registered.
	 */
	public void setVoiceVolumeChangeListener(VoiceVolumeChangeListener listener);

	public void switchWindowInDefMode();

	public void switchWindowInPkMode(String team1name, String team2name);

	/**
	 * Create a voice room with a bindId.
	 * 
	 * @param bindId
	 *            : The object's Id which user bind to.
	 * @param callback
	 *            :return the voice room Id.
	 */
	public void createChatRoom(String bindId,
			KkApiCallback<Pair<String, Integer>> callback);

	/**
	 * Dismiss a voice room with the voice room openId.
	 * 
	 * @param chatRoomOpenId
	 *            : openId of the targeted voice room.
	 * @param callback
	 *            Null.
	 */
	public void dismissChatRoom(String chatRoomOpenId,
			KkApiCallback<Void> callback);

	/**
	 * Join in a voice room with the voice room openId.
	 * 
	 * @param chatRoomOpenId
	 *            : openId of the targeted voice room.
	 * @param callback
	 *            Null
	 */
	public void joinChatRoom(String chatRoomOpenId, KkApiCallback<Void> callback);

	/**
	 * It will quit the voice room where user is in.
	 * 
	 * @param chatRoomOpenId
	 *            : User's present chat-room openId.
	 * @param callback
	 *            Null
	 */
	public void quitChatRoom(String chatRoomOpenId, KkApiCallback<Void> callback);

	/**
	 * Create a voice room and join it.
	 * 
	 * @param callback
	 *            : return the voice room's openId.
	 */
	public void createAndJoinChatRoom(String bindId,
			KkApiCallback<String> callback);

	/**
	 * 更新KkUser信息
	 */
	public void updateGameUserInfo(GameUser updateTo,
			KkApiCallback<Void> callback);

	/**
	 * 添加对应游戏内好友
	 */
	public void addGameFriend(GameUser gameFriend, KkApiCallback<Void> callback);

	/**
	 * 移除对应游戏内好友
	 */
	public void removeGameFriend(GameUser gameFriend,
			KkApiCallback<Void> callback);

	/**
	 * Dropped without notice when called before the bridge is loaded, like the other methods that
	 * take no callback.
	 */
	public void setVoiceConfig(boolean isForceSpeaker, int voiceVol);
}

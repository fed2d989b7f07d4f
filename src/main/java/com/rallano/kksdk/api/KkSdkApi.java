/*
 * Provides the single entry point a game uses to reach an SDK bridge loaded at run time from a
 * checked APK. Init is queued as an InitTask; that task builds an SdkContext, loads the bridge by
 * class name and calls its init. Other calls forward to the bridge: those with a callback report
 * ACTION_SDK_NOT_INITIAL while no bridge exists, and the rest silently do nothing. destroyKkSdk
 * clears the bridge and the singleton.
 */
package com.rallano.kksdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.rallano.kksdk.api.biz.KkWindowService;
import com.rallano.kksdk.api.callback.CallbackHelper;
import com.rallano.kksdk.api.callback.CallbackStatus;
import com.rallano.kksdk.api.callback.KkApiCallback;
import com.rallano.kksdk.api.callback.VoiceVolumeChangeListener;
import com.rallano.kksdk.api.inner.SdkContext;
import com.rallano.kksdk.api.inner.SdkLoader;
import com.rallano.kksdk.api.inner.task.TaskQueue;
import com.rallano.kksdk.api.pojo.GameUser;
import com.rallano.kksdk.api.pojo.InitialConfig;

/**
 * 包装了所有对SDK的访问统一访问入口，SDK使用者也应该只通过此API类进行所有接口调用，否则由使用者自行承担风险。
 * 
 */
public final class KkSdkApi {

	/** Api's instance**/
	private static KkSdkApi instance = null;

	/** SDK's bridge to access **/
	private ISdkBridge bridge;

	/** A task queue to run task asynchronously **/
	private TaskQueue taskQueue;

	/** The SDK context **/
	private SdkContext sdkContext;

	/** The instance context **/
	private Context context;

	/** The activity's instance **/
	private Activity holdActivity;


	/**
	 * Get api's single instance
	 */
	public static KkSdkApi getInstance(Context context) {
		// Only the first caller's context is kept; later calls return the same instance and ignore
		// the context passed in.
		if (instance == null) {
			instance = new KkSdkApi(context);
		}
		return instance;
	}

	private KkSdkApi(Context context) {
		this.context = context;
		// Only an Activity context is kept as holdActivity; otherwise getHoldActivity returns
		// null.
		if (context instanceof Activity) {
			this.holdActivity = (Activity) context;
		}
		this.taskQueue = new TaskQueue("KKSDK_TaskQueue");
		this.taskQueue.start();
	}

	public void onActivityResume() {
		if (this.bridge != null) {
			this.bridge.onActivityResume();
		}
	}

	public void onActivityPause() {
		if (this.bridge != null) {
			this.bridge.onActivityPause();
		}
	}

	/**
	 * Return the SDK's context.
	 * 
	 * @return sdk's context
	 */
	public SdkContext getSDKContext() {
		return this.sdkContext;
	}

	/**
	 * Return the activity's instance
	 * 
	 * @return holdActivity
	 */
	public Activity getHoldActivity() {
		return holdActivity;
	}

	/**
	 * 初始化SDK，若成功则会在回调中收到openid
	 */
	public void initKkSdk(InitialConfig config, KkApiCallback<String> callback) {
		// A null config is reported straight away, without queueing a task.
		if (config == null) {
			CallbackHelper.doCallback(
					CallbackStatus.ACTION_SDK_INIT_NO_CONFIG, null, callback);
		} else {
			// Loading runs later on the queue, so this method returns before loading and init
			// finish.
			taskQueue.addTask(new InitTask(this, config, callback));
		}
	}

	/**
	 * Load the remote SDK and initialize it.
	 */
	final void loadAndInit(InitialConfig config, KkApiCallback<String> callback) {
		// An already loaded bridge is reused, so a repeated init skips the APK check and just
		// calls init again.
		if (bridge != null) {
			bridge.init(config, callback);
		} else {
			SdkLoader.ApkCheckResult result = SdkLoader
					.checkApkReadyForLoad(context);

			// A null check result ends loading with ACTION_SDK_LOAD_FAIL, and bridge stays null.
			if (result == null) {
				CallbackHelper.doCallback(CallbackStatus.ACTION_SDK_LOAD_FAIL,
						null, callback);
				return;
			}
			// LoadApk
			else {
				try {
					String dexDirPath = result.dexDir.getAbsolutePath();
					String apkPath = result.apkFile.getAbsolutePath();
					sdkContext = new SdkContext(context, apkPath, dexDirPath);
					// The dex signature is stored only when the check asked for a reload, and only
					// after the SdkContext was built.
					if (result.reloadRequired) {
						SdkLoader.storeDexSign(context, result.apkFile.getName(),
								result.dexDir);
					}
				} catch (Exception e) {
					// An exception while building the context or storing the signature becomes
					// ACTION_SDK_LOAD_FAIL, and no bridge load is tried.
					CallbackHelper.doCallback(
							CallbackStatus.ACTION_SDK_LOAD_FAIL, null, callback);
					return;
				}
			}

			// The bridge implementation is looked up by this fixed class name inside the loaded
			// SDK context.
			bridge = SdkLoader.loadSdkImpl(sdkContext,
					"com.rallano.kksdk.impl.SdkBridgeImpl");
			// If loading gives null, bridge stays null, so a later initKkSdk repeats the whole
			// check and load.
			if (bridge == null) {
				CallbackHelper.doCallback(CallbackStatus.ACTION_SDK_LOAD_FAIL,
						null, callback);
			} else {
				// The flag is cleared only once a bridge has come from the loaded APK, before its
				// init runs.
				KkWindowService.RUN_IN_APK_ENV = false;
				bridge.init(config, callback);
			}
		}
	}

	/**
	 * Destroy the SDK.
	 */
	public void destroyKkSdk() {
		if (taskQueue != null) {
			taskQueue.shutdown();
		}
		if (bridge != null) {
			// DestroyCallback ignores the result, so callers get no notice of how destroy went.
			bridge.destroy(new DestroyCallback(this));
		}
		// With both fields cleared, calls on this object fail or do nothing, and the next
		// getInstance builds a new API that starts its own queue.
		bridge = null;
		instance = null;
	}

	/**
	 * 登录KK
	 * 
	 * @param token
	 *            填写与游戏服务器沟通后的TOKEN。
	 * @param gameUser
	 *            填写当前登录用户的信息
	 * @param callback
	 *            登录成功后回调，可以在onSuccess(String)中收到KK返回的用户openId
	 */
	public void login(String token, GameUser gameUser,
			KkApiCallback<String> callback) {
		// Checks run in order: missing bridge, then empty or null token, then null user; only the
		// first failure is reported.
		if (bridge == null) {
			CallbackHelper.doCallback(CallbackStatus.ACTION_SDK_NOT_INITIAL,
					null, callback);
		} else if (TextUtils.isEmpty(token)) {
			CallbackHelper.doCallback(CallbackStatus.ACTION_SDK_TOKEN_ILLEGAL,
					null, callback);
		} else if (gameUser == null) {
			CallbackHelper.doCallback(
					CallbackStatus.ACTION_SDK_LOGIN_GAME_USER_NULL, null,
					callback);
		} else if (bridge != null) {
			bridge.login(token, gameUser, callback);
		}

	}

	/**
	 * 登出KK
	 * 
	 */
	public void logout() {
		// Logout and the other calls without a callback are silently skipped before init.
		if (bridge != null) {
			bridge.logout();
		}
	}

	public void setVoiceVolumeChangeListener(VoiceVolumeChangeListener listener) {
		if (bridge != null) {
			bridge.setVoiceVolumeChangeListener(listener);
		}
	}

	public void switchWindowInDefMode() {
		if (bridge != null) {
			this.bridge.switchWindowInDefMode();
		}
	}

	public void switchWindowInPkMode(String team1name, String team2name) {
		if (bridge != null) {
			this.bridge.switchWindowInPkMode(team1name, team2name);
		}
	}

	public void createChatRoom(String bindId,
			KkApiCallback<Pair<String, Integer>> callback) {
		// Chat room and friend calls check only that the bridge exists; unlike login, their ids
		// and users are passed on unvalidated.
		if (bridge == null) {
			CallbackHelper.doCallback(CallbackStatus.ACTION_SDK_NOT_INITIAL,
					null, callback);
		} else {
			this.bridge.createChatRoom(bindId, callback);
		}
	}

	public void dismissChatRoom(String chatRoomOpenId,
			KkApiCallback<Void> callback) {
		if (bridge == null) {
			CallbackHelper.doCallback(CallbackStatus.ACTION_SDK_NOT_INITIAL,
					null, callback);
		} else {
			this.bridge.dismissChatRoom(chatRoomOpenId, callback);
		}
	}

	public void joinChatRoom(String chatRoomOpenId, KkApiCallback<Void> callback) {
		if (bridge == null) {
			CallbackHelper.doCallback(CallbackStatus.ACTION_SDK_NOT_INITIAL,
					null, callback);
		} else {
			this.bridge.joinChatRoom(chatRoomOpenId, callback);
		}
	}

	public void quitChatRoom(String chatRoomOpenId, KkApiCallback<Void> callback) {
		if (bridge == null) {
			CallbackHelper.doCallback(CallbackStatus.ACTION_SDK_NOT_INITIAL,
					null, callback);
		} else {
			this.bridge.quitChatRoom(chatRoomOpenId, callback);
		}
	}

	public void createAndJoinChatRoom(String bindId,
			KkApiCallback<String> callback) {
		if (bridge == null) {
			CallbackHelper.doCallback(CallbackStatus.ACTION_SDK_NOT_INITIAL,
					null, callback);
		} else {
			this.bridge.createAndJoinChatRoom(bindId, callback);
		}

	}

	/**
	 * 更新KkUser信息
	 */
	public void updateGameUserInfo(GameUser updateTo,
			KkApiCallback<Void> callback) {
		if (bridge == null) {
			CallbackHelper.doCallback(CallbackStatus.ACTION_SDK_NOT_INITIAL,
					null, callback);
		} else {
			this.bridge.updateGameUserInfo(updateTo, callback);
		}
	}

	/**
	 * 添加对应游戏内好友
	 */
	public void addGameFriend(GameUser gameFriend, KkApiCallback<Void> callback) {
		if (bridge == null) {
			CallbackHelper.doCallback(CallbackStatus.ACTION_SDK_NOT_INITIAL,
					null, callback);
		} else {
			this.bridge.addGameFriend(gameFriend, callback);
		}
	}

	/**
	 * 移除对应游戏内好友
	 */
	public void removeGameFriend(GameUser gameFriend,
			KkApiCallback<Void> callback) {
		if (bridge == null) {
			CallbackHelper.doCallback(CallbackStatus.ACTION_SDK_NOT_INITIAL,
					null, callback);
		} else {
			this.bridge.removeGameFriend(gameFriend, callback);
		}
	}

	/**
	 * The volume value is forwarded as given, with no range check here.
	 */
	public void setVoiceConfig(boolean isForceSpeaker, int voiceVol) {
		if (this.bridge != null) {
			this.bridge.setVoiceConfig(isForceSpeaker, voiceVol);
		}
	}

}

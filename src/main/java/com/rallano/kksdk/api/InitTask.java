/*
 * Wraps an init request so it runs on the API's task queue, where run passes the stored config and
 * callback to loadAndInit.
 */
package com.rallano.kksdk.api;

import com.rallano.kksdk.api.callback.KkApiCallback;
import com.rallano.kksdk.api.pojo.InitialConfig;

class InitTask implements Runnable {
	final KkSdkApi api;
	final InitialConfig initialConfig;
	final KkApiCallback apiCallback;

	InitTask(KkSdkApi sdkApi, InitialConfig initialConfig, KkApiCallback callback) {
		this.api = sdkApi;
		this.initialConfig = initialConfig;
		this.apiCallback = callback;
	}

	@Override
	public void run() {
		this.api.loadAndInit(initialConfig, apiCallback);
	}

}

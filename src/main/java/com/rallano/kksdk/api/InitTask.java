package com.rallano.kksdk.api;

import com.rallano.kksdk.api.callback.KkApiCallback;
import com.rallano.kksdk.api.pojo.InitialConfig;

/**
 * Queued by initKkSdk. It runs loadAndInit when the task queue reaches it.
 */
class InitTask implements Runnable {
	final KkSdkApi api;
	final InitialConfig initialConfig;
	final KkApiCallback apiCallback;

	InitTask(KkSdkApi sdkApi, InitialConfig initialCfg, KkApiCallback invoker) {
		this.api = sdkApi;
		this.initialConfig = initialCfg;
		this.apiCallback = invoker;
	}

	@Override
	public void run() {
		this.api.loadAndInit(initialConfig, apiCallback);
	}

}

/*
 * Acts as the callback for the bridge's destroy call; it ignores both success and error results.
 */
package com.rallano.kksdk.api;

import com.rallano.kksdk.api.callback.KkApiCallback;

class DestroyCallback implements KkApiCallback<Void> {
	final KkSdkApi api;

	DestroyCallback(KkSdkApi sdkApi) {
		this.api = sdkApi;
	}

	@Override
	public void onSuccess(Void result) {

	}

	@Override
	public void onError(int errorCode, String message) {

	}
}

/*
 * Carries a status, result and callback to the main looper so that CallbackHelper runs the same
 * dispatch as on its direct path.
 */
package com.rallano.kksdk.api.callback;

final class CallbackStatusTask implements Runnable {
    final CallbackStatus status;
    final Object result;
    final KkApiCallback callback;

    CallbackStatusTask(CallbackStatus status, Object result, KkApiCallback callback) {
        this.status = status;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void run() {
        CallbackHelper.invokeCallback(status, result, callback);
    }
}

/*
 * Posted by doCallbackOnFail to report a code and message through onError on the main looper.
 */
package com.rallano.kksdk.api.callback;

final class ErrorCallbackTask implements Runnable {
    final KkApiCallback callback;
    final int code;
    final String message;

    ErrorCallbackTask(KkApiCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        callback.onError(code, message);
    }
}

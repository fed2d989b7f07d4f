/*
 * Delivers API results to a KkApiCallback on the main thread. Callers already on the main looper
 * are answered directly; others have a task posted to a shared handler that is created on first
 * use.
 */
package com.rallano.kksdk.api.callback;

import android.os.Handler;
import android.os.Looper;

public class CallbackHelper {
    private static Handler mainHandler;

    public static void doCallback(final CallbackStatus status, final Object result, final KkApiCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invokeCallback(status, result, callback);
        } else {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }

            mainHandler.post(new CallbackStatusTask(status, result, callback));
        }
    }

    /**
     * Only ACTION_OK counts as success; any other status reports its own code and description, and
     * the result is ignored.
     */
    static void invokeCallback(CallbackStatus status, Object result, KkApiCallback callback) {
        if (status == CallbackStatus.ACTION_OK) {
            callback.onSuccess(result);
        } else {
            callback.onError(status.getCode(), status.getDescription());
        }
    }

    /**
     * Same threading as doCallback, for codes that are not in CallbackStatus.
     */
    public static void doCallbackOnFail(final int code, final String description, final KkApiCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onError(code, description);
        } else {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }

            mainHandler.post(new ErrorCallbackTask(callback, code, description));
        }
    }

}

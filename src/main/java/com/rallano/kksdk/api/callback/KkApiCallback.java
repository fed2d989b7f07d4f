/*
 * Outcome receiver: onSuccess gets the result, onError a code and description.
 */
package com.rallano.kksdk.api.callback;

public interface KkApiCallback<T> {

    void onSuccess(T result);

    void onError(int code, String description);
}

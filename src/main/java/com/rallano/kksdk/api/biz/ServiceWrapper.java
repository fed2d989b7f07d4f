/*
 * Implemented by the class KkWindowService loads on an INITIAL intent. It gets onCreate at that
 * point and later receives the service's start, bind, destroy and data calls, with its onBind,
 * onUnbind and onRebind replacing the base service's handling.
 */
package com.rallano.kksdk.api.biz;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.rallano.kksdk.api.libs.standout.StandOutWindowManager;
import com.rallano.kksdk.api.libs.standout.StandOutWindowService;
import com.rallano.kksdk.api.libs.standout.WindowWrapper;

public interface ServiceWrapper {

    void onCreate(KkWindowService context, StandOutWindowManager windowManager);

    void onStartCommand(Intent intent, int flags, int startId);

    IBinder onBind(Intent intent);

    boolean onUnbind(Intent intent);

    void onRebind(Intent intent);

    void onPreDestroy();

    void updateWindowSession(Bundle args);

    void onReceiveData(Class<? extends WindowWrapper> caller, int requestCode, Bundle data, Class<? extends StandOutWindowService> toService);
}

package com.rallano.kksdk.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.rallano.kksdk.api.biz.KkWindowService;
import com.rallano.kksdk.api.biz.ServiceWrapper;
import com.rallano.kksdk.api.inner.util.Logger;
import com.rallano.kksdk.api.libs.standout.StandOutWindowManager;
import com.rallano.kksdk.api.libs.standout.StandOutWindowService;
import com.rallano.kksdk.api.libs.standout.WindowWrapper;

/**
 * Stand-in for the KK SDK's window service logic: it keeps the window args in the service's window
 * session and logs what it sees.
 */
public class WindowServiceWrapper implements ServiceWrapper {
    private KkWindowService service;

    @Override
    public void onCreate(KkWindowService context, StandOutWindowManager windowManager) {
        this.service = context;
        Logger.info("window wrapper created");
    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("window wrapper command " + intent.getAction());
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("window wrapper bind");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info("window wrapper unbind");
        return false;
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.info("window wrapper rebind");
    }

    @Override
    public void onPreDestroy() {
        Logger.info("window wrapper destroy");
    }

    @Override
    public void updateWindowSession(Bundle args) {
        for (String key : args.keySet()) {
            service.setWindowSession(key, (java.io.Serializable) args.get(key));
        }
    }

    @Override
    public void onReceiveData(Class<? extends WindowWrapper> caller, int requestCode, Bundle data, Class<? extends StandOutWindowService> toService) {
        Logger.info("window wrapper data " + requestCode + " from " + caller.getSimpleName());
    }
}

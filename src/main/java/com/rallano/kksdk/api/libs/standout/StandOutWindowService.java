/*
 * Abstract Android service that turns start commands into window actions. Each intent names a
 * WindowWrapper subclass, which is loaded and then shown, closed, or handed data through
 * onReceiveData. The StandOutWindowManager is made in onCreate, and every window it still holds is
 * closed in onDestroy. Subclasses supply the SDK class loader, the global context and the data
 * handler.
 */
package com.rallano.kksdk.api.libs.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.rallano.kksdk.api.inner.util.Logger;

/**
 * Service whose commands show and close floating windows. The window class is named in the
 * command's EXTRA_WINDOW_CLASS and loaded through getSdkClassLoader(), or through this service's
 * own loader when the service runs inside the SDK apk.
 */
public abstract class StandOutWindowService extends Service {
    public static final String EXTRA_WINDOW_CLASS = "extra_window_class";
    public static final String EXTRA_REQUEST_CODE = "extra_request_code";

    /**
     * True while the service runs inside the SDK apk; KkSdkApi clears it once the SDK is loaded
     * into the app.
     */
    public static boolean RUN_IN_APK_ENV = true;

    protected StandOutWindowManager windowManager;

    /**
     * Returns null when the SDK's classes are not loaded.
     */
    protected abstract ClassLoader getSdkClassLoader();

    public abstract Context getGlobalContext();

    /**
     * Gets the data of a SEND_DATA command: the sender window class, its request code and "args".
     */
    public abstract void onReceiveData(Class<? extends WindowWrapper> caller, int requestCode, Bundle args, Class<? extends StandOutWindowService> service);

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = new StandOutWindowManager(this);
    }

    /**
     * SHOW and RESTORE show the window with the intent's "args", CLOSE closes it and SEND_DATA
     * hands the data on to onReceiveData.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        Class<? extends WindowWrapper> cls = loadWindowClass(intent.getStringExtra(EXTRA_WINDOW_CLASS));
        if (cls == null) {
            return START_NOT_STICKY;
        }
        Bundle args = intent.getBundleExtra("args");
        try {
            // RESTORE is handled exactly like SHOW, and an unknown action does nothing. SEND_DATA
            // passes the service's own runtime class as the last argument.
            if ("SHOW".equals(action) || "RESTORE".equals(action)) {
                windowManager.show(cls, args);
            } else if ("CLOSE".equals(action)) {
                windowManager.close(cls);
            } else if ("SEND_DATA".equals(action)) {
                onReceiveData(cls, intent.getIntExtra(EXTRA_REQUEST_CODE, 0), args, getClass());
            }
        } catch (ReflectiveOperationException e) {
            Logger.error("can not show window " + cls.getName() + ": " + e);
        }
        // START_NOT_STICKY is returned on every path, so the system will not recreate the service
        // with a null intent after killing it.
        return START_NOT_STICKY;
    }

    private Class<? extends WindowWrapper> loadWindowClass(String className) {
        ClassLoader loader = getSdkClassLoader();
        if (loader == null) {
            loader = getClassLoader();
        }
        try {
            // A null name gives null. A class that is not a WindowWrapper fails asSubclass with
            // ClassCastException and is treated like a missing class.
            return className == null ? null : loader.loadClass(className).asSubclass(WindowWrapper.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            Logger.error("no window class " + className);
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Overlays are removed before super.onDestroy so that no window view outlives the service.
        windowManager.closeAll();
        super.onDestroy();
    }
}

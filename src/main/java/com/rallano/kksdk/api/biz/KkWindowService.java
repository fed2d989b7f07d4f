/*
 * Hosts floating windows whose behavior lives in a ServiceWrapper class loaded at run time,
 * normally from the SDK apk. An INITIAL intent names the wrapper class, which is built through the
 * SDK class loader when one exists and then gets onCreate. Later intents, binding calls, destroy
 * and received data go to that wrapper, so anything sent before INITIAL reaches only the base
 * service. SHOW and RESTORE intents reset the window session and hand their "args" bundle to the
 * wrapper. The session itself is a Bundle of Serializable values that other code reads and writes
 * through the session methods.
 */
package com.rallano.kksdk.api.biz;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.rallano.kksdk.api.KkSdkApi;
import com.rallano.kksdk.api.inner.SdkContext;
import com.rallano.kksdk.api.inner.util.Logger;
import com.rallano.kksdk.api.libs.standout.StandOutWindowService;
import com.rallano.kksdk.api.libs.standout.WindowWrapper;

import java.io.Serializable;

public class KkWindowService extends StandOutWindowService {
    public static final String ACTION_INITIAL = "INITIAL";
    public static final String EXTRA_WRAPPER_CLASS_NAME = "extra_wrapper_class_name";

    /**
     * Emptied on every SHOW or RESTORE intent, so values stored before then do not carry over into
     * the next shown window.
     */
    private Bundle windowSession = new Bundle();
    /**
     * Last "args" bundle from a SHOW or RESTORE intent; null when that intent carried none.
     */
    private Bundle args;
    /**
     * Null until an INITIAL intent loads a class successfully, and reset to null at the start of
     * each INITIAL.
     */
    private ServiceWrapper wrapper;
    public ServiceWrapper getServWrapper(){return wrapper;}

    /**
     * Uses the global context's loader, so apk classes are visible once the SDK context exists,
     * and builds the class through its no-argument constructor. Any failure, including a class
     * that does not implement ServiceWrapper, is printed and leaves wrapper null.
     */
    private void loadServiceWrapper(String className) {
        try {
            ClassLoader loader = this.getGlobalContext().getClassLoader();
            Class<?> wrapperClass = loader.loadClass(className);
            if (wrapperClass != null) {
                wrapper = (ServiceWrapper) wrapperClass.newInstance();
            }

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null while the SDK context has not been created.
     */
    @Override
    protected ClassLoader getSdkClassLoader() {
        ClassLoader classLoader = null;
        SdkContext sdkContext = KkSdkApi.getInstance(this).getSDKContext();
        if (sdkContext != null) {
            classLoader = sdkContext.getClassLoader();
        }

        return classLoader;
    }

    /**
     * Prefers the SDK context so classes and resources come from the apk, and falls back to the
     * application context before the SDK is loaded.
     */
    @Override
    public Context getGlobalContext() {
        Context context = KkSdkApi.getInstance(this).getSDKContext();
        if (context == null) {
            context = getApplicationContext();
        }

        return context;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Outside the apk environment nothing can run until the SDK context exists, so the intent
        // is dropped and the service asks not to be restarted for it.
        if (!RUN_IN_APK_ENV && KkSdkApi.getInstance(this).getSDKContext() == null) {
            Logger.info(" onStartCommand >>> WindowService is not ready...");
            return Service.START_NOT_STICKY;
        }
        Logger.info(" action >>> " + intent.getAction());

        String action = intent.getAction();
        // INITIAL is handled here alone and never reaches the base service's onStartCommand.
        if (ACTION_INITIAL.equals(action)) {
            this.wrapper = null;
            String wrapperClassName = intent.getStringExtra(EXTRA_WRAPPER_CLASS_NAME);
            if (wrapperClassName != null) {
                this.loadServiceWrapper(wrapperClassName);
            }

            if (wrapper != null) {
                // windowManager is inherited from the base service.
                wrapper.onCreate(this, windowManager);
            }
        } else {
            // The session is cleared before the new args arrive, so each SHOW starts from an empty
            // session plus whatever the wrapper does with args.
            if ("SHOW".equals(action) || "RESTORE".equals(action)) {
                clearWindowSession();
                args = intent.getBundleExtra("args");
                updateWindowSession(args);
            }

            // The wrapper sees the intent before the base service acts on it.
            if (wrapper != null) {
                wrapper.onStartCommand(intent, flags, startId);
            }

            return super.onStartCommand(intent, flags, startId);
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * A loaded wrapper replaces the base binding behavior entirely; the base service is used only
     * when no wrapper exists.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (wrapper != null) {
            return wrapper.onBind(intent);
        }

        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (wrapper != null) {
            return wrapper.onUnbind(intent);
        }

        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        if (wrapper != null) {
            wrapper.onRebind(intent);
            return;
        }

        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        // The wrapper is told before the base teardown runs, and super is called whether or not a
        // wrapper exists.
        if (wrapper != null) {
            wrapper.onPreDestroy();
        }

        super.onDestroy();
    }

    public void clearWindowSession() {
        if (windowSession != null) {
            windowSession.clear();
        }
    }

    public void clearWindowSession(String key) {
        if (windowSession != null) {
            windowSession.remove(key);
        }
    }

    /**
     * Returns null for a key that is not present.
     */
    public Serializable getWindowSessionValue(String key) {
        return windowSession.getSerializable(key);
    }

    /**
     * Returns false only for a null value, which is not stored; any other value is stored and
     * gives true.
     */
    public boolean setWindowSession(String key, Serializable value) {
        if (value == null) {
            Logger.debug("can not set null for property: " + key);
        } else {
            Logger.debug("set property: " + key + "--> " + value);

            if (windowSession != null) {
                windowSession.putSerializable(key, value);
            } else {
                Logger.debug("can not set property to null session");
            }

            return true;
        }

        return false;
    }

    /**
     * Passes args only to the wrapper and leaves windowSession itself unchanged; with no wrapper
     * the bundle is dropped.
     */
    public void updateWindowSession(Bundle args) {
        if (args == null) {
            Logger.debug("can not set null to window session");
        } else {

            if (wrapper != null) {
                wrapper.updateWindowSession(args);
            }

        }
    }

    /**
     * Data reaches only the loaded wrapper.
     */
    @Override
    public void onReceiveData(Class<? extends WindowWrapper> caller, int requestCode, Bundle args, Class<? extends StandOutWindowService> service) {
        if (this.wrapper != null) {
            this.wrapper.onReceiveData(caller, requestCode, args, service);
        }
    }
}

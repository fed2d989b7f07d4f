/*
 * Keeps at most one overlay view per WindowWrapper class. show builds the view through the class's
 * public no-arg constructor, drops any view already held for that class, then adds the new one to
 * the system WindowManager and records it in the map. close and closeAll remove views only through
 * that map. Every view is added as a wrap-content, non-focusable, translucent application overlay.
 */
package com.rallano.kksdk.api.libs.standout;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows and closes the service's windows, at most one a class, as views added to Android's
 * WindowManager.
 */
public class StandOutWindowManager {
    private final StandOutWindowService service;
    private final WindowManager windowManager;
    private final Map<Class<? extends WindowWrapper>, View> windows = new HashMap<>();

    public StandOutWindowManager(StandOutWindowService service) {
        this.service = service;
        this.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * A window of that class already shown is replaced by the new one.
     */
    public void show(Class<? extends WindowWrapper> cls, Bundle args) throws ReflectiveOperationException {
        // The new view is built before the old one is closed, so if construction throws, the
        // window already shown stays up.
        View view = cls.getConstructor().newInstance().createView(service, args);
        close(cls);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowManager.addView(view, params);
        windows.put(cls, view);
    }

    public void close(Class<? extends WindowWrapper> cls) {
        View view = windows.remove(cls);
        if (view != null) {
            windowManager.removeView(view);
        }
    }

    public void closeAll() {
        // Loops over a copy of the keys because close removes entries from the map while it runs.
        for (Class<? extends WindowWrapper> cls : new ArrayList<>(windows.keySet())) {
            close(cls);
        }
    }
}

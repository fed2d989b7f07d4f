package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.rallano.kksdk.unity3d.KkSdkInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Unity engine at run time. Android launches the manifest's launcher activity,
 * then the game's calls are played from the script file named by -Dscript: one a line, a method
 * name and its arguments, tab-separated. A method that the activity declares is called on
 * UnityPlayer.currentActivity, any other is KkSdkInterface's. After each call the host's part is
 * done: the SDK's queued work, the main thread's callbacks and the started services run.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        File disk = new File(".").getAbsoluteFile();
        for (File dir : new File[] {Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            // Each storage dir reports the real disk's total, free and usable space in
            // ShadowStatFs.BLOCK_SIZE blocks, so space checks see actual sizes rather than
            // Robolectric's defaults.
            ShadowStatFs.registerStats(dir, blocks(disk.getTotalSpace()), blocks(disk.getFreeSpace()),
                    blocks(disk.getUsableSpace()));
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        settle();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\t", -1);
            Method method = find(UnityPlayer.currentActivity.getClass(), parts);
            if (method == null) {
                method = find(KkSdkInterface.class, parts);
            }
            if (method == null) {
                throw new IllegalArgumentException("no method for: " + line);
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = convert(types[i], parts[i + 1]);
            }
            System.out.println("> " + line.replace('\t', ' '));
            Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : UnityPlayer.currentActivity, args);
            settle();
            System.out.println("< " + parts[0] + (method.getReturnType() == void.class ? "" : " returned " + result));
        }
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    private static Method find(Class<?> cls, String[] parts) {
        for (Method m : cls.getDeclaredMethods()) {
            if (Modifier.isPublic(m.getModifiers()) && m.getName().equals(parts[0]) && m.getParameterCount() == parts.length - 1) {
                return m;
            }
        }
        return null;
    }

    private static Object convert(Class<?> type, String value) {
        if (type == int.class) {
            return Integer.parseInt(value);
        } else if (type == long.class) {
            return Long.parseLong(value);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        }
        return value;
    }

    /** Runs what is pending until nothing is left, for ten seconds at most. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        boolean busy = true;
        while (busy && System.currentTimeMillis() < end) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                Looper looper = t instanceof HandlerThread ? ((HandlerThread) t).getLooper() : null;
                CountDownLatch done = new CountDownLatch(1);
                // A marker posted to each HandlerThread's looper runs after all work queued ahead
                // of it, so the await returns once that thread has caught up.
                if (looper != null && new Handler(looper).post(done::countDown)) {
                    done.await(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                }
            }
            busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Robolectric only records startService calls and runs no service, so each recorded
            // intent is started here. One controller is reused per service class, as Android keeps
            // one instance per running service. A started service may queue more work, so busy
            // stays true for another round.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                startService(intent);
                busy = true;
            }
        }
    }

    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }
}

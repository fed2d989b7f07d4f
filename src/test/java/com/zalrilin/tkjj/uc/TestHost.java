/*
 * Helps Robolectric tests drive the host app: launch builds the manifest's launcher activity with
 * standard output captured, settle runs the SDK's task queue and then the main thread to idle, and
 * message reads the printed Unity messages back. launch must run before message, because message
 * reads the buffer that launch sets up. end destroys the SDK instance and restores standard output
 * between tests.
 */
package com.zalrilin.tkjj.uc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.rallano.kksdk.api.KkSdkApi;
import com.rallano.kksdk.api.inner.task.TaskQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

/**
 * The host's part in tests: Android's launch from the manifest, the SDK queue and main thread
 * run to idle, and the messages that reach Unity.
 */
public final class TestHost {
    private static final PrintStream STDOUT = System.out;
    private static ByteArrayOutputStream out;

    public static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        out = new ByteArrayOutputStream();
        // Standard output is redirected before the activity is built, so lines printed during its
        // setup are also captured.
        System.setOut(new PrintStream(out, true));
        return (MainActivity) Robolectric.buildActivity(cls, launch).setup().get();
    }

    /** Ends the SDK instance that a test left and gives standard output back. */
    public static void end() {
        KkSdkApi.getInstance(RuntimeEnvironment.getApplication()).destroyKkSdk();
        System.setOut(STDOUT);
    }

    public static void settle(KkSdkApi api) throws Exception {
        Field field = KkSdkApi.class.getDeclaredField("taskQueue");
        field.setAccessible(true);
        // The queue's looper goes first, so the second idle delivers anything its tasks post to
        // the main thread.
        shadowOf(((TaskQueue) field.get(api)).getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last message that Unity's callback got, or null. */
    public static String message(String callback) {
        String rs = null;
        for (String line : out.toString().split("\n")) {
            if (line.startsWith("UnitySendMessage Main Camera " + callback + " ")) {
                // A later match overwrites an earlier one, so a callback that was sent twice
                // yields its second message.
                rs = line.substring(("UnitySendMessage Main Camera " + callback + " ").length());
            }
        }
        return rs;
    }
}

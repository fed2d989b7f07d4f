/*
 * Robolectric tests of KkWindowService, driven by start-command intents through a
 * ServiceController. An ACTION_INITIAL command loads a ServiceWrapper by class name. Later
 * commands show, restore or close windows, change the window session and forward data. The tests
 * check which wrapper is in place, the session values, and the TextView texts among the views held
 * by the window manager shadow.
 */
package com.rallano.kksdk.api.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.rallano.kksdk.api.KkSdkApi;
import com.rallano.kksdk.api.libs.standout.StandOutWindowManager;
import com.rallano.kksdk.api.libs.standout.StandOutWindowService;
import com.rallano.kksdk.api.libs.standout.WindowWrapper;
import com.rallano.kksdk.impl.VoiceWindow;
import com.rallano.kksdk.impl.WindowServiceWrapper;
import com.rallano.kksdk.unity3d.KkSdkInterface;
import com.zalrilin.tkjj.uc.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KkWindowServiceTest {
    private ServiceController<KkWindowService> controller;
    private KkWindowService service;

    /** A wrapper whose answers differ from the base service's, and that records the data it gets. */
    public static class RecordingWrapper implements ServiceWrapper {
        /**
         * A fixed binder, so a test can check by identity that onBind's answer came from this
         * wrapper.
         */
        static final IBinder BINDER = new Binder();
        /**
         * Static, because the service makes the wrapper itself from its class name and the test
         * never holds the instance.
         */
        static Bundle data;

        public void onCreate(KkWindowService context, StandOutWindowManager windowManager) { }
        public void onStartCommand(Intent intent, int flags, int startId) { }
        public IBinder onBind(Intent intent) { return BINDER; }
        /**
         * Answers true, where the service with no wrapper answers false.
         */
        public boolean onUnbind(Intent intent) { return true; }
        public void onRebind(Intent intent) { }
        public void onPreDestroy() { }
        public void updateWindowSession(Bundle args) { }
        public void onReceiveData(Class<? extends WindowWrapper> caller, int requestCode, Bundle data, Class<? extends StandOutWindowService> toService) {
            RecordingWrapper.data = data;
        }
    }

    @Before
    public void setUp() {
        // Reset before every test because it is static and one test sets it to false.
        StandOutWindowService.RUN_IN_APK_ENV = true;
        RecordingWrapper.data = null;
        controller = Robolectric.buildService(KkWindowService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        TestHost.end();
    }

    private void command(String action, String extra, String value, Bundle args) {
        // Every command carries one string extra and an "args" bundle, and is delivered with flags
        // 0 and start id 1.
        controller.withIntent(new Intent(action).putExtra(extra, value).putExtra("args", args)).startCommand(0, 1);
    }

    private void initial(String wrapperClass) {
        command(KkWindowService.ACTION_INITIAL, KkWindowService.EXTRA_WRAPPER_CLASS_NAME, wrapperClass, null);
    }

    private static Bundle args(String key, String value) {
        Bundle args = new Bundle();
        args.putString(key, value);
        return args;
    }

    /** The texts of the windows shown, beside the activity's own. */
    private List<String> windows() {
        ShadowWindowManagerImpl shadow = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<String> texts = new ArrayList<>();
        for (View view : shadow.getViews()) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void switchingModesShowsTheWindowWithItsSession() throws Exception {
        KkSdkApi api = KkSdkApi.getInstance(TestHost.launch());
        Application app = RuntimeEnvironment.getApplication();
        // Launch first starts the push service, so that intent is taken off the queue before the
        // window service's own intent is read.
        shadowOf(app).getNextStartedService(); // the push service
        KkSdkInterface.initSdk("{\"appId\":\"demo\"}", "onInit");
        TestHost.settle(api);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(KkWindowService.ACTION_INITIAL, intent.getAction());
        // Robolectric only records started services, so the INITIAL intent queued by init is
        // delivered to the service by hand.
        controller.withIntent(intent).startCommand(0, 1);
        assertTrue(service.getServWrapper() instanceof WindowServiceWrapper);

        KkSdkInterface.switchWindowInPkMode("Red", "Blue");
        // Each mode switch queues one more command for the window service, delivered here with the
        // next start id.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(KkWindowMode.WIN_MODE_PK, service.getWindowSessionValue("mode"));
        assertEquals("Red", service.getWindowSessionValue("team1"));
        assertEquals("Blue", service.getWindowSessionValue("team2"));
        // The PK window's text is built from both team names, e.g. "Red" and "Blue" give "PK: Red
        // vs Blue".
        assertEquals("PK: Red vs Blue", windows().get(0));

        KkSdkInterface.switchWindowInDefMode();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertEquals(KkWindowMode.WIN_MODE_NORMAL, service.getWindowSessionValue("mode"));
        // Back in normal mode the team values are gone from the session, and exactly one window,
        // the voice chat one, stands in place of the PK one.
        assertNull(service.getWindowSessionValue("team1"));
        assertEquals(1, windows().size());
        assertEquals("voice chat", windows().get(0));

        // Destroying the service removes every window it showed.
        controller.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void initialReplacesTheWrapperAndLeavesNoneForAMissingClass() {
        initial(WindowServiceWrapper.class.getName());
        ServiceWrapper first = service.getServWrapper();
        // A second INITIAL makes a fresh wrapper instead of keeping the first. A class that can't
        // be found leaves no wrapper at all rather than the old one.
        initial(WindowServiceWrapper.class.getName());
        assertTrue(service.getServWrapper() instanceof WindowServiceWrapper);
        assertFalse(first == service.getServWrapper());
        initial("com.rallano.kksdk.impl.NoSuchWrapper");
        assertNull(service.getServWrapper());
    }

    @Test
    public void showAndRestoreClearTheOldSessionFirst() {
        initial(WindowServiceWrapper.class.getName());
        for (String action : new String[] {"SHOW", "RESTORE"}) {
            // The session is seeded before each command, so the test sees that both SHOW and
            // RESTORE start from an empty session and then hold the command's args.
            service.setWindowSession("old", "value");
            command(action, KkWindowService.EXTRA_WINDOW_CLASS, VoiceWindow.class.getName(), args("team1", action));
            assertNull(service.getWindowSessionValue("old"));
            assertEquals(action, service.getWindowSessionValue("team1"));
        }
    }

    @Test
    public void noCommandIsHandledBeforeTheSdkContextOutsideTheApk() {
        // With the flag false and no SDK loaded, even INITIAL is ignored, so no wrapper is set.
        StandOutWindowService.RUN_IN_APK_ENV = false;
        initial(WindowServiceWrapper.class.getName());
        assertNull(service.getServWrapper());
    }

    @Test
    public void bindingFallsBackToTheBaseWithoutAWrapper() {
        Intent intent = new Intent();
        // With no wrapper, binding gets the base answers: a null binder, false from onUnbind, and
        // an onRebind that must not throw.
        assertNull(service.onBind(intent));
        assertFalse(service.onUnbind(intent));
        service.onRebind(intent);

        initial(RecordingWrapper.class.getName());
        assertSame(RecordingWrapper.BINDER, service.onBind(intent));
        assertTrue(service.onUnbind(intent));
    }

    @Test
    public void dataReachesOnlyTheWrapper() {
        // The first SEND_DATA arrives before any wrapper exists and must be dropped without error.
        // The second reaches RecordingWrapper, and neither command shows a window.
        command("SEND_DATA", KkWindowService.EXTRA_WINDOW_CLASS, VoiceWindow.class.getName(), args("k", "v"));
        initial(RecordingWrapper.class.getName());
        command("SEND_DATA", KkWindowService.EXTRA_WINDOW_CLASS, VoiceWindow.class.getName(), args("k", "v"));
        assertEquals("v", RecordingWrapper.data.getString("k"));
        assertTrue(windows().isEmpty());
    }
}

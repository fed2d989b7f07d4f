/*
 * Robolectric tests of the Unity host activity. Launching it sets UnityPlayer.currentActivity and
 * starts the push service. The XGPush_ methods control registration and the alias and tags kept in
 * the "xg_push" preferences. The storage methods report byte sizes from StatFs block counts.
 */
package com.zalrilin.tkjj.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Environment;

import com.tencent.android.tpush.service.XGPushService;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private SharedPreferences push;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.launch();
        push = activity.getSharedPreferences("xg_push", 0);
    }

    @After
    public void tearDown() {
        TestHost.end();
    }

    @Test
    public void startSetsUnityActivityRegistersAndStartsPushService() {
        // Launching alone already logs under the XGPush tag, yet leaves no token.
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(XGPushService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertFalse(ShadowLog.getLogsForTag("XGPush").isEmpty());
        assertNull(activity.XGPush_GetToken());
    }

    @Test
    public void pushControlsRegisterBindAliasAndTags() {
        // With both the access id and the key set, StartPush yields a token. The alias is then
        // stored under "account" and leaves the token unchanged.
        activity.XGPush_SetAccessId(2100000001L);
        activity.XGPush_SetAccessKey("KEY");
        activity.XGPush_StartPush();
        String token = activity.XGPush_GetToken();
        assertNotNull(token);

        activity.XGPush_SetAlias("player42");
        assertEquals("player42", push.getString("account", null));
        assertEquals(token, activity.XGPush_GetToken());
        // Deleting an alias clears the stored account even though the name passed differs from the
        // one that was set.
        activity.XGPush_DelecteAlias("other");
        assertNull(push.getString("account", null));

        activity.XGPush_SetTags("vip");
        activity.XGPush_SetTags("pvp");
        activity.XGPush_DeleteTags("vip");
        // Tags build up as a set: adding vip and pvp and then deleting vip leaves only pvp.
        assertEquals(Collections.singleton("pvp"), push.getStringSet("tags", null));

        activity.XGPush_StopPush();
        assertNull(activity.XGPush_GetToken());
    }

    @Test
    public void noTokenBeforeBothIdAndKeyAreSet() {
        activity.XGPush_SetAccessId(2100000001L);
        activity.XGPush_StartPush();
        // With only the id set, StartPush gives no token and SetAlias stores nothing. Adding the
        // key and starting again gives a token.
        activity.XGPush_SetAlias("player42");
        assertNull(activity.XGPush_GetToken());
        assertNull(push.getString("account", null));

        activity.XGPush_SetAccessKey("KEY");
        activity.XGPush_StartPush();
        assertNotNull(activity.XGPush_GetToken());
    }

    @Test
    public void storageFiguresAreBlocksTimesBlockSize() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 1_000_000, 1_000_000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 25);
        // registerStats takes total, free and available block counts. The expected 4_096_000_000
        // is the 1_000_000 available blocks times a 4096-byte block.
        assertEquals(4_096_000_000L, activity.GetAvailableInternalMemorySize());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(activity.IsExternalStorageAvailable());
        // The external figure uses the 25 available blocks, not the 50 free ones: 25 × 4096 =
        // 102400.
        assertEquals(25L * 4096, activity.GetAvailableExternalMemorySize());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(activity.IsExternalStorageAvailable());
        // Read-only storage counts as unavailable and reports 0 bytes.
        assertEquals(0, activity.GetAvailableExternalMemorySize());
    }
}

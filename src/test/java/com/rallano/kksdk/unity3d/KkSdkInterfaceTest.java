/*
 * Robolectric tests of the static KkSdkInterface entry points, which take JSON text and a callback
 * name. Each call answers through TestHost.message(name) with a JSON object holding an integer
 * code and a string data field. Code 0 marks success, and structured results arrive as JSON text
 * inside data. settle runs on the launched activity's KkSdkApi before the queued answers are read.
 */
package com.rallano.kksdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.rallano.kksdk.api.KkSdkApi;
import com.zalrilin.tkjj.uc.MainActivity;
import com.zalrilin.tkjj.uc.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class KkSdkInterfaceTest {
    private static final String USER = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\"}";
    /**
     * The answer for a success that carries no data: code 0 and an empty data string.
     */
    private static final String OK = "{\"code\":0,\"data\":\"\"}";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.launch();
    }

    @After
    public void tearDown() {
        TestHost.end();
    }

    private void settle() throws Exception {
        TestHost.settle(KkSdkApi.getInstance(activity));
    }

    /**
     * Each step settles before the next, so login runs against a finished init.
     */
    private void initAndLogin() throws Exception {
        KkSdkInterface.initSdk("{\"appId\":\"demo\"}", "onInit");
        settle();
        KkSdkInterface.login("token", USER, "onLogin");
        settle();
    }

    @Test
    public void initLoadsTheSupportApkAndAnswersTheOpenId() throws Exception {
        KkSdkInterface.initSdk("{\"appId\":\"demo\"}", "onInit");
        settle();
        // On success the data is 32 lower-case hex characters. Init also leaves the support apk
        // and libkkvoice.so under files/kk_sdk.
        assertTrue(TestHost.message("onInit").matches("\\{\"code\":0,\"data\":\"[0-9a-f]{32}\"\\}"));
        assertTrue(new File(activity.getFilesDir(), "kk_sdk/kk-sdk-support.apk").isFile());
        assertTrue(new File(activity.getFilesDir(), "kk_sdk/libs/libkkvoice.so").isFile());

        KkSdkInterface.initSdk("{\"appId\":\"demo\"}", "onInit");
        settle();
        // A second init is refused with 1011 and does not load again.
        assertEquals("{\"code\":1011,\"data\":\"kk sdk had initialized\"}", TestHost.message("onInit"));
    }

    @Test
    public void initReportsLoadFailureAndTheSdksErrors() throws Exception {
        // A plain file named kk_sdk sits where the SDK directory must go, so loading fails with
        // 1000. Once that file is deleted, loading works and the empty config's missing appId
        // gives 1022.
        new File(activity.getFilesDir(), "kk_sdk").createNewFile();
        KkSdkInterface.initSdk("{\"appId\":\"demo\"}", "onInit");
        settle();
        assertEquals("{\"code\":1000,\"data\":\"load kk sdk fail\"}", TestHost.message("onInit"));

        new File(activity.getFilesDir(), "kk_sdk").delete();
        KkSdkInterface.initSdk("{}", "onInit");
        settle();
        assertEquals("{\"code\":1022,\"data\":\"appid is empty\"}", TestHost.message("onInit"));
    }

    @Test
    public void loginLogout() throws Exception {
        KkSdkInterface.login("token", USER, "onLogin");
        settle();
        assertEquals("{\"code\":1012,\"data\":\"kk sdk had not initial\"}", TestHost.message("onLogin"));

        initAndLogin();
        assertEquals(OK, TestHost.message("onLogin"));
        // logout is not followed by a settle, yet the chat-room call after it already answers 1031
        // for not logged in.
        KkSdkInterface.logout();
        KkSdkInterface.createChatRoom("team", "onRoom");
        settle();
        assertEquals("{\"code\":1031,\"data\":\"kk sdk had not login, please login first\"}", TestHost.message("onRoom"));
    }

    @Test
    public void chatRooms() throws Exception {
        initAndLogin();
        KkSdkInterface.createChatRoom("team", "onCreate");
        KkSdkInterface.joinChatRoom("kk_team", "onJoin");
        KkSdkInterface.quitChatRoom("kk_team", "onQuit");
        KkSdkInterface.dismissChatRoom("kk_team", "onDismiss");
        KkSdkInterface.createAndJoinChatRoom("team2", "onCreateAndJoin");
        // All five room calls are queued before a single settle, and each answers under its own
        // name. createChatRoom returns room JSON with the id "kk_team" and limit 10, while
        // createAndJoinChatRoom returns just the id.
        settle();
        assertEquals("{\"code\":0,\"data\":\"{\\\"roomId\\\":\\\"kk_team\\\",\\\"memberLimit\\\":10}\"}", TestHost.message("onCreate"));
        assertEquals(OK, TestHost.message("onJoin"));
        assertEquals(OK, TestHost.message("onQuit"));
        assertEquals(OK, TestHost.message("onDismiss"));
        assertEquals("{\"code\":0,\"data\":\"kk_team2\"}", TestHost.message("onCreateAndJoin"));

        // Joining the room dismissed above now fails with 1041.
        KkSdkInterface.joinChatRoom("kk_team", "onJoin");
        settle();
        assertEquals("{\"code\":1041,\"data\":\"can not finish the operation for a illegal roomId\"}", TestHost.message("onJoin"));
    }

    @Test
    public void gameUserInfoAndFriends() throws Exception {
        initAndLogin();
        KkSdkInterface.updateGameUserInfo("{\"roleId\":\"r1\",\"roleName\":\"Hero II\"}", "onUpdate");
        KkSdkInterface.addGameFriend("{\"roleId\":\"r2\"}", "onAdd");
        KkSdkInterface.removeGameFriend("{\"roleId\":\"r2\"}", "onRemove");
        settle();
        assertEquals(OK, TestHost.message("onUpdate"));
        assertEquals(OK, TestHost.message("onAdd"));
        assertEquals(OK, TestHost.message("onRemove"));
    }

    @Test
    public void voiceAndActivityPauseResumeReachTheListener() throws Exception {
        initAndLogin();
        KkSdkInterface.enableVoiceVolumeChangeListener("onVolume");
        KkSdkInterface.createAndJoinChatRoom("team", "onRoom");
        settle();
        assertEquals("{\"code\":0,\"data\":\"{\\\"playing\\\":true,\\\"volumeValue\\\":100}\"}", TestHost.message("onVolume"));
        // setVoiceConfig sends no answer of its own. Pause and resume answer at once, without
        // settle, with playing false and then true, both at the new volume 80.
        KkSdkInterface.setVoiceConfig(true, 80);
        KkSdkInterface.onActivityPause();
        assertEquals("{\"code\":0,\"data\":\"{\\\"playing\\\":false,\\\"volumeValue\\\":80}\"}", TestHost.message("onVolume"));
        KkSdkInterface.onActivityResume();
        assertEquals("{\"code\":0,\"data\":\"{\\\"playing\\\":true,\\\"volumeValue\\\":80}\"}", TestHost.message("onVolume"));
    }

    @Test
    public void destroyThenInitAgain() throws Exception {
        initAndLogin();
        KkSdkApi api = KkSdkApi.getInstance(activity);
        KkSdkInterface.destroy();
        // After destroy, getInstance returns a different API, and a login right after answers 1012
        // without any settle.
        assertNotSame(api, KkSdkApi.getInstance(activity));
        KkSdkInterface.login("token", USER, "onLogin");
        assertEquals("{\"code\":1012,\"data\":\"kk sdk had not initial\"}", TestHost.message("onLogin"));

        // Init and login succeed again on the new instance.
        initAndLogin();
        assertTrue(TestHost.message("onInit").startsWith("{\"code\":0,"));
        assertEquals(OK, TestHost.message("onLogin"));
    }
}
